package store.denco.assembler.feature.wms

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.R
import store.denco.assembler.data.wms.InventorySearchResult
import store.denco.assembler.data.wms.SkuOut
import store.denco.assembler.data.wms.StockView
import store.denco.assembler.feature.wms.component.SkuIdentity
import store.denco.assembler.feature.wms.component.SkuIdentityDensity
import store.denco.assembler.feature.wms.stock.StockCommit
import store.denco.assembler.feature.wms.stock.identityOf
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/**
 * Confirmation of the last record: a moved unit gets its own card;
 * otherwise the placed SKU with its quantity and target (the unit or the
 * location), the owner, and the resulting on-hand in the location.
 */
@Composable
fun LastRecordCard(state: WmsStockViewModel.UiState) {
    // A moved unit takes priority over any placement commit, and the card shows only the move.
    val moved = state.movedUnit
    if (moved != null) {
        MovedUnitCard(moved)
        return
    }
    // Only a Place commit gets a card; no commit, or another kind of commit, draws nothing.
    val commit = state.scan.lastCommit as? StockCommit.Place ?: return
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth().padding(Dimens.SpaceMd), verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs)) {
            // For the location the fallback order is resolved code, then name, then the commit's
            // code, then "—".
            val id = identityOf(
                skuCode = commit.skuCode,
                name = state.sku?.name,
                variantToken = state.sku?.variantToken,
                baseArticle = state.sku?.baseArticle,
                place = commit.unitCode?.let {
                    // The resolved unit's code is preferred, with the code stored in the commit as
                    // the fallback. A commit with a unit code names the unit instead of the
                    // location.
                    stringResource(R.string.wms_stock_place_into_unit, state.unit?.code ?: it)
                } ?: stringResource(
                    R.string.wms_putaway_bin_value,
                    state.location?.code ?: state.location?.name ?: commit.locationCode ?: "—",
                ),
                quantity = commit.quantity,
            )
            SkuIdentity(id, SkuIdentityDensity.Confirm)
            Text(
                stringResource(R.string.wms_stock_client_label, state.ownerLabel ?: "—"),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Until a receipt arrives, the on-hand is replaced by a pending note rather than a
            // stale number.
            Text(
                state.receipt?.let { stringResource(R.string.wms_stock_now_in_location, it.qtyOnHand) }
                    ?: stringResource(R.string.wms_stock_now_in_location_pending),
                style = MaterialTheme.typography.bodyLarge.tnum(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Confirmation of a moved unit: the unit code and the location it was
 * moved to.
 */
@Composable
private fun MovedUnitCard(unit: StockCommit.MoveUnit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth().padding(Dimens.SpaceMd), verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs)) {
            Text(stringResource(R.string.wms_stock_unit_moved_title), style = MaterialTheme.typography.headlineSmall)
            Text(unit.unitCode, style = MaterialTheme.typography.titleLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                stringResource(R.string.wms_putaway_bin_value, unit.locationCode),
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}

/**
 * The SKU + stock card for the current state; nothing is drawn until a
 * SKU is resolved. With a cell selected the cell's own stock is the big
 * number. The code shown is exactly what was scanned (`state.scan.skuCode`).
 */
@Composable
fun SkuStockCard(state: WmsStockViewModel.UiState, compact: Boolean = false, onClick: (() -> Unit)? = null) {
    // Without a resolved SKU, nothing is drawn, even if stock is known.
    val sku = state.sku ?: return
    SkuStockCard(
        sku = sku,
        stock = state.stock,
        cellStock = state.cellStock,
        cellCode = state.location?.code ?: state.location?.name,
        stockWarehouseScoped = state.stockWarehouseScoped,
        scannedBarcode = state.scan.skuCode,
        ownerLabel = state.ownerLabel,
        compact = compact,
        onClick = onClick,
    )
}

/** The SKU + stock card by explicit data. */
@Composable
private fun SkuStockCard(
    sku: SkuOut,
    stock: StockView?,
    cellStock: StockView?,
    cellCode: String?,
    stockWarehouseScoped: Boolean,
    scannedBarcode: String?,
    ownerLabel: String?,
    compact: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    val id = identityOf(
        skuCode = sku.skuCode,
        name = sku.name,
        variantToken = sku.variantToken,
        baseArticle = sku.baseArticle,
        scannedBarcode = scannedBarcode,
        imageUrl = sku.imageUrl,
    )
    // A missing owner is shown as "unset" rather than hidden.
    val ownerText = ownerLabel ?: stringResource(R.string.wms_container_owner_unset)
    // Optional parts add an empty string when absent, so the description always has the variant,
    // name and owner, plus barcode and cell only when known.
    val a11y = stringResource(R.string.wms_stock_a11y_variant_name, id.variant, id.name) +
        id.scannedBarcode?.let { stringResource(R.string.wms_stock_a11y_barcode, it) }.orEmpty() +
        cellCode?.let { stringResource(R.string.wms_stock_a11y_cell, it) }.orEmpty() +
        stringResource(R.string.wms_stock_a11y_client, ownerText)
    // One merged description for the whole card; clickable only with onClick.
    val cardModifier = Modifier
        .fillMaxWidth()
        .semantics(mergeDescendants = true) { contentDescription = a11y }
        .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
    Card(modifier = cardModifier) {
        Column(Modifier.fillMaxWidth().padding(Dimens.SpaceMd), verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXxs)) {
            // Compact mode switches the identity to the single-row density.
            SkuIdentity(id, if (compact) SkuIdentityDensity.Row else SkuIdentityDensity.Full)
            StockHeadlineNumber(stock, cellStock)
            Text(
                stringResource(R.string.wms_stock_client_label, ownerText),
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            StockDetailLines(stock, cellStock, cellCode, stockWarehouseScoped)
        }
    }
}

/** The big on-hand number (the cell's one when present) with tnum;
 * «no data» for a SKU without any stock. */
@Composable
private fun StockHeadlineNumber(stock: StockView?, cellStock: StockView?) {
    // The selected cell's stock wins over the total, so the big number is the cell's on-hand
    // whenever cellStock is set.
    val head = cellStock ?: stock
    if (head == null) {
        Text(
            stringResource(R.string.wms_stock_no_data),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        return
    }
    Text(
        head.onHand.toString(),
        style = MaterialTheme.typography.headlineLarge.tnum().copy(fontSize = Dimens.TextCriticalNumber),
    )
}

/**
 * The availability line under the big number — in the cell, warehouse-scoped
 * or across all warehouses — plus the warehouse-wide line when both the cell
 * and the total stock are known.
 */
@Composable
private fun StockDetailLines(
    stock: StockView?,
    cellStock: StockView?,
    cellCode: String?,
    stockWarehouseScoped: Boolean,
) {
    // With no stock at all, no availability line is drawn; the headline already shows «no data».
    val head = cellStock ?: stock ?: return
    Text(
        when {
            // A selected cell takes precedence over stockWarehouseScoped; the scope flag only
            // matters without a cell.
            cellStock != null -> stringResource(
                R.string.wms_stock_in_location_available,
                cellCode ?: "—",
                head.atp,
            )
            stockWarehouseScoped -> stringResource(R.string.wms_stock_warehouse_wide_available, head.atp)
            else -> stringResource(R.string.wms_stock_all_warehouses_available, head.atp)
        },
        style = MaterialTheme.typography.bodyMedium.tnum(),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // The second line needs both stocks. It shows the warehouse-wide on-hand from stock, while the
    // line above shows the cell's atp.
    if (cellStock != null && stock != null) {
        // warehouseWideLabel is a plain function that takes a Context, so the context is read here
        // in composition.
        val ctx = LocalContext.current
        Text(
            warehouseWideLabel(stock, ctx),
            style = MaterialTheme.typography.bodyMedium.tnum(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** The warehouse-wide on-hand, with the location count when the backend
 * returns it, followed by the non-blank top location codes if any. */
fun warehouseWideLabel(stock: StockView, context: Context): String {
    val locations = stock.locationsCount
    // The count and its matching word appear only when the backend sent locationsCount; otherwise
    // the on-hand is shown alone.
    val assumption = if (locations != null) {
        context.getString(
            R.string.wms_stock_warehouse_wide_with_count,
            stock.onHand,
            locations,
            cells(locations, context),
        ) ?: context.getString(R.string.wms_stock_warehouse_wide_no_count, stock.onHand)
    } else {
        context.getString(R.string.wms_stock_warehouse_wide_no_count, stock.onHand)
    }
    // Blank codes are dropped. If none are left, the " — " suffix is omitted. Example: top ["A1",
    // "", "B2"] appends " — A1, B2".
    val addresses = stock.locationsTop.filter { it.isNotBlank() }
    return if (addresses.isEmpty()) assumption else assumption + " — " + addresses.joinToString(separator = ", ")
}

/** The word for «cells» matching the count: singular for 1, 21, 31, …
 * (but not 11), plural otherwise. */
fun cells(count: Int, context: Context): String {
    // Singular only when the last digit is 1 and the last two are not 11: 1, 21 and 101 are
    // singular; 11, 111, 0, 2 and 12 are plural. Kotlin's % keeps the sign, so -1 gives -1 and
    // falls to plural.
    val id = if (count % 10 == 1 && count % 100 != 11) {
        R.string.wms_stock_cells_word_singular
    } else {
        R.string.wms_stock_cells_word_plural
    }
    return context.getString(id)
}

/**
 * One stock-search hit as an identity row: the total on hand for a hit
 * with stock, or a catalog-only note otherwise; the whole card is tappable.
 */
@Composable
fun SearchResultCard(
    item: InventorySearchResult,
    twins: Boolean,
    onClick: () -> Unit,
) {
    // The whole card is at least the minimum touch target high.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.TargetEdge)
            .clickable(onClick = onClick),
    ) {
        Column(Modifier.fillMaxWidth().padding(Dimens.SpaceMd), verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXxs)) {
            // A hit without skuId is a catalog entry only; its totalOnHand is not shown.
            val status = if (item.skuId != null) {
                stringResource(R.string.wms_stock_on_warehouse, item.totalOnHand)
            } else {
                stringResource(R.string.wms_stock_catalog_only)
            }
            SkuIdentity(
                identityOf(
                    skuCode = item.skuCode,
                    name = item.skuName,
                    variantToken = item.variantToken,
                    baseArticle = item.baseArticle,
                    imageUrl = item.imageUrl,
                    place = status,
                    twins = twins,
                ),
                SkuIdentityDensity.Row,
            )
        }
    }
}
