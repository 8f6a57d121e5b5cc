package store.denco.assembler.feature.wms.returns

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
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
import store.denco.stubs.StubData.int
import store.denco.stubs.StubData.str

/**
 * Returns receiving: a scanned return is graded good and goes to the warehouse's open cart, or is put away at a scanned
 * cell (a place that is no cell of the warehouse is refused); one graded a defect, with its two photos from the camera (stubs/CameraStub.kt), goes to quarantine.
 */
@RunWith(RobolectricTestRunner::class)
class ReturnsTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Signs in, opens returns and scans return r-1001's parcel until its card opens. */
    private fun openFirstReturn() {
        compose.signIn()
        compose.tap(text(R.string.ret_title))
        compose.waitForText(text(R.string.ret_scan_prompt))
        compose.scanParcel("WB-RET-1001", "Футболка чёрная M")
    }

    @Test
    fun goodReturnGoesToTheOpenCart() {
        openFirstReturn()
        // The client's price list (stubs/data/returns_prices.json).
        compose.waitForText(text(R.string.ret_price_from, "140 ₽"))
        compose.tap(text(R.string.ret_grade_good))
        compose.tap(text(R.string.ret_cart_print_new))
        compose.waitForRow("returns_cards", "r-1001") { it.str("status") == "in_cart" && it.str("cart_code") == "CART-01" }
    }

    @Test
    fun goodReturnIsPutAwayAtTheScannedCell() {
        openFirstReturn()
        compose.tap(text(R.string.ret_grade_good))
        compose.tap(text(R.string.ret_place_now))
        compose.waitForText(text(R.string.ret_cell_put_at, "A-01-01"))
        // A place that is no cell of the warehouse is refused by the backend, and the return stays on the cell step.
        scanUrovo("Z-99-99")
        compose.tap(text(R.string.ret_cell_put_at, "Z-99-99"))
        compose.waitForText("Ячейка Z-99-99 не найдена на складе")
        scanUrovo("A-01-04")
        compose.tap(text(R.string.ret_cell_put_at, "A-01-04"))
        compose.waitForText(text(R.string.ret_ok_title))
        // The app sends the scanned cell's id; put-away, looking the parcel up, shows the cell the backend stocked it at.
        compose.backToHub()
        compose.tap(text(R.string.ret_pc_title))
        compose.waitForText("Носки серые")
        scanUrovo("WB-RET-1001")
        compose.waitForText(text(R.string.ret_pc_already_title, "A-01-04", "", ""))
    }

    @Test
    fun defectReturnWithTwoPhotosGoesToQuarantine() {
        grantCamera()
        openFirstReturn()
        compose.tap(text(R.string.ret_grade_defect))
        compose.tap("Заводской брак")
        compose.tap(text(R.string.ret_reason_next))
        compose.shoot()
        compose.waitForText(text(R.string.ret_need_photos, 1))
        compose.shoot()
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text(R.string.ret_need_photos, 1)).fetchSemanticsNodes().isEmpty() }
        compose.tap(text(R.string.ret_photos_done))
        compose.tap(text(R.string.ret_place_now))
        compose.waitForRow("returns_cards", "r-1001") { it.str("status") == "quarantine" && it.int("media_count") == 2 }
    }
}
