/*
 * Composable building blocks for an inventory-counting screen: place headers, a progress bar,
 * position rows, counters, status pills, summary tiles, a banner slot, a success plate, sheet
 * options, a numeric keypad, a lock note and a key bar. None of them keeps state with remember.
 * Every value comes in through parameters and every user action leaves through a callback, so the
 * caller owns all state and recomposes these parts when it changes. Colours come from rzPalette()
 * and sizes from the Rz and Inv tokens. A kind string selects the label and icon through kindLabel
 * and kindIcon, and RowTone selects the status colours in PositionRow and StatusPill.
 */
package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Layers
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzChip
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.body
import store.denco.assembler.ui.theme.cabSection
import store.denco.assembler.ui.theme.monoCode
import store.denco.assembler.ui.theme.rzPalette
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import store.denco.assembler.ui.theme.Inv
import store.denco.assembler.ui.theme.RzPalette
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.ui.semantics.Role
import store.denco.assembler.ui.component.rz.RzPhoto
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material.icons.outlined.WifiOff
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.rzDev
import androidx.compose.ui.graphics.Brush
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import androidx.compose.material.icons.filled.Backspace
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.outlined.Lock

/**
 * Alpha for dimmed controls. InvKeypad's OK key writes the same 0.45 value inline, so changing
 * this constant alone does not change that key.
 */
const val DISABLED = 0.45f

/**
 * Matching is exact and case-sensitive. Only "pallet" and "box" get their own labels; "Pallet", an
 * empty string or any other value falls through to the cell label. The function must be composable
 * because stringResource reads from the composition.
 */
@Composable
fun kindLabel(kind: String): String = stringResource(
    when (kind) {
        "pallet" -> R.string.inv_kind_pallet
        "box" -> R.string.inv_kind_box
        else -> R.string.inv_kind_cell
    },
)

/**
 * This mirrors kindLabel's branches one for one. A new kind has to be added to both, or its label
 * and icon will disagree, for example a pallet label shown beside the grid icon.
 */
fun kindIcon(kind: String): ImageVector = when (kind) {
    "pallet" -> Icons.Outlined.Layers
    "box" -> Icons.Outlined.Inventory2
    else -> Icons.Outlined.GridView
}

/**
 * The public header chooses between two layouts by screen height. FlowRow in the full layout is
 * why the experimental opt-in is needed.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PlaceHeader(
    kind: String,
    code: String,
    sub: String?,
    chips: List<String> = emptyList(),
) {
    val p = rzPalette()
    // Short screens get a denser single-line header.
    val compact = LocalConfiguration.current.screenHeightDp <= 600
    // The boundary is inclusive: a screenHeightDp of 600 still takes the compact branch, and 601
    // takes the full one.
    if (compact) {
        RzCard(Modifier.fillMaxWidth(), p) {
            Column(
                modifier = Modifier.padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                ) {
                    // The compact layout uses the small icon size, while the full layout below
                    // uses iconMd.
                    Icon(kindIcon(kind), null, Modifier.size(Rz.iconSm), tint = p.acc)
                    Text(
                        kindLabel(kind),
                        color = p.t3,
                        style = RzText.cab,
                    )
                    // Weight gives the code the space left after the icon and label, so a long
                    // code is squeezed here rather than pushing the row wider.
                    Text(
                        code,
                        color = p.text,
                        style = RzText.monoLineBold,
                        modifier = Modifier.weight(1f),
                    )
                }
                if (chips.isNotEmpty()) {
                    // A plain Row does not wrap, so all chips stay on one line. The full layout
                    // uses a FlowRow that moves extra chips onto further lines.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Rz.chipGap),
                    ) {
                        chips.forEach { chip ->
                            RzChip(chip)
                        }
                    }
                }
                // Here sub is shown whenever it is non-null, so an empty or blank string still
                // adds an empty text line. The full layout skips blank values.
                sub?.let {
                    Text(
                        it,
                        color = p.t3,
                        style = RzText.cab,
                    )
                }
            }
        }
        // Returning here keeps the full layout below from being emitted as well.
        return
    }
    RzCard(Modifier.fillMaxWidth(), p) {
        Column(
            modifier = Modifier.padding(horizontal = Rz.spaceMd, vertical = Rz.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            ) {
                Icon(kindIcon(kind), null, Modifier.size(Rz.iconMd), tint = p.acc)
                Column(
                    verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        kindLabel(kind),
                        color = p.t3,
                        style = RzText.cabSection,
                    )
                    Text(
                        code,
                        color = p.text,
                        style = RzText.monoCode,
                    )
                }
            }
            // isNullOrBlank also smart-casts sub to a non-null String for the Text call.
            if (!sub.isNullOrBlank()) {
                Text(
                    sub,
                    color = p.t2,
                    style = RzText.body,
                )
            }
            if (chips.isNotEmpty()) {
                // Chips wrap onto new lines with chipGap between them both across and down.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(Rz.chipGap),
                    verticalArrangement = Arrangement.spacedBy(Rz.chipGap),
                ) {
                    chips.forEach { chip ->
                        RzChip(chip)
                    }
                }
            }
        }
    }
}

/**
 * This overload is resolved by its leading RzPalette parameter, so positional calls that start
 * with a String reach the public header above. It has no height check. It draws the icon white on
 * a filled accSolid tile, keeps chips in one non-wrapping Row and can add an optional note line.
 */
