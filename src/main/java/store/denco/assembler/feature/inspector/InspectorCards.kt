package store.denco.assembler.feature.inspector

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.ScanCellDto
import store.denco.assembler.data.net.dto.ScanLookupDto
import store.denco.assembler.ui.component.DencoAsyncImage
import store.denco.assembler.ui.component.DencoListRow
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.PickInk
import store.denco.assembler.ui.theme.tnum

// Font sizes (sp) used by the width estimates.
private const val SP_BODY_MEDIUM = 16f
private const val SP_HEADLINE_SMALL = 24f
private const val SP_TITLE_MEDIUM = 19f

/**
 * One response's entity as a card, chosen by the inspector's kind.
 */
@Composable
fun InspectorCard(
    state: InspectorUiState,
    actions: InspectorCardActions,
    modifier: Modifier = Modifier,
) {
    val dto = state.lookupOrEmpty

    BoxWithConstraints(modifier.testTag("inspector.card")) {
        // LazyColumn applies contentPadding on both sides, so twice spaceMd is taken off to get
        // the width the text actually gets. For example, a 360 dp box with spaceMd of 16 leaves
        // 328.
        val contentWidth = maxWidth - Dimens.spaceMd * 2
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        ) {
            when (state.kind) {
                InspectorKind.Sku -> skuCard(dto, state, contentWidth.value, actions)
                InspectorKind.Location, InspectorKind.Node -> placeCard(dto, actions)
                InspectorKind.HandlingUnit, InspectorKind.SupplierBox -> huCard(dto, actions)
                InspectorKind.Crpt -> crptCard(dto, state, contentWidth, actions)
                InspectorKind.Order -> orderCard(dto, actions)
                InspectorKind.Ambiguous -> candidatesList(dto, actions)
                // No items are added, so the card stays empty.
                InspectorKind.Unknown -> Unit
            }
        }
    }
}

