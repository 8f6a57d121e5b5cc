package store.denco.assembler.feature.picking.search

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.assertNotShown
import store.denco.assembler.feature.picking.reseedPickLines
import store.denco.assembler.menu
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText

/**
 * Job 41: "is it there?" — the search opened from the pick list anchors the picker at the place scanned. (This
 * build's scan classes, data/scan/ScanCodeKt.kt, have blank prefixes: every code reads as a place, so a scanned item
 * anchors too and the item lookup is not reached from a scan.)
 */
@RunWith(RobolectricTestRunner::class)
class PickSearchTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun reseed() = reseedPickLines()

    @Test
    fun scannedPlaceBecomesTheAnchor() {
        compose.signIn()
        compose.waitForText(text(R.string.pick_scope_title))
        compose.onAllNodesWithText(text(R.string.pick_scope_title)).onFirst().apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForText("Футболка") // the card shows the name as head and tail
        compose.menu(R.string.pick_action_search)
        compose.waitForText(text(R.string.pick_search_idle_title))
        compose.assertNotShown(text(R.string.pick_search_place_carried))
        scanUrovo("DENCO:A-02-01")
        compose.waitForText(text(R.string.pick_search_place_carried))
        compose.waitForText("A-02-01")
    }
}