@Composable
internal fun PlaceHeader(
    p: RzPalette,
    kind: String,
    code: String,
    chips: List<String>,
    note: String? = null,
) {
    Row(
        modifier = Modifier.padding(Rz.noticePad),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(Inv.iconTile)
                .clip(RoundedCornerShape(Rz.btnSmRadius))
                .background(p.accSolid),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                kindIcon(kind),
                contentDescription = null,
                modifier = Modifier.size(Rz.iconMd),
                tint = Color.White,
            )
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
        ) {
            Text(
                kindLabel(kind),
                style = RzText.cab,
                color = p.t3,
            )
            Text(
                code,
                style = Inv.code,
                color = p.text,
            )
            if (chips.isNotEmpty()) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Rz.chipGap),
                    verticalAlignment = Alignment.Top,
                ) {
                    chips.forEach { RzChip(it) }
                }
            }
            // Any non-null note is drawn, including an empty string.
            if (note != null) {
                Text(note, style = RzText.cab, color = p.t3)
            }
        }
    }
}

// Draws a label, a counted-of line and a bar filled in proportion to done / total.
@Composable
fun Progress(label: String, done: Int, total: Int) {
    val palette = rzPalette()
    Column(verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
        Row(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = label,
                color = palette.t2,
                style = RzText.fcLabel,
                modifier = Modifier.weight(1f),
            )
            // The counted-of text shows the raw numbers even when done exceeds total, for example
            // "6 of 4"; only the bar below is clamped.
            Text(
                text = stringResource(R.string.inv_counted_of, done, total),
                color = palette.text,
                style = RzText.fcCount,
            )
        }
        Box(
            Modifier
                .fillMaxWidth()
                .height(Rz.progressH)
                .clip(RoundedCornerShape(Rz.radiusFull))
                .background(palette.overlay),
        ) {
            // Fill fraction is min(done, total) / total. For example, done 3 and total 4 give
            // 0.75, and done 6 and total 4 give 1.0. The guard skips the bar when total is 0,
            // which avoids dividing by zero, and also when done is 0 or negative, leaving just the
            // overlay track.
            if (total > 0 && done > 0) Box(
                Modifier
                    .fillMaxWidth(
                        (done.coerceAtMost(total).toFloat()).div(total.toFloat())
                    )
                    .fillMaxHeight()
                    .background(palette.accSolid),
            )
        }
    }
}

/**
 * Строка позиции: тон-полоса, фото, имя, бейдж ЧЗ — и опциональные слоты под
 * ними ([under]) и справа ([trailing]).
 */
