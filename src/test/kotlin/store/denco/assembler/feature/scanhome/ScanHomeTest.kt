package store.denco.assembler.feature.scanhome

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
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

/** Scan-first assembly: a product scan brings the queue of orders that need it; the first one opens, claimed. */
@RunWith(RobolectricTestRunner::class)
class ScanHomeTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun scanOpensTheQueueAndClaimsItsFirstOrder() {
        compose.signIn()
        compose.openScanHome()
        scanUrovo(Seller.MUG)
        compose.waitForText("OZ-5002")
        compose.waitForText(text(R.string.assembly_in_progress))
        // Cancelling the claim returns to the queue: both orders with the mug.
        compose.onNodeWithContentDescription(text(R.string.cancel_assembly)).performClick()
        compose.tap(text(R.string.cancel_assembly_confirm))
        compose.waitForText(text(R.string.scanhome_orders_count, 2))
    }
}
