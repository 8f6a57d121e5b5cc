/*
 * Builds the Compose pieces of a product card: an age tile with a gauge, a five-bar glyph, chip
 * rows for size, colour and SKU, a barcode tail line, and ProductIdCard, which puts several of
 * them together. Each composable reads its colours from rzPalette() when it is composed.
 * ProductIdCard also reads device flags from rzDev(), and these decide where CueChips is placed.
 * All of them take their data from plain strings or a RozyskPosition, and they keep no state of
 * their own.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzChip
import store.denco.assembler.ui.component.rz.RzChipTone
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzAge
import store.denco.assembler.ui.theme.rzPalette

/**
 * Maximum lines for the product name before it is cut with an ellipsis.
 */
private const val NAME_LINES = 2
/**
 * Fraction of the tile's inner width that the gauge track takes.
 */
private const val AGE_GAUGE_W = 0.7f
private const val AGE_UNIT_ALPHA = 0.9f
/**
 * Number of trailing barcode characters shown. takeLast returns a shorter barcode whole.
 */
private const val TAIL = 4
/**
 * Alpha of the track drawn behind the gauge fill.
 */
private const val GAUGE_TRACK = 0.24f

/**
 * rzAge(days, dark) supplies the gradient colours, the ink colour and the gauge fill fraction. For
 * example, a gauge of 0.5 on a tile with 100dp of inner width gives a 70dp track with a 35dp fill.
 */
@Composable
fun AgeTile(days: Int, width: Dp, modifier: Modifier = Modifier) {
    val age = rzAge(days, rzPalette().dark)
    // An infinite end offset in linearGradient resolves to the drawn height, so the gradient
    // always spans the whole tile, whatever its height.
    Column(
        modifier
            .width(width)
            .background(
                // vertical gradient from top to bottom colour
                Brush.linearGradient(
                    listOf(age.top, age.bottom),
                    start = Offset.Zero,
                    end = Offset(0f, Float.POSITIVE_INFINITY),
                ),
            )
            .padding(horizontal = Rz.ageTilePadH, vertical = Rz.ageTilePadV),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The count stays on one line, so large numbers cannot wrap inside the fixed tile width.
        Text(days.toString(), style = RzText.ageNum, color = age.ink, maxLines = 1)
        Text(
            stringResource(R.string.rz_age_unit),
            style = RzText.ageUnit,
            color = age.ink.copy(alpha = AGE_UNIT_ALPHA),
        )
        Spacer(Modifier.height(Rz.ageGaugeGap))
        // A corner radius of half the height gives the track round ends. TopStart alignment makes
        // the fill grow from the left edge.
        Box(
            Modifier.fillMaxWidth(AGE_GAUGE_W).height(Rz.ageGaugeH)
                .clip(RoundedCornerShape(Rz.ageGaugeH / 2)).background(age.ink.copy(alpha = GAUGE_TRACK)),
            contentAlignment = Alignment.TopStart,
        ) {
            // The fill takes age.gauge of the track width and its full height, and the clip on the
            // parent also rounds the fill.
            Box(Modifier.fillMaxWidth(age.gauge).fillMaxHeight().background(age.ink))
        }
    }
}

/**
 * Draws five round-capped vertical lines, centred vertically, at fixed fractions of the width. A
 * height of 0.70 runs from 15% to 85% of the canvas height, and 0.55 runs from 22.5% to 77.5%. The
 * stroke is 8% of the width.
 */
@Composable
fun BarsGlyph(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier.size(Rz.iconBars)) {
        val xs = floatArrayOf(0.12f, 0.30f, 0.48f, 0.66f, 0.84f)
        val hs = floatArrayOf(0.70f, 0.55f, 0.70f, 0.55f, 0.70f)
        val sw = size.width * 0.08f
        for (i in xs.indices) {
            val cx = size.width * xs[i]
            drawLine(
                color,
                Offset(cx, size.height * (1f - hs[i]) / 2f),
                Offset(cx, size.height * (1f + hs[i]) / 2f),
                strokeWidth = sw,
                cap = StrokeCap.Round,
            )
        }
    }
}

/**
 * Each chip appears only when its value is non-null and non-blank, so the row can be empty. The
 * colour string is passed as the swatch too. The SKU chip, in mono, is left out when sku is false.
 */
@Composable
fun ProductChips(pos: RozyskPosition, sku: Boolean = true) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Rz.chipRowGap),
        verticalArrangement = Arrangement.spacedBy(Rz.chipRowGap),
    ) {
        pos.size?.takeIf { it.isNotBlank() }?.let {
            RzChip(stringResource(R.string.rz_chip_size, it), RzChipTone.Size)
        }
        pos.color?.takeIf { it.isNotBlank() }?.let { RzChip(it, swatchOf = it) }
        if (sku) pos.skuCode?.takeIf { it.isNotBlank() }?.let { RzChip(it, mono = true) }
    }
}