@Composable
internal fun PositionRow(
    sku: SpotSku,
    tone: RowTone,
    selected: Boolean,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    under: (@Composable () -> Unit)? = null,
    trailing: @Composable () -> Unit,
) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.bcRadius)
    // RowTone.None keeps the stripe's width but makes it transparent, so content in untoned rows
    // lines up with toned ones.
    val stripe = when (tone) {
        RowTone.Ok -> p.okSolid
        RowTone.Short -> p.dng
        RowTone.Surplus -> p.warnSolid
        RowTone.Applied -> p.acc
        RowTone.None -> Color.Transparent
    }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Inv.rowMin)
            .height(IntrinsicSize.Min)
            .clip(shape)
            .background(p.raised)
            .border(Rz.hairline, if (selected) p.acc else p.line, shape)
            .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier),
    ) {
        // Цветная полоса статуса расхождения (по высоте строки).
        Box(
            Modifier
                .width(Inv.stripe)
                .fillMaxHeight()
                .background(stripe),
        )
        Row(
            modifier = Modifier.weight(1f).padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null image URL is passed on as an empty string; what RzPhoto shows for it is
            // decided there.
            RzPhoto(sku.imageUrl.orEmpty(), Inv.photo, Rz.btnSmRadius)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs / 2),
            ) {
                // The title falls back to skuCode, then to an empty string. When name is null but
                // skuCode is set, the code appears both as the title and again on the line below.
                Text(
                    sku.name ?: sku.skuCode.orEmpty(),
                    color = p.text,
                    style = RzText.nm1,
                )
                // The code line reuses the cab style but swaps in the monospace family from
                // monoLine.
                sku.skuCode?.let { Text(it, color = p.t3, style = RzText.cab.copy(fontFamily = RzText.monoLine.fontFamily)) }
                // The marking flag adds a chip under the name and code.
                if (sku.marking) RzChip(stringResource(R.string.inv_cz))
                // The under slot sits inside the text column, so it stacks below the name with the
                // same small spacing.
                under?.invoke()
            }
        }
        // The trailing slot sits outside the padded inner Row, at the right edge after it, so the
        // caller supplies its own padding.
        trailing()
    }
}

// Счётчик: залит, когда есть значение; без значения показывает «·».
@Composable
fun Counter(value: Int?, onClick: () -> Unit, enabled: Boolean = true) {
    val pal = rzPalette()
    // Zero counts as a value: Counter(0) is filled and shows "0", while only null shows the dot on
    // the overlay.
    val bg = if (value != null) pal.accSolid else pal.overlay
    // The min width and height make an empty counter at least a square of Inv.counter. Longer
    // numbers widen the box, and the horizontal padding keeps the digits off its edges.
    Box(
        Modifier
            .widthIn(min = Inv.counter).heightIn(min = Inv.counter)
            .clip(RoundedCornerShape(Rz.btnSmRadius))
            .background(bg)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = Rz.spaceXs),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            if (value != null) "$value" else "·",
            style = RzText.sgCount,
            color = if (value != null) Color.White else pal.t3,
            textAlign = TextAlign.Center,
        )
    }
}

/** Чип статуса: цвета фона и текста выбираются по [RowTone]. */
@Composable
fun StatusPill(text: String, tone: RowTone) {
    val pal = rzPalette()
    // The else branch covers RowTone.Applied and RowTone.None, which both get the accent colours.
    val (bg, fg) = when (tone) {
        RowTone.Ok -> pal.okBg to pal.ok
        RowTone.Short -> pal.dngBg to pal.dng
        RowTone.Surplus -> pal.warnBg to pal.warn
        else -> pal.accBg to pal.acc
    }
    Text(
        text,
        Modifier
            .widthIn(max = Inv.pillMax)
            .clip(RoundedCornerShape(Rz.radiusFull))
            .background(bg)
            .padding(horizontal = Rz.pillPadH, vertical = Rz.pillPadV),
        style = RzText.pill,
        color = fg,
        textAlign = TextAlign.Center,
    )
}

/**
 * Three equal-width tiles show the matched, short and surplus counts exactly as SpotSummary holds
 * them, with no totals or percentages computed here.
 */
@Composable
fun SummaryTiles(s: SpotSummary) {
    val pal = rzPalette()
    // Top alignment keeps the numbers level when one label wraps and makes its tile taller.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs), verticalAlignment = Alignment.Top) {
        Tile(s.matched, stringResource(R.string.inv_matched), pal.okBg, pal.ok)
        Tile(s.short, stringResource(R.string.inv_short), pal.dngBg, pal.dng)
        Tile(s.surplus, stringResource(R.string.inv_surplus), pal.warnBg, pal.warn)
    }
}

/**
 * The RowScope receiver provides weight(1f), so a Tile can only be placed inside a Row and shares
 * the width equally with its siblings.
 */
