package store.denco.assembler.ui.nav

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import store.denco.assembler.HUB_TITLE
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.Users
import store.denco.assembler.assertNotShown
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText

/** Hub tiles, role gating and open by code: the hub's tiles follow the role, and a code scanned on the hub opens its screen. */
@RunWith(RobolectricTestRunner::class)
class HubTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** On a tablet-width hub the attention row counts the containers awaiting putaway (seed: only BOX-0001). */
    @Test
    @Config(qualifiers = "w700dp-h1000dp")
    fun warehouseWorkerSeesWmsTilesAndAScanLeavesTheHub() {
        compose.signIn()
        compose.waitForText(text(R.string.bx_tile_title))
        compose.waitForText(text(R.string.step_assembly))
        compose.waitForText(text(R.string.home_attention_row, text(R.string.home_awaiting_putaway, 1)))
        scanUrovo("00000000000000000017")
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(HUB_TITLE)).fetchSemanticsNodes().isEmpty() }
        compose.assertNotShown(text(R.string.nav_access_denied_title))
    }

    @Test
    fun packerSeesNoWmsTilesAndIsRefusedAWmsScreen() {
        compose.signIn(Users.PACKER_PHONE, Users.PACKER_PASSWORD)
        compose.waitForText(text(R.string.step_assembly))
        compose.assertNotShown(text(R.string.bx_tile_title))
        scanUrovo("00000000000000000024")
        compose.waitForText(text(R.string.nav_access_denied_title))
    }
}