@Composable
fun CueChips(size: String?, color: String?, modifier: Modifier = Modifier) {
    val sizeVal = size?.takeIf { it.isNotBlank() }
    val colorVal = color?.takeIf { it.isNotBlank() }
    // Returns before composing anything when both values are missing or blank, so callers get no
    // empty row.
    if (sizeVal == null && colorVal == null) return
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        modifier = modifier,
    ) {
        // Size is shown accented and colour plain. CueChip switches background, border width and
        // colours on this flag.
        if (sizeVal != null) CueChip(stringResource(R.string.rz_cue_size), sizeVal, accent = true)
        if (colorVal != null) CueChip(stringResource(R.string.rz_cue_color), colorVal, accent = false)
    }
}

/**
 * Draws a key over a value in a rounded box. The minimum height and width keep short values at a
 * steady size.
 */
@Composable
private fun CueChip(key: String, value: String, accent: Boolean) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.chipRadius)
    Column(
        Modifier.heightIn(min = Rz.cueMinH).widthIn(min = Rz.cueMinW)
            .clip(shape).background(if (accent) p.accBg else p.overlay)
            .border(
                if (accent) Rz.cueBorder else Rz.hairline,
                if (accent) p.acc else p.line2, shape,
            )
            .padding(horizontal = Rz.cuePadH, vertical = Rz.cuePadV),
        verticalArrangement = Arrangement.Center,
    ) {
        Text(key, style = RzText.cueKey, color = p.t3)
        // zero-width space after hyphens lets long values wrap there
        Text(value.replace("-", "-\u200b"), style = RzText.cueValue, color = if (accent) p.acc else p.text)
    }
}

@Composable
fun BarcodeTail(barcodes: List<String>, suffix: String? = null) {
    val p = rzPalette()
    // Only the first barcode is used. If the list is empty or the first entry is blank, nothing is
    // shown, even when later entries exist.
    val bc = barcodes.firstOrNull()?.takeIf { it.isNotBlank() } ?: return
    val head = stringResource(R.string.rz_barcode_key) + " "
    // For example, "4600123456789" passes "6789" into the tail format string.
    val tailLine = stringResource(R.string.rz_bc_tail, bc.takeLast(TAIL))
    Text(
        buildAnnotatedString {
            withStyle(SpanStyle(color = p.t3, fontSize = RzText.cueKey.fontSize)) { append(head) }
            withStyle(RzText.bcTail.toSpanStyle().copy(color = p.text)) { append(tailLine) }
            // An optional suffix follows a middle dot, in a smaller size and a muted colour.
            suffix?.let { withStyle(SpanStyle(color = p.t2, fontSize = RzText.cueKey.fontSize)) { append(" \u00b7 $it") } }
        },
        style = RzText.cab,
    )
}

/**
 * Shows photo, label, name, cue chips, barcode tail and the remaining quantity in one card. The
 * stateLabel and extra slots are composed last, in that order.
 */
@Composable
fun ProductIdCard(
    pos: RozyskPosition,
    modifier: Modifier = Modifier,
    need: Boolean = true,
    stateLabel: (@Composable () -> Unit)? = null,
    onNameClick: (() -> Unit)? = null,
    extra: (@Composable () -> Unit)? = null,
) {
    val p = rzPalette()
    val dev = rzDev()
    // When the font is big and the screen is not wide, cue chips move out of the narrow text
    // column into a full-width row under the photo row (see the last line).
    val isWelcome = dev.bigFont && !dev.wide
    RzCard(modifier.fillMaxWidth(), p = p, radius = Rz.pcRadius) {
        Column(Modifier.padding(Rz.pcPad), verticalArrangement = Arrangement.spacedBy(Rz.pcGap)) {
            Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm), verticalAlignment = Alignment.Top) {
                RzPhoto(
                    pos.imageUrl,
                    size = dev.seekPhoto,
                    radius = Rz.photoPosRadius,
                )
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Rz.nameGap)) {
                    Text(stringResource(R.string.rz_seek_label).uppercase(), style = RzText.seekLabel, color = p.t3)
                    // Falls back to the SKU when the name is null or blank. If both are missing,
                    // the text is empty.
                    val nameOrSku = pos.productName.orEmpty().ifBlank { pos.skuCode.orEmpty() }
                    Text(
                        nameOrSku,
                        style = RzText.seekName, color = p.text, maxLines = NAME_LINES, overflow = TextOverflow.Ellipsis,
                        modifier = if (onNameClick != null) Modifier.clickable(role = Role.Button, onClick = onNameClick) else Modifier,
                    )
                    if (!isWelcome) CueChips(pos.size, pos.color)
                    BarcodeTail(pos.barcodes)
                    if (need) {
                        val needPrefix = stringResource(R.string.rz_need_prefix) + " "
                        // qtyLeft picks the plural form and also fills the count into it.
                        val units = pluralStringResource(R.plurals.units_pieces, pos.qtyLeft, pos.qtyLeft)
                        Text(
                            buildAnnotatedString {
                                append(needPrefix)
                                withStyle(SpanStyle(color = p.text, fontWeight = FontWeight.W700)) { append(units) }
                            },
                            style = RzText.hint, color = p.t2,
                        )
                    }
                    stateLabel?.invoke()
                    extra?.invoke()
                }
            }
            if (isWelcome) CueChips(pos.size, pos.color, Modifier.fillMaxWidth())
        }
    }
}
