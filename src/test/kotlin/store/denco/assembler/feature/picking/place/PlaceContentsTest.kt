package store.denco.assembler.feature.picking.place

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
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

/**
 * Job 40: place contents — a scanned place opens with what lies there and what its orders still need. A box is
 * scanned: this build's scan classes (data/scan/ScanCodeKt.kt) have blank prefixes, so every code reads as a box.
 */
@RunWith(RobolectricTestRunner::class)
class PlaceContentsTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun scannedBoxShowsItsGoods() {
        compose.signIn()
        compose.waitForText(text(R.string.hub_pick_place_title))
        compose.onAllNodesWithText(text(R.string.hub_pick_place_title)).onFirst().apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForIdle()
        scanUrovo("BOX-0002")
        // The row reads as one node: its name is in the row's description.
        compose.waitUntil(15_000) {
            compose.onAllNodes(hasText("Шарф зелёный", substring = true) or hasContentDescription("Шарф зелёный", substring = true))
                .fetchSemanticsNodes().isNotEmpty()
        }
        assertTrue(StubBackend.start().log.any { it.contains("assembly/place-contents") })
    }
}
