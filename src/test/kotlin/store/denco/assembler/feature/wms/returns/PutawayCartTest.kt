package store.denco.assembler.feature.wms.returns

import androidx.compose.ui.test.junit4.createAndroidComposeRule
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
import store.denco.stubs.StubData.str

/** Returns put-away cart: the only cart opens; its sticker and then the suggested cell are scanned, and the return is put away. */
@RunWith(RobolectricTestRunner::class)
class PutawayCartTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun cartReturnIsPutAwayAtTheSuggestedCell() {
        compose.signIn()
        compose.tap(text(R.string.ret_pc_title))
        compose.waitForText("Носки серые")
        scanUrovo("RT-0003")
        compose.waitForText(text(R.string.ret_pc_put_here))
        scanUrovo("A-02-01")
        compose.waitForRow("returns_cards", "r-1003") { it.str("status") == "stocked" }
    }
}