@Composable
private fun RowScope.Tile(
    n: Int,
    label: String,
    bg: Color,
    ink: Color,
) {
    // In big-font mode the tile uses narrower horizontal padding and switches the label to the cab
    // style, leaving more room for larger text.
    val big = rzDev().bigFont
    Column(
        modifier = Modifier
            .weight(1f)
            .heightIn(min = Inv.tileH)
            .clip(RoundedCornerShape(Rz.bcRadius))
            .background(bg)
            .padding(
                horizontal = if (big) Rz.spaceXs else Rz.spaceSm,
                vertical = Rz.spaceXs,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(n.toString(), color = ink, style = Inv.tileNum)
        Text(label, color = ink, style = if (big) RzText.cab else RzText.fcLabel)
    }
}

/** Фиксированный слот полосы — без сдвига контента */
@Composable
fun BannerSlot(ui: InvUi, onRetry: () -> Unit) {
    val p = rzPalette()
    val banner = ui.banner
    // The minimum height is kept even when nothing is drawn. The when below has no else branch, so
    // with no banner and no offline state the Box stays empty but still reserves the slot.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Inv.bannerSlot),
        contentAlignment = Alignment.Center,
    ) {
        val shape = RoundedCornerShape(Rz.bcRadius)
        // Branch order sets priority. A success banner beats offline, offline beats an error, and
        // an error comes last. For example, a banner with error false and offline true shows the
        // applied message. An error banner while offline shows the offline row with no retry
        // button.
        when {
            // The banner text is inserted into the applied message, and null text becomes an empty
            // string.
            banner != null && !banner.error ->
                BannerRow(
                    stringResource(R.string.inv_banner_applied, banner.text.orEmpty()),
                    Icons.Outlined.Check,
                    p.okBg, p.okSolid, p.ok, shape,
                )
            // Offline is shown whether it comes from the screen state or from the banner's own
            // flag.
            ui.offline || (banner?.offline == true) ->
                BannerRow(
                    stringResource(R.string.inv_banner_offline),
                    Icons.Outlined.WifiOff,
                    p.overlay, p.line2, p.t2, shape,
                )
            // This branch is reached only for an error banner while not offline. Null text falls
            // back to the generic failure string.
            banner != null ->
                BannerRow(
                    banner.text ?: stringResource(R.string.inv_banner_fail),
                    Icons.Outlined.WarningAmber,
                    p.dngBg, p.dng, p.dng, shape,
                    {
                        // The retry button appears only when the banner says retry is possible.
                        // banner is a local val, so its smart cast still holds inside this lambda.
                        if (banner.retry) {
                            RzButton(
                                stringResource(R.string.inv_retry),
                                onRetry,
                                kind = RzBtn.Amber,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    },
                )
        }
    }
}

@Composable
private fun BannerRow(
    text: String,
    icon: ImageVector,
    bg: Color,
    border: Color,
    ink: Color,
    shape: RoundedCornerShape,
    action: (@Composable () -> Unit)? = null,
) {
    // The row's minimum height is the slot's minimum less spaceXxs, so a banner fits inside the
    // reserved slot without growing it.
    val p = rzPalette()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Inv.bannerSlot - Rz.spaceXxs)
            .clip(shape)
            .background(bg)
            .border(Rz.hairline, border, shape)
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXxs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(Rz.iconSm), tint = ink)
        Text(
            text,
            modifier = Modifier.weight(1f),
            color = p.text,
            style = RzText.whyBold,
        )
        // The action comes after the text. Because the text is weighted, it gets whatever width is
        // left after the icon and the action.
        action?.invoke()
    }
}

/* ─────────── Green plate with a check icon, title and body ─────────── */

@Composable
internal fun GreenPlate(title: String, body: String) {
    // The gradient always starts at green600 and ends at a darker green on a dark palette. The
    // plate is not clipped, so it fills the full width edge to edge.
    val endC = if (rzPalette().dark) PrimitiveTokens.green800 else PrimitiveTokens.green700
    Column(
        Modifier
            .fillMaxWidth()
            .background(
                Brush.linearGradient(
                    listOf(PrimitiveTokens.green600, endC),
                ),
            )
            .padding(horizontal = rzDev().pad, vertical = Rz.spaceMd),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            Modifier
                .size(Rz.plateCheck)
                .clip(RoundedCornerShape(Rz.radiusFull))
                .background(Color.White.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Outlined.Check, null, Modifier.size(Rz.iconMd), tint = Color.White)
        }
        Text(title, color = Color.White, style = RzText.illTitle)
        // The body text is white at 93% alpha, a little softer than the title.
        Text(body, color = Color.White.copy(alpha = 0.93f), style = RzText.why)
    }
}

