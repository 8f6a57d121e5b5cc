/*
 * Draws one product line in a place's contents tree as a Compose column: a photo and a name at the
 * top, then size and a shortened barcode, then at most one progress element plus an optional pick
 * button. PlaceTreeProductRow is the entry point and chooses what goes below the name from
 * standalone, picked, and the row's demand, barcode and closedQty. A standalone card gets a
 * progress ring. A row under the root box that has a barcode and no picks yet gets a scan banner.
 * A product without a barcode gets a filled button that calls onClick. The private helpers only
 * read the PlaceRow and the picked count passed down to them and keep no state of their own.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle

import store.denco.assembler.R
import store.denco.assembler.feature.picking.component.PickPhotoSlot
import store.denco.assembler.feature.picking.component.SizeLine
import store.denco.assembler.ui.component.ActionButton
import store.denco.assembler.ui.component.ActionSpec
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.rcvPlateOk
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Count of trailing barcode characters kept after the ellipsis, so "4601234567890" shows as
 * "…567890".
 */
private const val BARCODE_TAIL = 6
private const val PRODUCT_NAME_MAX_LINES = 3
/**
 * Compose measures arc angles clockwise from three o'clock, so -90 makes the arc start at twelve
 * o'clock.
 */
private const val RING_START_ANGLE = -90f
private const val RING_FULL_SWEEP = 360f

/** Photo + meta + BIG scan-hint (в дереве — большим баннером в потоке карточки). */
@Composable
internal fun PlaceTreeProductRow(
    row: PlaceRow,
    cursor: Boolean,
    picked: Int,
    standalone: Boolean,
    onClick: () -> Unit,
) {
    // At a font scale of 1.3 or more, the photo switches to the dense size, which leaves more
    // width for the enlarged name and meta text.
    val dense = LocalConfiguration.current.fontScale >= 1.3f
    val photo = if (dense) Dimens.placeProductPhotoDense else Dimens.stockPhoto

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .cursorFrame(cursor)
            .padding(Dimens.spaceSm),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            verticalAlignment = Alignment.Top,
        ) {
            PickPhotoSlot(row.imageUrl, photo, WarehouseTokens.stockInk)
            // weight(1f) gives the text column whatever width the fixed-size photo leaves, so long
            // text wraps beside the photo.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxxs),
            ) {
                // Clip with a three-line cap cuts long names short without an ellipsis.
                Text(
                    text = row.productName,
                    overflow = TextOverflow.Clip,
                    maxLines = PRODUCT_NAME_MAX_LINES,
                    style = MaterialTheme.typography.titleMedium,
                    color = WarehouseTokens.stockInk,
                )
                PlaceProductMeta(row)
            }
        }
        // Отдельная карточка (не под root) — кольцо прогресса.
        if (standalone) PlaceStandaloneRing(row, picked)
        // Большой scan-hint — только под корневой коробкой.
        if (!standalone && row.demand != null && row.hasBarcode && row.closedQty == null && picked == 0) {
            // The banner disappears as soon as the first unit is picked or closedQty is set. It
            // shows the full required quantity, not the remainder.
            PlaceScanHintBanner(qty = row.demand.qtyRequired)
        }
        // This check ignores standalone, so a standalone card can show both the ring and this
        // button. The label switches from the "first" string to the "more" string once picked is
        // above zero, and both strings are formatted with 1.
        if (row.demand != null && !row.hasBarcode && row.closedQty == null) {
            ActionButton(
                ActionSpec(
                    if (picked > 0) stringResource(R.string.pick_place_no_barcode_more, 1)
                    else stringResource(R.string.pick_place_no_barcode_first, 1),
                    kind = ActionSpec.Kind.Filled,
                    onClick = onClick,
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.targetStep),
            )
        }
    }
}

