/*
 * Builds the place screen's nearby-shelf list, summary rows and finished-point blocks, and derives
 * each tree node's status from UiState. placeNearbyItems adds a caption and one PlaceSummaryRow
 * per nearby shelf to a lazy list; tapping a shelf wraps it in a location PlaceNodeDto and hands
 * it to onOpenChild. PlaceDoneNextBlock and PlaceDoneCollapsedRow draw the two looks of a finished
 * point. The closing predicates look up each product's row with state.rowOf under a "tree:<node
 * id>:<skuId>:<ownerTenantId>" key, so they only see rows stored under that exact format.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceNearbyRowDto
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Adds nothing when nearby is null or has no places; otherwise it adds one caption item followed
 * by one item per shelf, in list order.
 */
internal fun LazyListScope.placeNearbyItems(state: UiState, onOpenChild: (PlaceNodeDto) -> Unit) {
    // takeIf turns an empty places list into null, so the caption never appears without shelves
    // under it.
    state.nearby?.takeIf { it.places.isNotEmpty() }?.let { shelves ->
        item(key = "tree_nearby_caption") {
            // The caption text takes the rack code as its format argument.
            PlaceBlockHeader(
                text = stringResource(R.string.pick_place_nearby_caption, shelves.rackCode),
                isHeading = false,
            )
        }
        // Each item key is built from locationId, and lazy list keys must be unique, so
        // locationIds must not repeat within places.
        shelves.places.forEach { shelf ->
            item(key = "tree_nearby_${shelf.locationId}") {
                // The tapped shelf is turned into a node of kind "location" from its id and code,
                // so the caller can open it like any other child node.
                PlaceNearbyRow(shelf, onClick = {
                    onOpenChild(PlaceNodeDto(kind = "location", id = shelf.locationId, code = shelf.locationCode))
                })
            }
        }
    }
}

@Composable
private fun PlaceNearbyRow(dto: PlaceNearbyRowDto, onClick: () -> Unit) {
    // The kicker shows the "here" label when the shelf is flagged here and the generic cell label
    // otherwise; a null locationCode gives an empty title.
    PlaceSummaryRow(
        kicker = stringResource(if (dto.here) R.string.pick_place_nearby_here else R.string.stk_kind_cell),
        title = dto.locationCode.orEmpty(),
        orders = dto.orders,
        qty = dto.qty,
        onClick = onClick,
    )
}

/**
 * Обзорная строка места: подпись, код места, число заказов и штук.
 */
@Composable
internal fun PlaceSummaryRow(
    kicker: String,
    title: String,
    orders: Int,
    qty: Int,
    onClick: () -> Unit,
) {
    // The whole row is one click target, and heightIn keeps a minimum row height even when the
    // text is short.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.placeLocationRow)
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A rounded tile behind the grid icon marks the row as a storage place.
        Box(
            Modifier
                .size(Dimens.placeLocationIcon)
                .clip(RoundedCornerShape(Dimens.placeNodeIconRadius))
                .background(WarehouseTokens.stockAccentSubtle),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Outlined.GridView,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconInline),
                tint = WarehouseTokens.stockAccent,
            )
        }
        // weight(1f) gives the title column all the leftover width, so the counts and chevron keep
        // their natural size and a long code is clipped to one line.
        Column(Modifier.weight(1f)) {
            Text(text = kicker, style = MaterialTheme.typography.labelMedium, color = WarehouseTokens.stockInkSecondary)
            Text(
                text = title,
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.W700).tnum(),
                color = WarehouseTokens.stockInk,
                overflow = TextOverflow.Clip,
                maxLines = 1,
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            // orders is passed twice: once to choose the plural form and once as the number shown
            // in the text.
            Text(
                text = pluralStringResource(R.plurals.pick_place_summary_orders, orders, orders),
                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.W700),
                color = WarehouseTokens.stockInk,
                maxLines = 1,
            )
            // The piece count is formatted through a shared quantity string.
            Text(
                text = stringResource(R.string.remove_skip_qty, qty),
                style = MaterialTheme.typography.bodySmall,
                color = WarehouseTokens.stockInkSecondary,
                maxLines = 1,
            )
        }
        // The chevron only hints that the row opens; it has no content description.
        Icon(
            Icons.Filled.ChevronRight,
            contentDescription = null,
            tint = WarehouseTokens.stockInkTertiaryLarge,
        )
    }
}

