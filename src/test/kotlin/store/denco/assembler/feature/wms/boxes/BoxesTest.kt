package store.denco.assembler.feature.wms.boxes

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.appContext
import store.denco.assembler.feature.waitForCall
import store.denco.assembler.feature.waitForPrint
import store.denco.assembler.feature.wms.LabelPrintMemory
import store.denco.assembler.feature.wms.returns.tap
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText

/**
 * Boxes home and box work: a supply is opened from the boxes home, a new box is made, its label goes to the pack
 * station's printer, and a scanned product goes into it.
 */
@RunWith(RobolectricTestRunner::class)
class BoxesTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun scannedProductIsPackedIntoANewBox() {
        // The tablet's label printer for warehouse 1 is pack station 1 (as the container registry's sheet leaves it).
        LabelPrintMemory(appContext).run { saveWarehouse("1"); savePrinter("1", "ps-1") }
        compose.signIn()
        compose.tap(text(R.string.bx_tile_title))
        compose.tap("Ozon Хоругвино")
        compose.tap(text(R.string.bx_dock_new_short))
        compose.waitForText(text(R.string.bx_res_created, 1))
        compose.waitForPrint("^FDBOX-001^FS")
        scanUrovo("4600000000011")
        compose.waitForText(text(R.string.bx_res_put, 1, "TSHIRT-BLK-M"))
        compose.waitForCall("/boxes/hu-sup-1-1/delta")
    }
}