@Composable
fun SheetOption(
    title: String,
    sub: String,
    icon: ImageVector,
    onClick: () -> Unit,
) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.bcRadius)
    // The minimum height reuses the keypad key height token. clickable sits after the border and
    // before the padding, so the padded area is part of the tap target.
    Row(
        Modifier.fillMaxWidth().heightIn(min = Inv.key).clip(shape).background(p.overlay)
            .border(Rz.hairline, p.line2, shape).clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(Inv.optIcon).clip(RoundedCornerShape(Rz.btnSmRadius)).background(p.accBg),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, Modifier.size(Rz.iconSm), tint = p.acc)
        }
        Column(Modifier.weight(1f)) {
            Text(title, style = RzText.nmCard, color = p.text)
            Text(sub, style = RzText.cab, color = p.t2)
        }
    }
}

// On-screen numeric keypad: digits 1-9 in three rows, then backspace, 0 and OK.
// The OK key is dimmed and inactive while okEnabled is false.
@Composable
fun InvKeypad(
    onDigit: (Char) -> Unit,
    onBackspace: () -> Unit,
    onOk: () -> Unit,
    okEnabled: Boolean,
) {
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
    ) {
        // Each row string is iterated character by character, so onDigit receives a Char from '1'
        // to '9', or '0' below; callers convert it to a number themselves.
        for (row in listOf("123", "456", "789")) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { c ->
                    Key(Modifier.weight(1f), onClick = { onDigit(c) }) {
                        KeyText("$c")
                    }
                }
            }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            verticalAlignment = Alignment.Top,
        ) {
            Key(Modifier.weight(1f), onClick = onBackspace) {
                // The backspace icon has no content description and a fixed 14 dp size, not a
                // theme token.
                Icon(Icons.Filled.Backspace, null, Modifier.size(14.dp))
            }
            Key(Modifier.weight(1f), onClick = { onDigit('0') }) { KeyText("0") }
            // The alpha is applied to the modifier passed into Key, so it dims the whole key, fill
            // and label together. enabled = okEnabled is what actually blocks the tap.
            Key(Modifier.weight(1f).alpha(if (okEnabled) 1f else 0.45f), onClick = onOk, ok = true, enabled = okEnabled) {
                KeyText("OK")
            }
        }
    }
}

@Composable
private fun KeyText(s: String) {
    // Every text key uses the same palette text colour, including OK on its green fill.
    Text(s, color = rzPalette().text, style = Inv.key22)
}

/**
 * Клавиша клавиатуры: при [ok] залита сплошным цветом без рамки, иначе — полупрозрачная с рамкой.
 */
@Composable
private fun Key(
    modifier: Modifier,
    onClick: () -> Unit,
    ok: Boolean = false,
    enabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    val c = rzPalette()
    val shape = RoundedCornerShape(Rz.btnSmRadius)
    // The height is fixed at Inv.key, and the width comes from the caller's modifier, a weight of
    // 1 per key in InvKeypad. The OK key uses a transparent border, so it shows no outline against
    // its fill.
    Box(
        modifier
            .height(Inv.key)
            .clip(shape)
            .background(if (ok) c.okSolid else c.overlay)
            .border(Rz.hairline, if (ok) Color.Transparent else c.line2, shape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { content() }
}

@Composable
fun LockNote(text: String) {
    // В режиме крупного шрифта заметка не показывается.
    if (rzDev().bigFont) return
    // The icon and text share the muted t3 colour, and top alignment keeps the lock beside the
    // first line when the text wraps.
    val c = rzPalette()
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
        Icon(Icons.Outlined.Lock, contentDescription = null, modifier = Modifier.size(Rz.iconSm), tint = c.t3)
        Text(text, color = c.t3, style = RzText.cab)
    }
}

/** Нижняя панель клавиш: малые кнопки [keys] слева, основная [primary] справа. */
@Composable
internal fun KeyBar(primary: String, onPrimary: () -> Unit, keys: List<Pair<String, () -> Unit>>) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Keys are laid out in list order at their natural width with no weight. With an empty
        // list, the primary button takes the whole row.
        keys.forEach { (label, onClick) -> RzButton(label, onClick, RzBtn.Neutral, Modifier, true) }
        // The weight gives the primary button all the width left after the small keys.
        RzButton(primary, onPrimary, RzBtn.Accent, Modifier.weight(1f))
    }
}
