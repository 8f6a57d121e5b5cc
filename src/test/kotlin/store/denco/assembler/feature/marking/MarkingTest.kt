package store.denco.assembler.feature.marking

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.*
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText

/** Job 13: scan an order's sticker, then its Chestny Znak code: the code is bound and accepted. */
@RunWith(RobolectricTestRunner::class)
class MarkingTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun bindsACodeToTheOrder() {
        compose.signIn()
        compose.openTile(R.string.nav_crpt_marking_subtitle)
        scanUrovo("OZ-5002")
        compose.waitForText(text(R.string.marking_codes_left, 1))
        scanUrovo(Seller.SHOE_CODE)
        compose.waitForText(text(R.string.marking_status_accepted_title))
    }
}