@Composable
private fun PlaceProductMeta(row: PlaceRow) {
    // Blank strings count as null, so an empty size or barcode adds no element and no separator.
    val size = row.variantToken?.takeIf { it.isNotBlank() }
    val barcode = row.barcode?.takeIf { it.isNotBlank() }
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxxs),
    ) {
        if (size != null) {
            SizeLine(
                token = size,
                skuCode = row.skuCode,
                value = MaterialTheme.typography.bodyMedium.copy(
                    color = WarehouseTokens.stockInkSecondary,
                ),
                labelInk = WarehouseTokens.stockInkSecondary,
            )
        }
        if (barcode != null) {
            // The dot separator appears only when both size and barcode are present.
            if (size != null) {
                Text(
                    "·",
                    style = MaterialTheme.typography.bodyMedium,
                    color = WarehouseTokens.stockInkTertiaryLarge,
                )
            }
            Icon(
                Icons.Filled.QrCode2,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconSmall),
                tint = WarehouseTokens.stockInkSecondary,
            )
            // takeLast returns the whole string when it has six characters or fewer, so a short
            // barcode appears in full after the ellipsis.
            Text(
                text = "…${barcode.takeLast(BARCODE_TAIL)}",
                overflow = TextOverflow.Clip,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W600),
                color = WarehouseTokens.stockInk,
            )
        }
    }
}

@Composable
private fun PlaceScanHintBanner(qty: Int) {
    val text = buildAnnotatedString {
        // Prefix and suffix are trimmed and joined with single spaces, so whitespace stored in the
        // resources cannot double up around the bold quantity.
        append(stringResource(R.string.pick_place_scan_hint_prefix).trim())
        append(" ")
        withStyle(SpanStyle(fontWeight = FontWeight.W700)) {
            append(stringResource(R.string.remove_skip_qty, qty))
        }
        append(" ")
        append(stringResource(R.string.pick_place_scan_hint_suffix).trim())
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.placeScanHintSlot)
            .clip(RoundedCornerShape(Dimens.placeScanHintRadius))
            .background(WarehouseTokens.stockAccentSubtle)
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceSm),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Filled.QrCodeScanner,
            contentDescription = null,
            modifier = Modifier.size(Dimens.iconInline),
            tint = WarehouseTokens.stockAccent,
        )
        Text(
            text = text,
            style = MaterialTheme.typography.titleMedium,
            color = WarehouseTokens.stockInk,
        )
    }
}

@Composable
private fun PlaceStandaloneRing(row: PlaceRow, picked: Int) {
    // Without a demand there is no quantity to measure, so nothing is drawn.
    val demand = row.demand ?: return
    // Clamped at zero, so picking 7 of 5 shows 0 in the centre.
    val remaining = (demand.qtyRequired - picked).coerceAtLeast(0)
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Кольцо прогресса с остатком к взятию в центре.
        Box(
            modifier = Modifier
                .size(Dimens.placeRing)
                .drawBehind {
                    // The full track circle is drawn first, so the progress arc is painted on top
                    // of it.
                    drawCircle(
                        color = WarehouseTokens.stockBorder,
                        style = Stroke(width = Dimens.placeRingStroke.toPx()),
                    )
                    // The sweep is the picked fraction of 360 degrees, so 3 of 4 gives 270. The
                    // divisor is raised to at least 1, so a zero requirement does not divide by
                    // zero.
                    drawArc(
                        color = rcvPlateOk,
                        startAngle = RING_START_ANGLE,
                        sweepAngle = RING_FULL_SWEEP * (picked.toFloat() / demand.qtyRequired.coerceAtLeast(1)),
                        useCenter = false,
                        style = Stroke(width = Dimens.placeRingStroke.toPx()),
                    )
                },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "$remaining",
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.W700),
                color = WarehouseTokens.stockInk,
            )
        }
        // The ring's centre shows what is left to take, while this label shows the total required.
        Text(
            text = stringResource(R.string.pcard_near_take, demand.qtyRequired),
            style = MaterialTheme.typography.titleMedium,
            color = WarehouseTokens.stockInk,
        )
    }
}
