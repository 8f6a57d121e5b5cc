/*
 * Renders the parts of a pick summary screen in Compose: receipt rows colored by tone, muted
 * "ahead" lines, section headers, plain item rows, and rail-marked short and cart cards.
 * ReceiptRow gets its colors and icon from toneOf. metaText builds the styled meta line that
 * ItemRow, ShortCard and CartCard show. RailCard gives ShortCard and CartCard their shared card
 * frame. When wide is true, the title and secondary text sit in a FlowRow and wrap only if they
 * don't fit; when it is false they stack in a Column. Unit counts are formatted by units with the
 * current context and set in tnum style, and the only remembered state is the rail draw lambda in
 * RailCard.
 */
package store.denco.assembler.feature.picking

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.ReportProblem
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material.icons.outlined.CheckCircle as OutlinedCheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import store.denco.assembler.R
import store.denco.assembler.ui.canon.cellCodeAnnotated
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.cellCodeSmallStyle
import store.denco.assembler.ui.theme.pickDoneContainer
import store.denco.assembler.ui.theme.pickDoneInk
import store.denco.assembler.ui.theme.pickForeignContainer
import store.denco.assembler.ui.theme.pickForeignInk
import store.denco.assembler.ui.theme.pickPartialContainer
import store.denco.assembler.ui.theme.pickPartialInk
import store.denco.assembler.ui.theme.pickProblemContainer
import store.denco.assembler.ui.theme.pickProblemInk
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens
import store.denco.assembler.ui.theme.tnum

/** Separator between the parts of a meta line. */
private const val META_SEP: String = " · "

/** Container color, ink color and icon for each receipt tone. */
@Composable
private fun toneOf(tone: ReceiptTone): Triple<Color, Color, ImageVector> {
    // The color scheme is read once and shared by the Error and Pending branches; reading
    // MaterialTheme is why this helper must itself be @Composable.
    val colorScheme = MaterialTheme.colorScheme
    // As an expression, this when must cover every ReceiptTone, so adding a tone will not compile
    // until it gets a branch here.
    return when (tone) {
        ReceiptTone.Done -> Triple(pickDoneContainer, pickDoneInk, Icons.Filled.CheckCircle)
        ReceiptTone.Problem -> Triple(pickProblemContainer, pickProblemInk, Icons.Outlined.ReportProblem)
        // Clean shares the Info colors and differs from it only by the outlined check-circle icon.
        ReceiptTone.Clean -> Triple(pickForeignContainer, pickForeignInk, Icons.Outlined.OutlinedCheckCircle)
        // Cart uses the partial palette, the same colors CartCard uses for its rail and head.
        ReceiptTone.Cart -> Triple(pickPartialContainer, pickPartialInk, Icons.Outlined.ShoppingCart)
        ReceiptTone.Attention -> Triple(
            WarehouseTokens.stockAttentionContainer,
            WarehouseTokens.stockAttentionInk,
            Icons.Outlined.CloudOff,
        )
        ReceiptTone.Error -> Triple(
            colorScheme.errorContainer,
            colorScheme.onErrorContainer,
            Icons.Outlined.ErrorOutline,
        )
        ReceiptTone.Pending -> Triple(
            colorScheme.surface,
            colorScheme.onSurfaceVariant,
            Icons.Outlined.Schedule,
        )
        // ReceiptRow draws Reserve itself; here it shares the Info look.
        ReceiptTone.Reserve, ReceiptTone.Info -> Triple(
            pickForeignContainer,
            pickForeignInk,
            Icons.Outlined.Info,
        )
    }
}

/**
 * Receipt finding row: tone icon, title and optional sub, and an optional
 * unit count, all on one tone-colored rounded card.
 */
