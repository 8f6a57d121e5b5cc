package store.denco.assembler.feature.wms.stocktake

import android.content.Context
import store.denco.assembler.R
import store.denco.assembler.core.asError
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.data.wms.InventoryReceiptRequest
import store.denco.assembler.data.wms.PlacementItemOut
import store.denco.assembler.data.wms.SkuOut
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.feature.wms.stocktake.WmsStocktakeViewModel.Banner
import store.denco.assembler.feature.wms.stocktake.WmsStocktakeViewModel.RowStatus
import store.denco.assembler.feature.wms.stocktake.WmsStocktakeViewModel.Tone
import store.denco.assembler.feature.wms.stocktake.WmsStocktakeViewModel.UiState

/** Stable identity of a count target within a cell: SKU plus owner. */
internal fun rowKey(row: StocktakeRow): String = "${row.skuId}|${row.ownerId.orEmpty()}"

/**
 * This row's fresh snapshot within [rows], matched by [rowKey]. Rows that are
 * not there fall back to the old one.
 */
internal fun StocktakeRow.refreshedIn(rows: List<StocktakeRow>): StocktakeRow =
    rows.find { rowKey(it) == rowKey(this) } ?: this

/**
 * Placement items carry no separate variant, so the SKU code doubles as it. A blank barcode is
 * dropped, leaving an empty list rather than one empty entry.
 */
internal fun PlacementItemOut.toRow() = StocktakeRow(
    skuCode = skuCode, skuId = skuId, variant = skuCode, name = productName,
    onHand = qtyOnHand, allocated = qtyAllocated,
    ownerId = ownerTenantId, ownerName = ownerName, lotId = lotId,
    barcodes = listOfNotNull(barcode?.takeIf(String::isNotBlank)),
)

/** A failed WMS result as a stocktake message. A `NotFound` reads as missing on
 *  the server; everything else maps through `asError`. */
internal fun WmsResult.asMessage(fallback: OperatorError, context: Context): StocktakeMessage =
    when (this) {
        is WmsResult.NotFound ->
            StocktakeMessage(fallback.what, context.getString(R.string.stocktake_not_found_on_server))
        else -> asError(context, fallback).let { StocktakeMessage(it.what, it.next, it.action) }
    }

/** A refusal message: [what] happened, with the string [next] as the next step. */
internal fun WmsResult.stocktakeRefusal(
    context: Context,
    what: String,
    next: Int,
): StocktakeMessage = asMessage(OperatorError(what, context.getString(next)), context)

/** The bare stocktake payload (found/recount) about to be on the wire. */
internal fun stocktakeRequest(
    skuId: String, locationId: String, quantity: Int, found: Boolean,
    ownerCompanyId: Int? = null,
) = InventoryReceiptRequest(
    skuId = skuId,
    locationId = locationId,
    quantity = quantity,
    ownerCompanyId = ownerCompanyId,
    mode = "set",
    reason = if (found) "FOUND" else "RECOUNT",
)

/** The operation label: found or stocktake, the cell, the SKU’s **variant**,
 *  the quantity.
 *  @param variant the variant token, never the product name. */
internal fun stocktakeOpLabel(
    context: Context,
    found: Boolean,
    cell: String,
    variant: String,
    quantity: Int,
): String = context.getString(
    R.string.stocktake_op_label,
    context.getString(if (found) R.string.stocktake_label_found else R.string.stocktake_title),
    cell, variant, quantity,
)

/**
 * Plain information: Info tone, not flagged as queued.
 */
internal fun infoBanner(text: String) =
    WmsStocktakeViewModel.Banner(StocktakeMessage(text), WmsStocktakeViewModel.Tone.Info)

/**
 * The count is held on the device rather than applied, so this is the one banner with queued set.
 */
