/*
 * Walks through closing supplies from the scan home. After sign-in, the toolbar icon at index 1 is
 * tapped and the close action is chosen. When the barcode file entry shows, it is tapped. The test
 * ends when a request to /supplies/barcodes is seen.
 */
package store.denco.assembler.feature.supplies

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.*
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText

/** Close supplies / barcode file: close the day's supplies and fetch their barcode file. */
@RunWith(RobolectricTestRunner::class)
class SuppliesTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun closeSuppliesAndGetTheBarcodeFile() {
        compose.signIn()
        compose.openScanHome()
        compose.toolbarIcon(1)
        compose.tap(text(R.string.action_close))
        compose.waitForText(text(R.string.supplies_barcodes_file))
        compose.tap(text(R.string.supplies_barcodes_file))
        compose.waitForCall("/supplies/barcodes")
    }
}
