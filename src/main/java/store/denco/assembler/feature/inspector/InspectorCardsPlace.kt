/*
 * Builds the inspector's result screens as keyed lazy-list items, one card per kind of scan
 * lookup: a place, a handling unit, a marking code, an order, or a list of candidates. The place
 * and handling-unit cards share the same steps: they call matchedVia and placeItems, then end with
 * a remove button. The marking-code card reuses skuCard when the code resolves to a SKU. Tapped
 * rows send a code back through actions.onCode, and remove buttons call onOpenRemove. Item keys
 * are fixed strings, so each card expects to be the only one appended to its list.
 */
package store.denco.assembler.feature.inspector

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.unit.Dp
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceContentItemDto
import store.denco.assembler.data.net.dto.ScanCandidateDto
import store.denco.assembler.data.net.dto.ScanLookupDto
import store.denco.assembler.data.net.dto.ScanOrderLineDto
import store.denco.assembler.ui.component.ActionButton
import store.denco.assembler.ui.component.ActionSpec
import store.denco.assembler.ui.component.DencoListRow
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.PickInk
import store.denco.assembler.ui.theme.tnum

/* ── PLACE (container / handling unit) ─────────────────────────── */

internal fun LazyListScope.placeCard(dto: ScanLookupDto, actions: InspectorCardActions) {
    val place = dto.place
    // The title falls back from the place's location code to the node code and then to the raw
    // barcode, so a lookup without a place still shows what was scanned.
    item(key = "place-code") {
        Text(
            text = place?.locationCode ?: dto.nodeCode ?: dto.barcode,
            style = tnum(MaterialTheme.typography.titleLarge),
            maxLines = 1,
            modifier = Modifier.testTag("inspector.identity"),
        )
    }
    // The null check on place?.warehouseName also smart-casts place, which lets the next line read
    // it without a safe call.
    if (place?.warehouseName != null) {
        item(key = "place-wh") { Secondary(place.warehouseName) }
    }
    // Shows how the code was matched, unless it was a direct hit.
    matchedVia(dto)
    // placeItems returns at once when dto.place is null, so a lookup without a place gets no
    // contents block but still gets the remove button below.
    placeItems(dto, actions)
    // With no place, both arguments passed to onOpenRemove are null.
    item(key = "place-remove") {
        ActionButton(
            ActionSpec(
                label = stringResource(R.string.stock_remove_title),
                kind = ActionSpec.Kind.Outlined,
                onClick = { actions.onOpenRemove(place?.locationId, place?.locationCode) },
            ),
            Modifier.fillMaxWidth().padding(top = Dimens.spaceXs),
        )
    }
}

internal fun LazyListScope.huCard(dto: ScanLookupDto, actions: InspectorCardActions) {
    val place = dto.place
    // The handling-unit title falls back from handlingUnitCode to externalCode and then to the
    // barcode.
    item(key = "hu-code") {
        Text(
            text = place?.handlingUnitCode ?: dto.externalCode ?: dto.barcode,
            style = tnum(MaterialTheme.typography.titleLarge),
            maxLines = 1,
            modifier = Modifier.testTag("inspector.identity"),
        )
    }
    item(key = "hu-at") {
        val at = place?.locationCode
        // A unit with no location code gets a note in the partial colour instead of an "at" line.
        if (at != null) {
            Secondary(stringResource(R.string.inspector_hu_at, at))
        } else {
            Text(
                text = stringResource(R.string.inspector_hu_no_place),
                style = MaterialTheme.typography.bodyMedium,
                color = PickInk.partial,
            )
        }
    }
    matchedVia(dto)
    placeItems(dto, actions)
    // Unlike placeCard, this passes the handling-unit code rather than the location code as the
    // second argument.
    item(key = "hu-remove") {
        ActionButton(
            ActionSpec(
                label = stringResource(R.string.stock_remove_title),
                kind = ActionSpec.Kind.Outlined,
                onClick = { actions.onOpenRemove(place?.locationId, place?.handlingUnitCode) },
            ),
            Modifier.fillMaxWidth().padding(top = Dimens.spaceXs),
        )
    }
}

/**
 * Contents of a place: an empty note, or a header, one row per line and a warning
 * when the server sent only part of the lines.
 */
