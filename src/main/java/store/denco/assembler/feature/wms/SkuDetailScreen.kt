/*
 * Shows a read-only, scrollable card for one SKU inside a scaffold whose back action calls
 * onClose. All data arrives as parameters, and the screen loads nothing itself. Sections run top
 * to bottom: identity block, full name, barcodes, cells with a stock summary, and owner. Each
 * section goes through DetailSection to get the same labelled heading. Empty cases use
 * EmptyStateField, and each cell is drawn by CellRow.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import store.denco.assembler.R
import store.denco.assembler.data.wms.SkuCells
import store.denco.assembler.data.wms.SkuLocationDetail
import store.denco.assembler.data.wms.SkuOut
import store.denco.assembler.data.wms.StockView
import store.denco.assembler.feature.wms.component.SkuIdentity
import store.denco.assembler.feature.wms.component.SkuIdentityDensity
import store.denco.assembler.feature.wms.stock.identityOf
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/**
 * Полная карточка SKU: номенклатура, все штрихкоды, ячейки с остатками и
 * резервом, владелец.
 */
@Composable
internal fun SkuDetailScreen(
    sku: SkuOut,
    stock: StockView?,
    cellStock: StockView?,
    cells: SkuCells?,
    ownerLabel: String?,
    /** Отсканированный штрихкод (может не быть в sku.barcodes). */
    scannedBarcode: String?,
    onClose: () -> Unit,
) {
    // The inner scaffold padding is applied before verticalScroll, so it stays fixed. The spaceMd
    // padding comes after it, so that padding scrolls with the content.
    ScreenScaffold(
        title = stringResource(R.string.scan_target_sku),
        onBack = onClose,
    ) { inner ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(inner)
                .verticalScroll(rememberScrollState())
                .padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
        ) {
            // Опознавательный блок SKU в полном виде.
            SkuIdentity(
                data = identityOf(
                    sku.skuCode, sku.name, sku.variantToken, sku.baseArticle,
                    scannedBarcode, sku.imageUrl,
                ),
                density = SkuIdentityDensity.Full,
            )

            // Полная номенклатура.
            DetailSection(stringResource(R.string.wms_sku_section_full_name)) {
                Text(sku.name, style = MaterialTheme.typography.titleMedium)
            }

            // Все штрихкоды: отсканированный + штрихкоды SKU, без повторов.
            DetailSection(stringResource(R.string.wms_sku_section_barcodes)) {
                // The scanned code is added first, and distinct keeps the first occurrence, so a
                // scanned code that is also among sku.barcodes leads the list and shows only once.
                // For example, scanned "A" with barcodes [B, A] gives [A, B].
                val codes = buildList {
                    scannedBarcode?.let { add(it) }
                    addAll(sku.barcodes.map { it.barcode })
                }.distinct()
                // The list is empty only when nothing was scanned and the SKU has no barcodes.
                if (codes.isEmpty()) {
                    EmptyStateField(
                        stringResource(R.string.wms_sku_empty_barcodes_title),
                        stringResource(R.string.wms_sku_empty_barcodes_hint),
                    )
                } else {
                    codes.forEach { code ->
                        Text(code, style = tnum(MaterialTheme.typography.bodyLarge))
                    }
                }
            }

            // Ячейки + остаток + резерв + владельцы.
            DetailSection(stringResource(R.string.wms_sku_section_cells)) {
                // Cell-level stock takes precedence over overall stock. When both are null, the
                // summary line is skipped, but the cell list below still renders.
                val summary = cellStock ?: stock
                if (summary != null) {
                    // The owner count is appended only when it is above one. With 0 or 1 owners
                    // the suffix is an empty string.
                    val owners = if (summary.owners > 1) {
                        stringResource(R.string.wms_sku_cells_owners_suffix, summary.owners)
                    } else ""
                    Text(
                        stringResource(R.string.wms_sku_cells_summary, summary.onHand, summary.atp) +
                            owners,
                        style = tnum(MaterialTheme.typography.titleMedium),
                    )
                }
                // A null cells value is treated as an empty list, so the branches below need no
                // null check on items.
                val items = cells?.items ?: emptyList()
                val error = cells?.error
                // The order of the branches decides what shows. Loaded items are drawn even if an
                // error or loading flag is also set, and an error wins over loading. A null cells
                // value counts as loading, so the empty-state hint appears only when cells exists,
                // is not loading, has no error and has no items.
                when {
                    items.isNotEmpty() -> items.forEach { detail -> CellRow(detail) }
                    error != null -> Text(
                        error,
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.error,
                    )
                    cells == null || cells.loading -> Text(
                        stringResource(R.string.wms_sku_cells_loading),
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    else -> EmptyStateField(
                        stringResource(R.string.wms_sku_empty_cells_title),
                        stringResource(R.string.wms_sku_empty_cells_hint),
                    )
                }
            }

            // Falls back to the "owner unset" string when ownerLabel is null.
            DetailSection(stringResource(R.string.wms_stock_word_client)) {
                Text(
                    ownerLabel ?: stringResource(R.string.wms_container_owner_unset),
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
    }
}

/**
 * Lays out one cell: the address takes all leftover width, and the quantity stays at its natural
 * width on the right.
 */
@Composable
private fun CellRow(detail: SkuLocationDetail) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
    ) {
        // With weight 1f, a long address wraps and then ellipsizes after two lines instead of
        // pushing the quantity off the row.
        Text(
            detail.address(LocalContext.current),
            style = MaterialTheme.typography.bodyLarge,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // The reserve suffix is added only for a positive allocated quantity. For example,
        // qtyOnHand 5 with qtyAllocated 0 shows "×5", while qtyAllocated 2 shows "×5" followed by
        // the formatted reserve suffix carrying 2.
        val reserve = if (detail.qtyAllocated > 0)
            stringResource(R.string.wms_sku_cell_reserve_suffix, detail.qtyAllocated)
        else ""
        Text(
            "×${detail.qtyOnHand}$reserve",
            style = tnum(MaterialTheme.typography.bodyLarge),
        )
    }
}

/**
 * Draws a muted label-style heading, with tight spacing, above whatever content the caller passes.
 */
@Composable
private fun DetailSection(title: String, content: @Composable () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs)) {
        Text(
            title,
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        content()
    }
}

/** Пустое поле: заголовок + короткое пояснение. */
@Composable
private fun EmptyStateField(title: String, hint: String) {
    // Both lines use the muted colour, and the title is set one size larger than the hint.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs)) {
        Text(
            title,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            hint,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
