package store.denco.assembler.feature.wms

import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.openTile
import store.denco.assembler.feature.usePrinterStub
import store.denco.assembler.feature.wms.returns.tap
import store.denco.assembler.menu
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForStub
import store.denco.assembler.waitForText
import store.denco.stubs.PrinterStub
import store.denco.stubs.StubBackend
import store.denco.stubs.StubData
import store.denco.stubs.StubData.int
import store.denco.stubs.StubData.str


/** The stand-in holds [qty] of [skuId] at cell [locationId] (loose) or in handling unit [huId]. */
fun hasStock(skuId: String, qty: Int, locationId: String? = null, huId: String? = null) = StubData.table("receiving_stock").any {
    it.str("sku_id") == skuId && it.int("qty_on_hand") == qty && it.str("location_id") == locationId && it.str("handling_unit_id") == huId
}

/** Container move, the container registry, container contents and the SKU card. */
@RunWith(RobolectricTestRunner::class)
class ContainersTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Opens the registry tile and waits until its list is loaded (the registry ignores scans while it loads). */
    private fun openRegistry() {
        compose.openTile(R.string.nav_wms_containers_subtitle)
        compose.waitForText("BOX-0004")
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text(R.string.wms_container_new)) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Container move: a pallet scanned on the hub opens its card (address, owner), and a scanned cell moves it there. */
    @Test
    fun scannedPalletIsMovedToAScannedCell() {
        compose.signIn()
        scanUrovo("PAL-0001")
        compose.waitForText("B-02-02")
        compose.waitForText("ИП Соколова А. В.")
        compose.tap(text(R.string.cm_action_move_pallet).substringBefore(' '))
        scanUrovo("B-02-03")
        compose.waitForStub { StubData.table("receiving_units").first { it.str("id") == "hu-4" }.str("location_id") == "loc-12" }
    }

    /** Container registry: a pallet made in the registry is created in the stand-in and its label goes to the device printer. */
    @Test
    fun createdPalletsLabelIsPrinted() {
        compose.signIn()
        compose.usePrinterStub()
        openRegistry()
        compose.tap(text(R.string.wms_container_new))
        compose.waitForText(text(R.string.tcp_subtitle, "Северный"))
        // The pack station's printer is preselected; the printer sheet switches to the device's own.
        compose.tap("Стол упаковки 1")
        compose.tap(text(R.string.tcp_printer_device))
        compose.tap(text(R.string.tcp_cta_create_print))
        compose.waitForStub { PrinterStub.jobs.any { "^FDPAL-0002^FS" in it } }
        assertTrue(StubData.table("receiving_units").any { it.str("code") == "PAL-0002" && it.str("hu_type") == "PALLET" })
    }

    /** Container contents: a container scanned in the registry opens its contents, and a scanned item is put into it. */
    @Test
    fun itemIsPutIntoTheScannedContainer() {
        compose.signIn()
        openRegistry()
        scanUrovo("BOX-0004")
        compose.waitForText(text(R.string.wms_container_content_hint))
        // The box holds nothing yet: its contents are not known.
        compose.waitForText(text(R.string.wms_container_content_unknown))
        scanUrovo(MUG)
        compose.tap(text(R.string.wms_container_qty_put))
        compose.waitForStub { hasStock("sku-3", 1, huId = "hu-5") }
    }

    /** Opens the SKU card of the red tee from the inspector's item. */
    private fun openSkuCard() {
        compose.menu(R.string.inspector_menu_label)
        scanUrovo(RED_TEE)
        compose.waitForText("Футболка красная")
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("detail")
        val unlabeled = hasClickAction() and !hasText("", substring = true) and !hasContentDescription("", substring = true) and
            !hasAnyDescendant(hasText("", substring = true))
        compose.onAllNodes(unlabeled).onLast().performClick()
        compose.waitForText(text(R.string.wms_sku_section_cells))
    }

    /** SKU card: the inspector's item opens the SKU card with the cells that hold it. */
    @Test
    fun skuCardListsTheItemsCells() {
        compose.signIn()
        openSkuCard()
        compose.waitForText("A-01-01")
    }

    /** SKU card: when the backend fails the cells request, the card says so instead of loading on. */
    @Test
    fun skuCardReportsFailedCells() {
        compose.signIn()
        StubBackend.start().outage = "/detail"
        openSkuCard()
        compose.waitForText(text(R.string.wms_stock_cells_load_failed_hint))
    }

    private companion object {
        const val RED_TEE = "4600000000011"
        const val MUG = "4607001000037"
    }
}
