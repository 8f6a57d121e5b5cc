package store.denco.assembler.feature.picking.place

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
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText
import store.denco.stubs.StubBackend

/** Job 40: place contents — a scanned cell opens with what lies there and what its orders still need. */
@RunWith(RobolectricTestRunner::class)
class PlaceContentsTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun scannedCellShowsItsGoods() {
        compose.signIn()
        compose.waitForText(text(R.string.hub_pick_place_title))
        compose.onAllNodesWithText(text(R.string.hub_pick_place_title)).onFirst().apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForIdle()
        scanUrovo("DENCO:A-01-01")
        compose.waitForText("Футболка красная")
        assertTrue(StubBackend.start().log.any { it.contains("assembly/place-contents") })
    }
}
