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

/**
 * Job 35: an item found at a place moves there from where it was recorded. The spot inventory hands its
 * surplus over (its count takes the item's barcode; found here's own item scan needs the scan classes of
 * data/scan, whose patterns are hidden in this build and class every code as a container).
 */
@RunWith(RobolectricTestRunner::class)
class FoundHereTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun surplusFoundHereMovesFromItsRecordedCell() {
        compose.signIn()
        compose.openTile(R.string.inv_hub_subtitle)
        compose.waitForText(text(R.string.inv_scan_title))
        scanUrovo("DENCO:A-02-03")
        compose.waitForText(text(R.string.inv_count_title))
        scanUrovo("4607001000044")
        compose.waitForText("Набор чайных ложек")
        compose.tap(text(R.string.inv_done))
        compose.waitForText(text(R.string.inv_sum_title))
        compose.tap(text(R.string.fh_all_surplus, 1))
        compose.waitForText(text(R.string.hunt_int_moved, 1))
    }
}
