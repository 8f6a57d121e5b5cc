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
 * Marking station: scan an order's sticker, then its Chestny Znak code: a code the backend can't read is refused as
 * broken; the next is bound, but the marketplace rejects it, so it is not shown as confirmed. The order is left and
 * opened again by its sticker, which shows the rejection; the next code scanned replaces the rejected one and the
 * marketplace accepts it.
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
        // Its AIs out of order: the app's parser reads it, the backend can't.
        scanUrovo("21SHOE0099\u001D0104601234567906")
        compose.waitForText(text(R.string.marking_refusal_broken_hint))
        // stubs/data/seller_mp_codes.json: the marketplace rejects this code as not found.
        scanUrovo("010460123456790621SHOE0013\u001D93abcd")
        compose.waitForText(text(R.string.marking_mp_rejected, text(R.string.marking_mp_reason_not_found)))
        compose.waitForText(text(R.string.marking_unconfirmed_line))
        compose.assertNotShown(text(R.string.marking_confirmed_line))
        compose.press(text(R.string.marking_next_order))
        scanUrovo("OZ-5002")
        compose.waitForText(text(R.string.marking_mp_rejected, text(R.string.marking_mp_reason_not_found)))
        scanUrovo(Seller.SHOE_CODE)
        compose.waitForText(text(R.string.marking_mp_accepted))
    }
}
