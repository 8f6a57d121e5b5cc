package store.denco.assembler.feature.marking

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.assertNotShown
import store.denco.assembler.feature.*
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText

/**
 * Marking station: scan an order's sticker, then its Chestny Znak code: the code is bound, but the marketplace
 * rejects it, so it is not shown as confirmed; the next code scanned replaces it and the marketplace accepts that one.
 */
@RunWith(RobolectricTestRunner::class)
class MarkingTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun rejectedCodeIsReplaced() {
        compose.signIn()
        compose.openTile(R.string.nav_crpt_marking_subtitle)
        scanUrovo("OZ-5002")
        compose.waitForText(text(R.string.marking_codes_left, 1))
        // stubs/data/seller_mp_codes.json: the marketplace rejects this code as not found.
        scanUrovo("010460123456790621SHOE0013\u001D93abcd")
        compose.waitForText(text(R.string.marking_mp_rejected, text(R.string.marking_mp_reason_not_found)))
        compose.waitForText(text(R.string.marking_unconfirmed_line))
        compose.assertNotShown(text(R.string.marking_confirmed_line))
        scanUrovo(Seller.SHOE_CODE)
        compose.waitForText(text(R.string.marking_mp_accepted))
    }
}
