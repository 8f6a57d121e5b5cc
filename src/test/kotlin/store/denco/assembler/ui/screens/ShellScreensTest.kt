/*
 * Drives the running MainActivity's shell screens end to end against the stub backend: each test
 * signs in, opens a screen through the shell menu and waits for its text. The two session tests
 * act on AuthStub between sign-in and the next call. Clearing its issued access tokens makes the
 * app's bearer token unknown, so the app must use its refresh token, and a refresh token the stub
 * never issued is refused. Printing is checked through the jobs PrinterStub recorded.
 */
package store.denco.assembler.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.HUB_TITLE
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.assertNotShown
import store.denco.assembler.data.store.refreshToken
import store.denco.assembler.feature.waitForCall
import store.denco.assembler.menu
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText
import store.denco.stubs.AuthStub
import store.denco.stubs.PrinterStub

/**
 * Balance & history, settings (with a test print), logout, and the session guard: the session kept over a 401 or
 * ended by a refused refresh.
 */
@RunWith(RobolectricTestRunner::class)
class ShellScreensTest {

    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>(effectContext = StandardTestDispatcher())

    @Test
    fun balanceShowsTheSumAndTheHistory() {
        compose.signIn()
        compose.menu(R.string.scen6_balance_item)
        // 1200,00 − 150,00 + 470,50 from stubs/data/shell_balance.json.
        compose.waitForText(text(R.string.balance_amount_rub_kop, 1520, 50))
        compose.waitForText("Сборка заказов за 15.12")
        // A top-up (type 0) shows with the up arrow.
        compose.waitForText(text(R.string.balance_tx_amount, "\u2191", "470.5"))
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheCallGoesThrough() {
        compose.signIn()
        // From here the stub maps the held access token to no user, so the balance call can only
        // succeed after the app trades its still-valid refresh token for a new pair.
        AuthStub.expireAccessTokens()
        compose.menu(R.string.scen6_balance_item)
        // The same sum as the balance test shows that the call went through after the refresh.
        compose.waitForText(text(R.string.balance_amount_rub_kop, 1520, 50))
    }

    @Test
    fun aRefusedRefreshSendsToLogin() {
        compose.signIn()
        // The hub's own first call is answered before the tokens go, so the balance call is the one refused.
        compose.waitForCall("/handling-units")
        // The stub's refresh removes the presented token from its issued map; this one was never
        // issued, so the lookup finds no user and it answers 401.
        compose.activity.secureStore.refreshToken = "revoked"
        AuthStub.expireAccessTokens()
        compose.menu(R.string.scen6_balance_item)
        compose.waitForText(text(R.string.login_headline_badge))
        compose.waitForText(text(R.string.error_session_expired))
    }

    @Test
    fun settingsSaveThePrinterAndSendATestLabel() {
        compose.signIn()
        compose.menu(R.string.shell_menu_settings)
        compose.waitForText(text(R.string.settings_app_version, "2.1.160"))
        // onNode needs exactly one match, so this relies on the printer IP being the screen's only
        // editable field.
        val ip = compose.onNode(hasSetTextAction())
        // Cleared first, so the typed address replaces the saved one rather than being appended to
        // it.
        ip.performTextClearance()
        ip.performTextInput("127.0.0.1")
        compose.onNodeWithText(text(R.string.settings_save_printer_ip)).performClick()
        compose.waitForText(text(R.string.settings_save_success))
        compose.onNodeWithText(text(R.string.settings_test_print)).performClick()
        compose.waitForText(text(R.string.settings_test_print_success))
        // The stub keeps each job it received, and some job must carry the test label's text.
        assertTrue(PrinterStub.jobs.any { "TEST PRINT OK" in it })
    }

    @Test
    fun logoutReturnsToLogin() {
        compose.signIn()
        compose.menu(R.string.shell_exit_user)
        compose.onNodeWithText(text(R.string.shell_logout_yes)).performClick()
        compose.waitForText(text(R.string.login_headline_badge))
        compose.assertNotShown(HUB_TITLE)
    }
}
