package store.denco.assembler.feature.wms.stocktake

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.tap
import store.denco.assembler.feature.wms.hasStock
import store.denco.assembler.menu
import store.denco.assembler.scanUrovo
import store.denco.assembler.showing
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForStub
import store.denco.assembler.waitForText

/** Cell cycle count: a cell scanned in the inspector is flagged for a recount and counted in the stocktake; the count sets its stock. */
@RunWith(RobolectricTestRunner::class)
class StocktakeTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Scrolls the screen's list to the first row showing or announcing [label] and taps it (the list's sticky header may lie over it). */
    private fun tapInList(label: String) {
        val row = showing(label)
        compose.waitUntil(15_000) { runCatching { compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(row) }.isSuccess }
        compose.onAllNodes(row and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    @Test
    fun recountedCellRowIsSetToTheCount() {
        compose.signIn()
        compose.menu(R.string.inspector_menu_label)
        scanUrovo("DENCO:A-01-03")
        compose.waitForText(text(R.string.inspector_action_recount))
        compose.tap(text(R.string.inspector_action_recount))
        // The stocktake reads its flag queue as it opens, maybe before the flag is in: back, and once the flag is
        // answered (the action is enabled again) recount again, as a user would.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        val recount = hasText(text(R.string.inspector_action_recount), substring = true) and isEnabled()
        compose.waitUntil(15_000) { compose.onAllNodes(recount).fetchSemanticsNodes().isNotEmpty() }
        compose.tap(text(R.string.inspector_action_recount))
        tapInList("A-01-03")
        tapInList("Мяч футбольный")
        tapInList(text(R.string.qty_decrease))
        compose.tap(text(R.string.stocktake_confirm_count, 11))
        compose.waitForStub { hasStock("sku-8", 11, locationId = "loc-4") }
    }
}