internal fun queuedBanner(context: Context, quantity: Int) =
    WmsStocktakeViewModel.Banner(
        StocktakeMessage(context.getString(R.string.stocktake_queued_on_device, quantity)),
        WmsStocktakeViewModel.Tone.Warn,
        queued = true,
    )

/**
 * Shows the on-hand change, e.g. was 5, now 7.
 */
internal fun appliedBanner(context: Context, was: Int, now: Int) =
    WmsStocktakeViewModel.Banner(
        StocktakeMessage(context.getString(R.string.stocktake_applied_change, was, now)),
        tone = WmsStocktakeViewModel.Tone.Applied,
    )

/**
 * Error is the only tone that survives a page load in withPage.
 */
internal fun errorBanner(message: StocktakeMessage) =
    WmsStocktakeViewModel.Banner(message, tone = WmsStocktakeViewModel.Tone.Error)

/** State as it lands on a freshly-entered cell: clean flow, first page loading, the given banner. */
internal fun UiState.forCell(code: String, banner: Banner) = copy(
    flow = flow.copy(cell = code, rows = emptyList(), current = null, entered = null),
    loadedCellCode = null,
    total = 0,
    page = 1,
    isLoading = true,
    banner = banner,
    statuses = emptyMap(),
    foundKeys = emptySet(),
    recountCodes = emptyList(),
)

/**
 * A loaded page folded in. Page 1 replaces the rows, later pages extend them;
 * rows stay sorted by SKU code, and only an error banner survives.
 */
internal fun UiState.withPage(loaded: List<StocktakeRow>, page: Int, total: Int): UiState {
    // Page 1 starts from nothing, so a reload never duplicates rows. The whole list is re-sorted
    // after each page: page 1 [A, C] plus page 2 [B] gives [A, B, C]. The sort is stable, so rows
    // with the same SKU code keep their arrival order.
    val rows = (if (page == 1) emptyList() else flow.rows).plus(loaded)
        .sortedBy { it.skuCode }
    // The current target is swapped for its fresh snapshot so later checks see the reloaded
    // on-hand. If the target is not in the new rows, the old one stays.
    return copy(
        flow = flow.copy(rows = rows, current = flow.current?.refreshedIn(rows)),
        total = total,
        page = page,
        isLoading = false,
        banner = banner?.takeIf { it.tone == Tone.Error },
    )
}

/** A row for an SKU found in the cell: nothing on hand, the scanned code among its barcodes. */
internal fun foundRow(sku: SkuOut, code: String) = StocktakeRow(
    skuCode = sku.skuCode,
    skuId = sku.id,
    variant = sku.variantToken?.takeIf { it.isNotBlank() } ?: sku.skuCode,
    name = sku.name,
    onHand = 0,
    barcodes = (sku.barcodes.map { it.barcode } + code).distinct(),
)

/** A found row added to the cell and made the current target, marked as found. */
internal fun UiState.withFound(row: StocktakeRow, banner: Banner) = copy(
    flow = flow.copy(rows = flow.rows + row, current = row, entered = 0),
    isLoading = false,
    banner = banner,
    foundKeys = foundKeys + rowKey(row),
    pendingExit = null,
)

/**
 * Adopt a settled target: a counted quantity becomes the row's known on-hand,
 * the status is recorded, the flow leaves the target, and the banner is
 * replaced when one is given.
 */
internal fun UiState.settled(
    key: String,
    quantity: Int,
    status: RowStatus,
    banner: Banner?,
): UiState = copy(
    flow = flow.copy(
        rows = flow.rows.map {
            // Only a COUNTED status writes the quantity into on-hand; any other status leaves it
            // alone. Matching by rowKey keeps another owner's row of the same SKU untouched.
            if (rowKey(it) == key) it.copy(onHand = if (status == RowStatus.COUNTED) quantity else it.onHand) else it
        },
        current = null,
        entered = null,
    ),
    isRefreshing = false,
    statuses = statuses + (key to status),
    banner = banner ?: this.banner,
)
