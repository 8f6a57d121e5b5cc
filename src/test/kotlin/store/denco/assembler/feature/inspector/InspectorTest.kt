/*
 * Runs the inspector screen from the menu after sign-in. It reacts first to a box code and then to
 * a product code, and shows the product's stock counts. It then binds the product to a cell typed
 * into a dialog. The bind is checked in the backend's stock data through waitForStub, not on
 * screen.
 */
package store.denco.assembler.feature.inspector

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.wms.hasStock
import store.denco.assembler.feature.wms.returns.tap
import store.denco.assembler.waitForStub
import store.denco.assembler.menu
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText

/** Scan inspector: the inspector, opened from the menu, tells what a scanned code is and binds the item to a typed cell. */
@RunWith(RobolectricTestRunner::class)
class InspectorTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun scannedItemIsBoundToACell() {
        compose.signIn()
        compose.menu(R.string.inspector_menu_label)
        // A box not placed anywhere offers to place it.
        scanUrovo("BOX-0004")
        compose.waitForText(text(R.string.wms_stock_action_place_unit))
        // The product scan comes right after the box, so the screen has to switch from the box's
        // result to the product's.
        scanUrovo("4600000000011")
        compose.waitForText("Футболка красная")
        // All of its stock: 3 at A-01-01.
        compose.onAllNodes(hasText("3") and hasAnyAncestor(hasTestTag("inspector.counts"))).onFirst().assertExists()
        compose.waitForText(text(R.string.scan_target_sku))
        // Matching text together with a click action keeps a plain label with the same text from
        // being picked.
        compose.onNode(hasText(text(R.string.inspector_action_bind)) and hasClickAction()).performClick()
        compose.waitForText(text(R.string.inspector_dialog_to))
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("A-02-04")
        // Here tap is the one imported from the wms returns package, not the feature steps'
        // version.
        compose.tap(text(R.string.common_confirm))
        // The wait passes once hasStock reports one unit of sku-p1 at loc-9, the location the
        // typed cell A-02-04 is expected to resolve to.
        compose.waitForStub { hasStock("sku-p1", 1, locationId = "loc-9") }
    }
}
