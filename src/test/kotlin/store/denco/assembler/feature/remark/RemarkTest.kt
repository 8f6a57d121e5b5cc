/*
 * Checks the remark station: after sign-in and switching printing to the stub, the tile is opened
 * by its subtitle, one seller code is scanned, and the test waits for a print carrying TEE0000009
 * and then the done subtitle.
 */
package store.denco.assembler.feature.remark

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

/** Remark station: each scanned code prints its label at once and counts in the shift. */
@RunWith(RobolectricTestRunner::class)
class RemarkTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun scannedCodePrintsItsLabel() {
        compose.signIn()
        compose.usePrinterStub()
        compose.openTile(R.string.nav_crpt_remark_home_subtitle)
        // No tap follows the scan: the scan alone is expected to lead to the print.
        scanUrovo(Seller.TEE_CODE)
        compose.waitForPrint("TEE0000009")
        compose.waitForText(text(R.string.remark_state_done_subtitle))
    }
}
