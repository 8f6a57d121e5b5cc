package store.denco.assembler.feature.assembly

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.*
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText

/** Assemble an order: claim, scan the item, pack, print and confirm the label, ship; the order is closed. */
@RunWith(RobolectricTestRunner::class)
// A phone-sized screen: on Robolectric's default 320x470 the packing step is squeezed to no height.
@Config(qualifiers = "w400dp-h860dp-xhdpi")
class AssemblyTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun assembleAndShipAnOrder() {
        compose.signIn()
        compose.usePrinterStub()
        compose.openScanHome()
        scanUrovo(Seller.PENCIL_CASE)
        compose.waitForText(text(R.string.assembly_in_progress))
        scanUrovo(Seller.PENCIL_CASE)
        compose.waitForText(text(R.string.assembly_packing_step_action))
        compose.tap(text(R.string.assembly_packing_step_action))
        compose.tap(text(R.string.print_labels_action))
        compose.waitForPrint("WB-5001")
        compose.waitForText(text(R.string.print_verdict_confirm))
        compose.tap(text(R.string.print_verdict_confirm))
        compose.tap(text(R.string.assembly_finish_and_ship_action))
        compose.waitForCall("/assembly/close")
        // The shipped order goes into the marketplace's open supply.
        compose.waitForCall("/supplies/addOrder")
    }

    /** A refused item ("Проблема" → "Брак") leaves the order, which goes on: the other item is collected, then packed. */
    @Test
    fun refusedItemLeavesTheOrder() {
        compose.signIn()
        compose.openScanHome()
        scanUrovo(Seller.NOTEBOOK)
        compose.waitForText(text(R.string.assembly_collected_of_qty, 0, 2))
        compose.tap(text(R.string.position_problem_action))
        compose.press(text(R.string.remove_reason_damage))
        compose.waitForText(text(R.string.assembly_collected_of_qty, 0, 1))
        scanUrovo(Seller.BOOKMARK)
        compose.waitForText(text(R.string.assembly_packing_step_action))
    }

    /** A marked item (the shoes of OZ-5002) waits for its Chestny Znak code: typed in the code sheet, its submit button sends it. */
    @Test
    fun typedMarkingCodeIsSentBySubmit() {
        compose.signIn()
        compose.openScanHome()
        scanUrovo(Seller.MUG)
        compose.waitForText(text(R.string.assembly_in_progress))
        scanUrovo("4601234567906")
        compose.waitForText(text(R.string.assembly_crpt_title_for, "Кеды текстильные, 42"))
        compose.onNode(hasSetTextAction() and hasText("Marking code")).performTextInput(Seller.SHOE_CODE)
        compose.press(text(R.string.assembly_submit))
        compose.waitForCall("orders/attachCrpt")
    }
}
