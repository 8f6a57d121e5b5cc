/*
 * Goes from sign-in through the scan-first home's all-orders icon to the barcode screen. There it
 * types a seeded barcode and checks which orders the resulting list shows.
 */
package store.denco.assembler.feature.barcode

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.*
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText

/** Product by barcode: a typed barcode finds the product; its orders open in the list. */
@RunWith(RobolectricTestRunner::class)
class BarcodeTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun productByBarcodeListsItsOrders() {
        compose.signIn()
        compose.openScanHome()
        // Index 0 picks the all-orders button among the unlabeled toolbar icons.
        compose.toolbarIcon(0)
        compose.tap(text(R.string.orders_scan_action))
        compose.waitForText(text(R.string.barcode_screen_hint))
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(Seller.MUG)
        compose.tap(text(R.string.barcode_screen_submit))
        // MUG's seeded orders include YM-5004, while WB-5003 must not appear, which shows the list
        // is filtered to that product.
        compose.waitForText("YM-5004")
        compose.onNodeWithText("WB-5003", substring = true).assertDoesNotExist()
    }
}