/** Article, owner, name, stock, reserve, photo, cells, order demand and detail. */
fun LazyListScope.skuCard(
    dto: ScanLookupDto,
    state: InspectorUiState,
    cardWidth: Float,
    actions: InspectorCardActions,
) {
    // The tail shares the row with the base article, so it is subtracted from the width
    // the article gets.
    val tail = dto.variantToken.orEmpty()
    // With neither a base article nor a SKU code, the head is empty and IdentityRow leaves it out.
    val articleText = dto.baseArticle ?: dto.skuCode ?: ""
    // The article only gets the width the tail leaves. For example, a 3-glyph tail costs 3 * 24 *
    // 0.458 ≈ 33, so 328 leaves about 295 for the head at title size.
    val (article, articleRest) = fitWords(articleText, headCapacity(width = cardWidth, tailLength = tail.length))
    // The capacity is doubled because the name Text allows up to two lines. What does not fit goes
    // to nameRest for the disclosure at the end.
    val (name, nameRest) = fitWords(dto.productName.orEmpty(), capacityChars(cardWidth, SP_BODY_MEDIUM) * 2)

    // Identity: the base is muted, the variant tail is larger and emphasized.
    // Only the muted base yields when space runs out.
    item(key = "identity") { IdentityRow(article, tail) }

    // The first owner is named; further owners are shown as a count.
    item(key = "owner") {
        // With three owners, the first is named and the string gets 2 for the others. With no
        // owners, nothing is drawn.
        val owner = when {
            dto.owners.isEmpty() -> null
            dto.owners.size == 1 -> dto.owners.first().ownerName
            else -> stringResource(
                R.string.inspector_owner_more,
                dto.owners.first().ownerName,
                dto.owners.size - 1,
            )
        }
        if (owner != null) {
            Text(
                text = owner,
                modifier = Modifier.testTag("inspector.owner"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
    // A long name is clipped, not elided; its overflow is disclosed further down.
    item(key = "name") {
        Text(
            text = name,
            modifier = Modifier.testTag("inspector.name"),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 2,
            overflow = TextOverflow.Clip,
        )
    }
    // Stock here, in the first warehouse and in total, side by side.
    item(key = "counts") {
        val here = dto.stock?.here
        // Only the first warehouse entry is shown, and nothing appears when the list is empty.
        val byDenco = dto.stock?.byWarehouse?.firstOrNull()
        Row(
            modifier = Modifier.testTag("inspector.counts"),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
            verticalAlignment = Alignment.Top,
        ) {
            if (here != null) {
                FactRow(
                    label = stringResource(R.string.inspector_label_here),
                    value = here.toString(),
                )
            }
            if (byDenco != null) {
                FactRow(
                    label = stringResource(R.string.inspector_label_warehouse),
                    value = byDenco.qtyOnHand.toString(),
                )
            }
            // The total is always shown. A missing stock block reads as 0, not as unknown.
            FactRow(
                label = stringResource(R.string.inspector_label_total),
                value = (dto.stock?.total ?: 0).toString(),
            )
        }
    }
    // The warning appears only when the flag is true. Both null stock and false show nothing.
    if (dto.stock?.totalTruncated == true) {
        item(key = "counts-truncated") {
            Text(
                text = stringResource(R.string.inspector_stock_truncated),
                color = PickInk.offShelf,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
    dto.reserve?.let { reserve ->
        item(key = "reserve") { ReserveBlock(reserve, endpointHere = state.availableNow) }
    }
    dto.imageUrl?.let { url -> item(key = "photo") { DencoAsyncImage(url = url) } }

    // The cells that hold this item.
    if (dto.cells.isNotEmpty()) {
        item(key = "cells-h") {
            // The larger of the two values is used, so the header never counts fewer cells than
            // the rows listed. For example, a total of 0 with 4 rows still reads 4.
            BlockHeader(
                text = stringResource(
                    R.string.inspector_cells_title,
                    maxOf(dto.cellsTotal, dto.cells.size),
                ),
                modifier = Modifier.testTag("inspector.cells"),
            )
        }
        // LazyColumn keys must be unique across the whole list. A repeated locationId, or one
        // equal to a fixed key such as "identity", throws at layout.
        items(dto.cells, key = { it.locationId }) { cell -> CellRow(cell, actions) }
        if (dto.cellsTruncated) {
            item(key = "cells-truncated") {
                Warn(
                    text = stringResource(R.string.inspector_shown_of, dto.cells.size, dto.cellsTotal),
                )
            }
        }
    }

    // Order demand for this item, or a note that there is none.
    if (dto.demand.isEmpty()) {
        item(key = "demand-none") {
            Text(
                text = stringResource(R.string.inspector_demand_none),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    } else {
        item(key = "demand-h") {
            BlockHeader(
                text = stringResource(R.string.inspector_demand_title, dto.demandOrders, dto.qtyRequired),
                modifier = Modifier.testTag("inspector.demand"),
            )
        }
        // The same uniqueness rule applies to lineId. Two demand lines with one id fail the whole
        // list.
        items(dto.demand, key = { it.lineId }) { line ->
            DencoListRow(minHeight = Dimens.rowPlainMinHeight) {
                Text(text = line.orderNumber, style = MaterialTheme.typography.titleMedium.tnum())
                Text(
                    // A merged line shows its line count instead of a quantity.
                    text = if (line.demandLines > 1) {
                        stringResource(R.string.inspector_demand_lines, line.demandLines)
                    } else {
                        line.qtyRequired.toString()
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium.tnum(),
                )
            }
        }
        if (dto.demandPicked > 0) {
            item(key = "demand-picked") {
                Text(
                    text = stringResource(R.string.inspector_demand_picked, dto.demandPicked),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium.tnum(),
                )
            }
        }
    }

    // The server's shortfall hint, shown as is.
    dto.shortfallHint?.let { hint ->
        item(key = "shortfall") {
            Text(
                text = hint,
                color = PickInk.offShelf,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }

    // The truncations ride last: they describe displayed text, not the item.
    item(key = "full-name") {
        TruncationDisclosure(
            title = stringResource(R.string.inspector_full_name),
            full = nameRest,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    item(key = "full-article") {
        TruncationDisclosure(
            title = stringResource(R.string.inspector_full_article),
            full = articleRest?.let { dto.skuCode ?: it },
            style = MaterialTheme.typography.titleMedium,
        )
    }

    // Opens the SKU detail for the scanned barcode.
    if (dto.skuId != null) {
        item(key = "detail") {
            // The row only appears when skuId is set, but navigation is keyed by the scanned
            // barcode.
            DencoListRow(onClick = { actions.onOpenSkuDetail(dto.barcode) }) {
                NavigationChevron()
            }
        }
    }
}

/**
 * The article row: a muted base then the emphasized variant, baseline-aligned.
 */
@Composable
private fun IdentityRow(head: String, tail: String) {
    // Row measures the unweighted tail first, so the weighted head only gets the width that is
    // left. fill = false lets a short head stay narrower than that.
    Row(
        modifier = Modifier.fillMaxWidth().testTag("inspector.identity"),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
    ) {
        if (head.isNotBlank()) {
            // The base yields first when the tail must survive.
            Text(
                text = head,
                modifier = Modifier.weight(1f, fill = false).alignByBaseline(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Clip,
            )
        }
        if (tail.isNotBlank()) {
            Text(
                text = tail,
                modifier = Modifier.alignByBaseline(),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.headlineSmall,
                maxLines = 1,
            )
        }
    }
}

/** How many of the article's leading glyphs fit beside the variant tail. */
private fun headCapacity(width: Float, tailLength: Int): Int {
    // A tail glyph is estimated at the headline size times an average glyph-width ratio.
    val tailWidth = tailLength * SP_HEADLINE_SMALL * 0.458f
    // No floor is applied here. A tail wider than the card passes a negative width on as is.
    return capacityChars(width - tailWidth, SP_TITLE_MEDIUM)
}

/** One cell: where the item sits and how much of it. */
@Composable
private fun CellRow(dto: ScanCellDto, actions: InspectorCardActions) {
    // A tap hands the cell's location code back as a new code to look up.
    DencoListRow(onClick = { actions.onCode(dto.locationCode) }) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = dto.locationCode,
                style = MaterialTheme.typography.titleLarge.tnum(),
                maxLines = 1,
            )
            Text(
                text = dto.qtyOnHand.toString(),
                style = MaterialTheme.typography.titleLarge.tnum(),
                maxLines = 1,
            )
        }
        // The reserved part of the cell is disclosed, not subtracted.
        if (dto.qtyAllocated > 0) {
            Text(
                text = stringResource(R.string.inspector_cell_reserved, dto.qtyAllocated),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium.tnum(),
            )
        }
        // A cell that was recently emptied is flagged as a warning.
        if (dto.recentlyEmpty) {
            Text(
                text = stringResource(R.string.inspector_cell_recently_empty),
                color = PickInk.offShelf,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