@Composable
fun ReceiptRow(line: ReceiptLine, wide: Boolean) {
    // The minimum height of every non-Reserve row, so that short rows still reach this size.
    val target = Dimens.targetMin
    val pad = Dimens.spaceSm
    val shape = RoundedCornerShape(Dimens.radiusSm)
    val typography = MaterialTheme.typography
    // Reserve: an empty placeholder sized like a title + sub row.
    if (line.tone == ReceiptTone.Reserve) {
        // The sp line heights become dp through the current density, so the placeholder grows with
        // font scale. For example, 20sp + 16sp at scale 1 gives 36dp; adding the 2 × spaceXs
        // vertical padding matches a row that has a title and a sub.
        val chrome = with(LocalDensity.current) {
            typography.titleSmall.lineHeight.toDp() + typography.bodySmall.lineHeight.toDp()
        }
        Box(
            Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.spaceXs * 2f + chrome)
                .background(MaterialTheme.colorScheme.surfaceContainerHigh, shape),
        )
        // For Reserve, no icon, text or count is emitted and toneOf is never reached.
        return
    }
    // The Triple unpacks in its fixed order: container, ink, icon.
    val (container, ink, icon) = toneOf(line.tone)
    val context = LocalContext.current

    Surface(modifier = Modifier.fillMaxWidth(), shape = shape, color = container, contentColor = ink) {
        // Head and sub are lambdas so the same content can go into either the FlowRow or the
        // Column below without being written twice.
        val head: @Composable () -> Unit = {
            Text(line.title, color = ink, style = typography.titleSmall)
        }
        // A null sub emits nothing, leaving the title alone in its container.
        val sub: @Composable () -> Unit = {
            line.sub?.let { Text(it, color = ink, style = typography.bodySmall) }
        }

        Row(
            Modifier
                .heightIn(min = target)
                .padding(horizontal = pad, vertical = Dimens.spaceXs),
            horizontalArrangement = Arrangement.spacedBy(pad),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative (no content description); the title carries the meaning.
            Icon(icon, contentDescription = null, modifier = Modifier.size(Dimens.iconInline), tint = ink)
            // Wide rows put the sub beside the title and wrap it below only when space runs out;
            // narrow rows always stack them.
            if (wide) {
                // weight(1f) gives the text block whatever width is left after the icon and the
                // count.
                FlowRow(
                    Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                    itemVerticalAlignment = Alignment.CenterVertically,
                ) {
                    head()
                    sub()
                }
            } else {
                Column(Modifier.weight(1f)) {
                    head()
                    sub()
                }
            }
            // With no units, no count is drawn, and the text block takes that width too.
            line.units?.let {
                // softWrap = false keeps the count on one line, so the text block gives up the
                // width instead.
                Text(
                    text = units(context, it),
                    color = ink,
                    softWrap = false,
                    style = tnum(typography.titleLarge).copy(fontWeight = FontWeight.W600),
                )
            }
        }
    }
}

/**
 * Secondary "ahead" line: a small arrow centered in an inline-icon slot,
 * followed by muted text.
 */
