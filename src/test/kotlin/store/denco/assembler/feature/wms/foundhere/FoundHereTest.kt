package store.denco.assembler.feature.wms.foundhere

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.openTile
import store.denco.assembler.feature.tap
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText

/** Job 35: an item found at a place moves there from where it was recorded. */
@RunWith(RobolectricTestRunner::class)
class FoundHereTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun foundItemMovesHere() {
        compose.signIn()
        compose.openTile(R.string.fh_hub_subtitle)
        scanUrovo("DENCO:A-02-03")
        compose.waitForText(text(R.string.fh_scan_item_hint))
        scanUrovo("4607001000044")
        compose.waitForText(text(R.string.fh_scanned))
        compose.tap(text(R.string.inv_done))
        compose.waitForText(text(R.string.hunt_int_moved, 1))
    }
}