internal fun LazyListScope.placeItems(dto: ScanLookupDto, actions: InspectorCardActions) {
    val place = dto.place ?: return
    // An empty list shows only the note and returns, so "place-empty" never appears together with
    // the header or the truncation warning.
    if (place.items.isEmpty()) {
        item(key = "place-empty") {
            Secondary(stringResource(R.string.inspector_empty_place))
        }
        return
    }
    item(key = "place-h") {
        // The header counts totalLines from the lookup, not items.size, so it can be larger than
        // the number of rows shown.
        BlockHeader(stringResource(R.string.inspector_place_lines, place.totalLines))
    }
    // Rows are keyed by inventoryItemId, so each line must carry a distinct id; the lazy list
    // rejects duplicate keys.
    items(
        place.items,
        key = { it.inventoryItemId },
    ) { line -> PlaceItemRow(line, actions) }
    // The warning takes the shown count and then the total; for example, 50 items of 120 lines
    // gives the arguments 50 and 120.
    if (place.truncated) {
        item(key = "place-truncated") {
            Warn(stringResource(R.string.inspector_shown_of, place.items.size, place.totalLines))
        }
    }
}

/**
 * Lays out one place line: the variant token, or the SKU code if there is none, sits opposite the
 * on-hand quantity, with the product name below and then either the demand's order number or the
 * owner name. Lines with a demand use the taller row height and the done colour.
 */
