package store.denco.assembler.feature.picking.search

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.menu
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText
import store.denco.stubs.StubBackend

/** Job 41: "is it there?" — the search opened from the pick list looks a scanned item up and names it. */
@RunWith(RobolectricTestRunner::class)
class PickSearchTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun scannedItemIsLookedUp() {
        compose.signIn()
        compose.waitForText(text(R.string.pick_scope_title))
        compose.onAllNodesWithText(text(R.string.pick_scope_title)).onFirst().apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForText("Футболка красная")
        compose.menu(R.string.pick_action_search)
        compose.waitForText(text(R.string.pick_search_idle_title))
        scanUrovo("4600000000035")
        compose.waitUntil(15_000) { StubBackend.start().log.any { it.contains("assembly/scan-lookup") } }
        compose.waitForText("Носки чёрные")
        assertTrue(compose.onAllNodesWithText(text(R.string.pick_search_idle_title)).fetchSemanticsNodes().isEmpty())
    }
}