/** Блок выполненной точки: иконка сканера и подсказка сканировать следующее место. */
@Composable
internal fun PlaceDoneNextBlock() {
    // Takes no parameters, so it always shows the same icon, title and hint, centred.
    Column(
        Modifier.fillMaxWidth().padding(vertical = Dimens.spaceSm),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            Icons.Filled.QrCodeScanner,
            contentDescription = null,
            modifier = Modifier.size(Dimens.placeDoneIcon),
            tint = WarehouseTokens.stockAccent,
        )
        Text(
            stringResource(R.string.pick_place_scan_next),
            modifier = Modifier.padding(top = Dimens.spaceXs),
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.W700),
            color = WarehouseTokens.stockInk,
            textAlign = TextAlign.Center,
        )
        Text(
            stringResource(R.string.pick_place_scan_place_hint),
            modifier = Modifier.padding(top = Dimens.spaceXxs),
            style = MaterialTheme.typography.bodyMedium,
            color = WarehouseTokens.stockInkSecondary,
            textAlign = TextAlign.Center,
        )
    }
}

/** Схлопнутое резюме закрытой точки с ✓ и «▾». */
@Composable
internal fun PlaceDoneCollapsedRow(qty: Int, onClick: () -> Unit) {
    // SpaceBetween puts the check and summary at the start and the arrow at the end; the surface
    // background is applied before clickable, so the press feedback draws over it.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.placeCollapsedRow)
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Filled.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconInline),
                tint = WarehouseTokens.stockSuccessInk,
            )
            // qty is the count already taken at this point, inserted into the collapsed summary
            // text.
            Text(
                stringResource(R.string.pick_place_taken_here_collapsed, qty),
                style = MaterialTheme.typography.bodyLarge,
                color = WarehouseTokens.stockInkSecondary,
            )
        }
        Icon(
            Icons.Filled.KeyboardArrowDown,
            contentDescription = null,
            tint = WarehouseTokens.stockInkTertiaryLarge,
        )
    }
}

// ── вычисляемые предикаты состояния узла ───

/** Все продукты узла закрыты. Пустой узел — не «закрыт». */
internal fun PlaceNodeDto.isFullyClosed(state: UiState): Boolean {
    // An empty product list returns false here, because all() would be vacuously true and mark an
    // empty node as closed.
    if (products.isEmpty()) return false
    // A product counts as closed only when its row exists and isAttempted; a missing row keeps the
    // node open. For node id 7, skuId 12 and owner 3, the key is "tree:7:12:3".
    return products.all { p ->
        val row = state.rowOf("tree:$id:${p.skuId}:${p.ownerTenantId}")
        row != null && row.isAttempted
    }
}

/** Узел закрыт, и есть хотя бы одна строка, закрытая недобором. */
internal fun PlaceNodeDto.isShortfall(state: UiState): Boolean =
    isFullyClosed(state) && products.any { p ->
        state.rowOf("tree:$id:${p.skuId}:${p.ownerTenantId}")?.isShortfall == true
    }

/** Хотя бы одна строка узла стоит в офлайн-очереди. */
internal fun PlaceNodeDto.isQueuedOffline(state: UiState): Boolean =
    products.any { p -> state.rowOf("tree:$id:${p.skuId}:${p.ownerTenantId}")?.queuedOffline == true }

/** Сколько штук недобрано по закрытым строкам узла; без потребности недобор считается нулевым. */
internal fun PlaceNodeDto.shortfallQty(state: UiState): Int =
    products.sumOf { p ->
        val row = state.rowOf("tree:$id:${p.skuId}:${p.ownerTenantId}")
        // A product with no row or no closedQty adds 0. Otherwise it adds the requirement minus
        // closedQty, floored at 0: required 10 and closed 7 gives 3, while closed 12 gives 0. With
        // no demand, the requirement is taken as closedQty, so the shortfall is 0.
        val closed = row?.closedQty ?: return@sumOf 0
        ((row.demand?.qtyRequired ?: closed) - closed).coerceAtLeast(0)
    }
