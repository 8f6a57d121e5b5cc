/*
 * Opens the order list through the scan-first home's first toolbar icon and checks it in two ways.
 * First, an order row opens assembly, and cancelling that assembly returns to the list. Second,
 * the default sort puts the newest order above an older one, judged by comparing positions on
 * screen.
 */
package store.denco.assembler.feature.orders

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.*
import store.denco.assembler.showing
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText

/** Order list: the order list from the scan-first home; an order opens in assembly, and back. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun listOpensAnOrder() {
        compose.signIn()
        compose.openScanHome()
        compose.toolbarIcon(0)
        compose.waitForText("WB-5006")
        // WB-5003 may lie below the visible rows, so the list is scrolled to it before the tap.
        compose.scrollToRow("WB-5003")
        compose.tap("WB-5003")
        compose.waitForText(text(R.string.assembly_in_progress))
        // Cancelling assembly asks for confirmation, and the list title comes back only once that
        // is tapped.
        compose.onNodeWithContentDescription(text(R.string.cancel_assembly)).performClick()
        compose.tap(text(R.string.cancel_assembly_confirm))
        compose.waitForText(text(R.string.orders_title))
    }

    /** The default sort, "Сначала новые", lists our newest order (WB-5006) first, above the next newest (YM-5004). */
    @Test
    fun newestOrderComesFirst() {
        compose.signIn()
        compose.openScanHome()
        compose.toolbarIcon(0)
        compose.waitForText(text(R.string.orders_sort_new_first))
        compose.waitForText("WB-5006")
        // Reads the top edge, in root coordinates, of the first node showing each number. A
        // smaller top means higher on screen, so WB-5006 must sit above YM-5004.
        val top = { number: String -> compose.onAllNodes(showing(number)).fetchSemanticsNodes().first().boundsInRoot.top }
        assertTrue(top("WB-5006") < top("YM-5004"))
    }
}