@Composable
private fun PlaceItemRow(dto: PlaceContentItemDto, actions: InspectorCardActions) {
    // Tapping a row passes its SKU code on.
    DencoListRow(
        onClick = { actions.onCode(dto.skuCode) },
        minHeight = if (dto.demand != null) Dimens.rowDemandMinHeight else Dimens.rowPlainMinHeight,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // The weight with fill = false lets a long token shrink so the quantity keeps its
            // room, without stretching a short token.
            Text(
                text = dto.variantToken ?: dto.skuCode,
                style = tnum(MaterialTheme.typography.titleMedium),
                maxLines = 1,
                modifier = Modifier.weight(1f, fill = false),
            )
            Text(
                text = dto.qtyOnHand.toString(),
                style = tnum(MaterialTheme.typography.titleMedium),
                maxLines = 1,
            )
        }
        // Names are cut at two lines without an ellipsis.
        Text(
            text = dto.productName,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Clip,
        )
        Text(
            text = dto.demand?.orderNumber ?: dto.ownerName,
            style = MaterialTheme.typography.bodyMedium,
            color = if (dto.demand != null) PickInk.done else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/* ── CRPT ──────────────────────────────────────────────────────── */

/**
 * Marking code result: GTIN, serial, and the shared [skuCard] section when the code
 * resolves to a SKU.
 */
internal fun LazyListScope.crptCard(
    dto: ScanLookupDto,
    state: InspectorUiState,
    width: Dp,
    actions: InspectorCardActions,
) {
    // When crpt is null the GTIN row shows an empty value and the serial block is skipped.
    val crpt = dto.crpt
    item(key = "gtin") {
        FactRow(
            label = stringResource(R.string.inspector_crpt_gtin),
            value = crpt?.gtin.orEmpty(),
            modifier = Modifier.testTag("inspector.identity"),
        )
    }
    if (crpt?.serial != null) {
        item(key = "serial") {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = stringResource(R.string.inspector_crpt_serial),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    text = crpt.serial,
                    style = tnum(MaterialTheme.typography.titleMedium),
                )
            }
        }
    }
    // With no skuId only a warning follows the identity rows; otherwise a product note and the
    // full skuCard sections follow. In both cases the link text comes last.
    if (dto.skuId == null) {
        item(key = "crpt-no-sku") {
            Warn(stringResource(R.string.inspector_crpt_no_sku))
        }
    } else {
        item(key = "crpt-is-product") {
            Text(
                text = stringResource(R.string.inspector_crpt_is_product),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // skuCard takes the width as the raw float from Dp.value.
        skuCard(dto, state, width.value, actions)
    }
    item(key = "crpt-link") {
        Text(
            text = stringResource(R.string.inspector_crpt_link),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/* ── ORDER ─────────────────────────────────────────────────────── */

internal fun LazyListScope.orderCard(dto: ScanLookupDto, actions: InspectorCardActions) {
    // A lookup without an order adds nothing at all to the list.
    val order = dto.order ?: return
    item(key = "order-id") {
        Text(
            text = order.externalId,
            style = tnum(MaterialTheme.typography.titleLarge),
            maxLines = 1,
            modifier = Modifier.testTag("inspector.identity"),
        )
    }
    item(key = "order-status") {
        Text(
            text = orderStatusLabel(order.status),
            style = MaterialTheme.typography.titleMedium,
            maxLines = 1,
        )
    }
    if (order.needsPacking) {
        item(key = "order-packing") {
            PillText(stringResource(R.string.inspector_packing_needed), PillKind.Partial)
        }
    }
    item(key = "order-lines-h") {
        // The count in this header is the number of lines received.
        BlockHeader(stringResource(R.string.inspector_order_lines, order.lines.size))
    }
    items(
        order.lines,
        key = { it.lineId },
    ) { ln -> OrderLineRow(ln, actions) }
    // The first argument is the order-level qtyMissing and the second counts the lines short of
    // stock; for example, a qtyMissing of 3 and lines missing 2, 0 and 1 give 3 and 2.
    if (order.qtyMissing > 0) {
        item(key = "order-missing") {
            BlockHeader(
                stringResource(
                    R.string.inspector_order_missing,
                    order.qtyMissing,
                    order.lines.count { it.qtyMissing > 0 },
                ),
            )
        }
    }
}

/**
 * Shows one order line: the SKU code opposite a picked-of-ordered counter, with the product name
 * below, cut at two lines.
 */
@Composable
private fun OrderLineRow(dto: ScanOrderLineDto, actions: InspectorCardActions) {
    // Tapping a line passes its SKU code on.
    DencoListRow(onClick = { actions.onCode(dto.skuCode) }) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = dto.skuCode,
                style = tnum(MaterialTheme.typography.titleMedium),
                maxLines = 1,
                modifier = Modifier.weight(1f, fill = false),
            )
            // The counter turns to the done colour only when qtyMissing is exactly 0; any other
            // value keeps the normal colour.
            Text(
                text = stringResource(R.string.cz_mark_counter, dto.qtyPicked, dto.qtyOrdered),
                style = tnum(MaterialTheme.typography.titleLarge),
                maxLines = 1,
                color = if (dto.qtyMissing == 0) PickInk.done else MaterialTheme.colorScheme.onSurface,
            )
        }
        Text(
            text = dto.productName,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Clip,
        )
    }
}

/* ── CANDIDATES ────────────────────────────────────────────────── */

internal fun LazyListScope.candidatesList(dto: ScanLookupDto, actions: InspectorCardActions) {
    // The key falls back from id to code, so two candidates with no id and the same code would
    // clash.
    items(
        dto.candidates,
        key = { it.id ?: it.code },
    ) { c -> CandidateRow(c, actions) }
    val shown = dto.candidates.size
    // The warning shows only when the server reports more candidates than it sent; for example, 20
    // shown of 35 gives the arguments 20 and 35.
    if (dto.candidatesTotal > shown) {
        item(key = "cand-truncated") {
            Warn(stringResource(R.string.inspector_choice_truncated, shown, dto.candidatesTotal))
        }
    }
}

@Composable
private fun CandidateRow(candidate: ScanCandidateDto, actions: InspectorCardActions) {
    // A tapped candidate sends its code back through onCode, the same path that SKU rows use.
    DencoListRow(
        modifier = Modifier.testTag("inspector.candidate"),
        onClick = { actions.onCode(candidate.code) },
    ) {
        Text(
            text = candidate.code,
            style = tnum(MaterialTheme.typography.headlineSmall),
            maxLines = 1,
        )
        Text(
            text = candidate.label,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Clip,
        )
    }
}

/**
 * Appends a note naming the match route unless matchedVia is null or "direct". The fixed "matched"
 * key means the note can be added only once per list.
 */
internal fun LazyListScope.matchedVia(dto: ScanLookupDto) {
    val via = dto.matchedVia
    if (via == null || via == "direct") return
    item(key = "matched") {
        Secondary(stringResource(R.string.inspector_matched_via, via))
    }
}

/** Readable label for an order status; an unknown status is shown as is. */
@Composable
private fun orderStatusLabel(status: String): String = when (status) {
    "NEW" -> stringResource(R.string.inspector_order_status_new)
    "PENDING" -> stringResource(R.string.inspector_order_status_pending)
    "ALLOCATED" -> stringResource(R.string.inspector_order_status_allocated)
    "PICKING" -> stringResource(R.string.orders_status_assembling)
    "PICKED" -> stringResource(R.string.step_assembled)
    "PACKING" -> stringResource(R.string.inspector_order_status_packing)
    "PACKED" -> stringResource(R.string.inspector_order_status_packed)
    "SHIPPED" -> stringResource(R.string.wms_container_lifecycle_shipped)
    "CANCELLED" -> stringResource(R.string.shell_order_canceled_badge)
    else -> status
}
