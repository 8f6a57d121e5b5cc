/*
 * Checks the Login screen's paths from a fresh activity. Phone and password go through the shared
 * signIn step. A wrong password must keep the form up and show the server's message. A badge scan
 * is followed by a PIN typed on the on-screen keypad.
 */
package store.denco.assembler.feature.login

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.HUB_TITLE
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.Users
import store.denco.assembler.assertNotShown
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText

/** Sign in: with phone and password, or with a badge and its PIN. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun phoneAndPasswordReachTheHub() {
        compose.signIn()
    }

    @Test
    fun wrongPasswordStaysOnLoginWithTheServerMessage() {
        // Phone mode is chosen first so that the text fields exist. Field 0 then takes the phone
        // and field 1 the password.
        compose.onNodeWithText(text(R.string.login_mode_phone)).performClick()
        compose.waitForIdle()
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput(Users.WORKER_PHONE)
        fields[1].performTextInput("wrong")
        compose.onNodeWithText(text(R.string.login_submit_action)).performClick()
        // The stand-in answers 401 with its detail, which the form shows.
        compose.waitForText("Неверный телефон или пароль")
        // This is checked only after the message shows, so the hub title's absence is read once
        // the failed answer has arrived.
        compose.assertNotShown(HUB_TITLE)
    }

    @Test
    fun badgeThenPinReachTheHub() {
        scanUrovo(Users.WORKER_BADGE)
        compose.waitForText(text(R.string.login_headline_pin))
        "1234".forEach { compose.onNodeWithText(it.toString()).performClick() }
        compose.waitForText(HUB_TITLE)
    }
}
