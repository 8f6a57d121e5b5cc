/*
 * Draws two Compose pieces of a place-box command plate: a product row and a step pill below it.
 * CommandRow3 shows an optional product photo beside a styled text line that productMetaAnnotated
 * builds from the same PlaceRow. CommandStepPill picks its message in a fixed order: a
 * caller-supplied warning first, then a scan prompt, then the quantity still to place. The alpha
 * and barcode-length constants at the top are shared by both pieces.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

import kotlin.ranges.coerceAtLeast
import kotlin.text.takeLast

import store.denco.assembler.R
import store.denco.assembler.feature.picking.component.PickPhotoSlot
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.rcvPlateTileQueued

private const val ALPHA_07: Float = 0.07f
/**
 * Alpha for the product text in CommandRow3, so it reads slightly dimmer than full white.
 */
private const val ALPHA_84: Float = 0.84f
private const val ALPHA_WARN_BG: Float = 0.16f
/**
 * Count of trailing barcode characters shown; "4600123456789" is rendered as "…456789".
 */
private const val BARCODE_TAIL_LEN: Int = 6

@Composable
internal fun CommandRow3(row: PlaceRow?, dense: Boolean) {
    // A null row returns before emitting anything, so the caller's layout gets no row at all.
    val v = row ?: return
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
    ) {
        // Dense mode drops the photo here and the barcode tail in productMetaAnnotated, leaving a
        // shorter text line.
        if (!dense) {
            PickPhotoSlot(
                url = v.imageUrl,
                size = Dimens.placeNodeIcon,
                ink = Color.White,
            )
        }
        // weight(1f) gives the text whatever width the photo leaves; longer text is cut at two
        // lines without an ellipsis.
        Text(
            text = productMetaAnnotated(v, dense),
            modifier = Modifier.weight(1f),
            color = Color.White.copy(alpha = ALPHA_84),
            overflow = TextOverflow.Clip,
            maxLines = 2,
            style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
        )
    }
}

// Product name, then the variant token and (unless dense) the barcode tail, each highlighted.
private fun productMetaAnnotated(row: PlaceRow, dense: Boolean): AnnotatedString {
    val variant = row.variantToken
    val bc = row.barcode
    return buildAnnotatedString {
        append(row.productName)
        // A null or blank variant is skipped together with its separator, so no dangling " · "
        // appears.
        if (!variant.isNullOrBlank()) {
            append(" · ")
            withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) { append(variant) }
        }
        if (!dense && !bc.isNullOrBlank()) {
            append(" · ")
            withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
                // takeLast returns the whole string when it is shorter than six characters, so
                // "12345" shows as "…12345".
                append("…${bc.takeLast(BARCODE_TAIL_LEN)}")
            }
        }
    }
}

@Composable
internal fun CommandStepPill(
    row: PlaceRow?,
    picked: Int,
    boxTail: String,
    warnText: String? = null,
) {
    val demand = row?.demand
    // Any non-null warnText switches the pill to warning colours and icon and replaces the
    // computed message.
    val warned = warnText != null
    // With no demand on the row, or nothing picked yet, the pill asks for a SKU scan instead of a
    // count.
    val text = warnText ?: if (demand == null || picked == 0) {
        stringResource(R.string.scan_prompt_sku)
    } else {
        // The remaining count is clamped at zero: qtyRequired 5 with picked 3 gives 2, while
        // picked 7 gives 0 rather than -2.
        val more = (demand.qtyRequired - picked).coerceAtLeast(0)
        stringResource(R.string.pick_place_route_more_from_box, more, boxTail)
    }
    // The icon and the text share this colour, and the background below uses the same colour at
    // ALPHA_WARN_BG when warned.
    val fg = if (warned) rcvPlateTileQueued else Color.White
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.placeStepPill)
            .clip(RoundedCornerShape(Dimens.placeStepPillRadius))
            .background(if (warned) rcvPlateTileQueued.copy(alpha = ALPHA_WARN_BG) else Color.White.copy(alpha = ALPHA_07))
            .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXxs),
        contentAlignment = Alignment.CenterStart,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            // The icon has a null contentDescription, so accessibility services skip it and rely
            // on the text beside it.
            Icon(
                imageVector = if (warned) Icons.Filled.Warning else Icons.Filled.QrCodeScanner,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconInline),
                tint = fg,
            )
            // One line only, clipped, so a long box tail or warning is cut off rather than
            // wrapped.
            Text(
                text = text,
                color = fg,
                overflow = TextOverflow.Clip,
                maxLines = 1,
                style = TextStyle(
                    fontSize = 16.sp,
                    lineHeight = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
        }
    }
}
