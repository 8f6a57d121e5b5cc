package store.denco.assembler.feature.wms.boxes

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.waitForCall
import store.denco.assembler.feature.wms.returns.tap
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText

/** Jobs 49 and 50: a supply is opened from the boxes home, a new box is made and a scanned product goes into it. */
@RunWith(RobolectricTestRunner::class)
class BoxesTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun scannedProductIsPackedIntoANewBox() {
        compose.signIn()
        compose.tap(text(R.string.bx_tile_title))
        compose.tap("Ozon Хоругвино")
        compose.tap(text(R.string.bx_dock_new_short))
        compose.waitForText(text(R.string.bx_res_created, 1))
        scanUrovo("4600000000011")
        compose.waitForText(text(R.string.bx_res_put, 1, "TSHIRT-BLK-M"))
        compose.waitForCall("/boxes/hu-sup-1-1/delta")
    }
}
