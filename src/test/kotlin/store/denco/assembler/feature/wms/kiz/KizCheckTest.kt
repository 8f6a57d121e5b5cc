package store.denco.assembler.feature.wms.kiz

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.openTile
import store.denco.assembler.feature.wms.returns.tap
import store.denco.assembler.feature.wms.returns.waitForRow
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText

/** KIZ check of a receipt: from the receiving entry a receipt's KIZ line is opened and scanned codes are checked on it. */
@RunWith(RobolectricTestRunner::class)
class KizCheckTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Signs in and opens the white T-shirt's line of receipt ПР-2026-0141 in the KIZ check. */
    private fun openWhiteShirtLine() {
        compose.signIn()
        compose.openTile(R.string.hub_receive_subtitle)
        compose.tap("ПР-2026-0141")
        compose.tap(text(R.string.kiz_entry_title))
        compose.tap(WHITE)
        compose.waitForText(text(R.string.kiz_checked_label))
    }

    @Test
    fun scannedCodeIsCheckedOnItsLine() {
        openWhiteShirtLine()
        // A GS1 code: GTIN 04607001000013 of the line's SKU, then serial (21).
        val code = "0104607001000013215kizTst"
        scanUrovo(code)
        // The verdict on screen first, then the code on its line in the stand-in's receipt.
        compose.waitForText(text(R.string.kiz_ok))
        compose.waitForRow("receiving_lines", "rl-1") { code in it["kiz_codes"].toString() }
    }

    @Test
    fun codeOfAnotherLineLeadsToThatLine() {
        openWhiteShirtLine()
        // The black T-shirt's GTIN on the white one's line.
        scanUrovo("0104607001000020215kizBlk")
        compose.waitForText(text(R.string.kiz_wrong_item))
        compose.tap(text(R.string.kiz_goto_line))
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text(R.string.kiz_wrong_item)).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText(BLACK).assertExists()
    }

    private companion object {
        const val WHITE = "Футболка хлопковая белая, р. M"
        const val BLACK = "Футболка хлопковая чёрная, р. L"
    }
}