@Composable
fun AheadRow(text: String) {
    // The horizontal padding and spacing match ReceiptRow's, so this text starts where the receipt
    // titles start.
    Row(
        Modifier.padding(horizontal = Dimens.spaceSm),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The slot has ReceiptRow's icon size, but the arrow inside is the smaller iconSmall,
        // centered so it still lines up with the receipt icons.
        Box(Modifier.size(Dimens.iconInline), contentAlignment = Alignment.Center) {
            Icon(
                Icons.AutoMirrored.Outlined.ArrowForward,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconSmall),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Text(
            text,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Category head: muted small label on the left, count on the right; the top
 * pad separates groups.
 */
@Composable
fun SectionHeader(left: String, right: String) {
    // The top pad is applied before the horizontal pad; the two together inset the whole header.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = Dimens.spaceXs)
            .padding(horizontal = Dimens.spaceSm),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // Weighted (without fill) so a long label wraps instead of squeezing the count.
        Text(
            left,
            Modifier.weight(1f, fill = false),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        // The start pad keeps a gap when the label grows to its full weight. softWrap = false
        // keeps the count from breaking across lines.
        Text(
            right,
            Modifier.padding(start = Dimens.spaceXs),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            softWrap = false,
            style = tnum(MaterialTheme.typography.labelMedium),
        )
    }
}

/**
 * Meta line renderer: the present parts (meta, place, tail) joined with
 * [META_SEP], the place in the cell-code style. Missing parts drop out.
 */
@Composable
fun metaText(item: PickSummaryItem, tail: String? = null): AnnotatedString = buildAnnotatedString {
    // first stays true until a part is appended, so sep() writes META_SEP only before the second
    // and later parts. For example, meta "A", a blank place and tail "B" give "A · B"; a place "X"
    // alone gives just the styled X.
    var first = true
    fun sep() {
        if (!first) append(META_SEP)
        first = false
    }
    // A null meta drops out without a separator.
    item.meta?.let {
        sep()
        append(it)
    }
    // Place is tested with isNotBlank, unlike meta and tail, which are tested only for null; a
    // place of spaces is skipped.
    if (item.place.isNotBlank()) {
        sep()
        val small = cellCodeSmallStyle.toSpanStyle()
        // The push/pop pair limits the small cell-code span to the place, so a tail appended
        // afterwards returns to the outer style.
        pushStyle(small)
        append(cellCodeAnnotated(item.place))
        pop()
    }
    tail?.let {
        sep()
        append(it)
    }
}

/**
 * Item row: one opaque rounded card with label and meta, and the unit
 * count at the end.
 */
@Composable
fun ItemRow(item: PickSummaryItem, wide: Boolean) {
    // Wide rows use the larger targetMin as their minimum height; narrow rows use targetSecondary.
    val target = if (wide) Dimens.targetMin else Dimens.targetSecondary
    val pad = Dimens.spaceSm
    val shape = RoundedCornerShape(Dimens.radiusSm)

    // The card is opaque surface color with no tone, which sets items apart from the tone-colored
    // receipt rows.
    Surface(modifier = Modifier.fillMaxWidth(), shape = shape, color = MaterialTheme.colorScheme.surface) {
        val label: @Composable () -> Unit = {
            Text(
                item.label,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        val meta: @Composable () -> Unit = {
            Text(
                metaText(item),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // Narrow rows align to the top, so the count stays level with the label's first line when
        // label and meta stack.
        Row(
            Modifier
                .heightIn(min = target)
                .padding(horizontal = pad, vertical = Dimens.spaceXs),
            horizontalArrangement = Arrangement.spacedBy(pad),
            verticalAlignment = if (wide) Alignment.CenterVertically else Alignment.Top,
        ) {
            if (wide) {
                // Wide: label and meta flow on the row.
                FlowRow(
                    Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(pad),
                    itemVerticalAlignment = Alignment.CenterVertically,
                ) {
                    label()
                    meta()
                }
            } else {
                // Narrow: label and meta stack.
                Column(Modifier.weight(1f)) {
                    label()
                    meta()
                }
            }
            val context = LocalContext.current
            // Unlike ReceiptRow, the count is always shown here; item.units is passed straight to
            // units without a null check.
            Text(
                text = units(context, item.units),
                color = MaterialTheme.colorScheme.onSurface,
                softWrap = false,
                style = tnum(MaterialTheme.typography.titleSmall).copy(fontWeight = FontWeight.W600),
            )
        }
    }
}

/**
 * Attention cards (short / cart) share this shape: a surface card with a
 * colored status rail painted along its start edge.
 */
@Composable
private fun RailCard(rail: Color, content: @Composable () -> Unit) {
    // Both rail cards use the same surface color and corner radius as ItemRow, so they differ from
    // it only by the rail and the inner layout.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.radiusSm),
        color = MaterialTheme.colorScheme.surface,
    ) {
        // Kept per rail color so the draw lambda stays stable across recompositions.
        val paint = remember<DrawScope.() -> Unit>(rail) {
            { drawRect(rail, size = Size(Dimens.statusRail.toPx(), size.height)) }
        }
        // drawBehind paints the rail under the content: a rectangle from x = 0, Dimens.statusRail
        // wide in pixels and as tall as the column. The larger spaceMd start pad keeps the text
        // clear of it.
        Column(
            Modifier
                .drawBehind(paint)
                .padding(
                    start = Dimens.spaceMd,
                    top = Dimens.spaceSm,
                    end = Dimens.spaceSm,
                    bottom = Dimens.spaceSm,
                ),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxxs),
        ) {
            // The caller's children stack with spaceXxxs between them.
            content()
        }
    }
}

/**
 * SHORT row on the [pickProblemContainer] rail: label, meta, the pick facts
 * and a closing foot line.
 */
@Composable
fun ShortCard(item: PickSummaryItem) {
    // Typography and the muted color are read once, because the content lambda below uses them
    // several times.
    val typography = MaterialTheme.typography
    val onSurfaceVariant = MaterialTheme.colorScheme.onSurfaceVariant
    // The problem color marks a short; it is the same container color that toneOf uses for the
    // Problem tone.
    RailCard(pickProblemContainer) {
        Text(item.label, color = MaterialTheme.colorScheme.onSurface, style = typography.bodyMedium)
        Text(metaText(item), color = onSurfaceVariant, style = typography.bodySmall)
        // The format arguments go in the order units, need, shortUnits, and the placeholders in
        // pick_summary_short_fact must follow that order.
        Text(
            text = stringResource(R.string.pick_summary_short_fact, item.units, item.need, item.shortUnits),
            color = MaterialTheme.colorScheme.onSurface,
            style = tnum(typography.bodyMedium).copy(fontWeight = FontWeight.W600),
        )
        // The foot row is set off by an extra spaceXxs above it, on top of the column spacing, and
        // pairs a small check with muted text.
        Row(
            Modifier.padding(top = Dimens.spaceXxs),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconSmall),
                tint = onSurfaceVariant,
            )
            Text(
                stringResource(R.string.pick_summary_short_foot),
                color = onSurfaceVariant,
                style = typography.bodySmall,
            )
        }
    }
}

/**
 * CART row on the [pickPartialContainer] rail: cart head, label, meta with
 * the unit count and, for a known place, a confirm-place button.
 */
@Composable
fun CartCard(item: PickSummaryItem, onConfirmPlace: () -> Unit) {
    val typography = MaterialTheme.typography
    // The rail, cart icon and head all use the partial palette, matching the Cart tone in toneOf.
    RailCard(pickPartialContainer) {
        // The bottom pad separates the cart head from the label below it.
        Row(
            Modifier.padding(bottom = Dimens.spaceXxs),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Outlined.ShoppingCart, contentDescription = null, modifier = Modifier.size(Dimens.iconInline), tint = pickPartialInk)
            Text(stringResource(R.string.pick_summary_cart_head), color = pickPartialInk, style = typography.bodyMedium.copy(fontWeight = FontWeight.W600))
        }
        Text(item.label, color = MaterialTheme.colorScheme.onSurface, style = typography.bodyMedium)
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            verticalAlignment = Alignment.Top,
        ) {
            // The cart sub string becomes the last part of the meta line, after meta and place.
            // weight(1f) leaves the count its natural width on the right.
            Text(
                metaText(item, tail = stringResource(R.string.pick_receipt_cart_sub)),
                Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = typography.bodySmall,
            )
            // The context is read here for units, as in ItemRow.
            val context = LocalContext.current
            Text(
                text = units(context, item.units),
                color = MaterialTheme.colorScheme.onSurface,
                softWrap = false,
                style = tnum(typography.titleSmall).copy(fontWeight = FontWeight.W600),
            )
        }
        // Only a known place can be confirmed.
        if (item.place.isNotBlank()) {
            // The callback gets no arguments, so the caller has to bind it to this item's place.
            OutlinedButton(
                onClick = onConfirmPlace,
                Modifier
                    .fillMaxWidth()
                    .padding(top = Dimens.spaceSm)
                    .heightIn(min = Dimens.targetSecondary),
                border = BorderStroke(PrimitiveTokens.spacingPx, MaterialTheme.colorScheme.outline),
            ) {
                // The scanner icon comes before the label, and the label's start pad sets the gap
                // between them.
                Icon(Icons.Filled.QrCodeScanner, contentDescription = null, modifier = Modifier.size(Dimens.iconInline))
                Text(
                    buildAnnotatedString {
                        append(stringResource(R.string.pick_summary_confirm_place))
                        // The cell-code style is resized to labelLarge so the place matches the
                        // button label; metaText keeps the style's own small size.
                        val small = cellCodeSmallStyle.copy(fontSize = typography.labelLarge.fontSize).toSpanStyle()
                        pushStyle(small)
                        // The place is appended right after the resource text, with no separator
                        // added here.
                        append(cellCodeAnnotated(item.place))
                        pop()
                    },
                    Modifier.padding(start = Dimens.spaceXs),
                    style = typography.labelLarge,
                )
            }
        }
    }
}
