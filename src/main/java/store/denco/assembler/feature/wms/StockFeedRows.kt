/*
 * Composable building blocks for a stock operations feed: a tinted hero row for the latest
 * operation, grouped record rows, contents and today lists, headers, notes and links. Most list
 * sections go through Group, a rounded surface strip, and put a Hairline between consecutive rows
 * but never before the first one. HeroRow and RecordRow show each operation's state the same way:
 * undone operations are struck through, and StatusMark adds a status line beneath them. Times are
 * shown through shiftTime, and articleAnnotated builds the article/variant line so that it can
 * only wrap at the slash.
 */
package store.denco.assembler.feature.wms

import androidx.compose.animation.Animatable
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp

import coil.compose.AsyncImage

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import store.denco.assembler.R
import store.denco.assembler.data.offline.StockOperation
import store.denco.assembler.ui.canon.CanonUndoButton
import store.denco.assembler.ui.canon.codeHeroStyle
import store.denco.assembler.ui.component.photoFrame
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

// An operation younger than this still gets the success flash on the hero row.
private const val FRESH_MS = 5_000L

// Number of placeholder rows shown while target contents load.
private const val SKELETON_ROWS = 3

// Duration of the hero row's fade back from the success tint to the surface.
private const val HIGHLIGHT_MS = 900

@Composable
fun FeedNote(text: String) {
    // Plain muted note with the same horizontal inset as the row content, so it lines up with the
    // groups around it.
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceMd),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/** Section title with either an undo button or, failing that, an optional summary on the right. */
@Composable
fun SectionHeader(
    title: String,
    summary: String? = null,
    undo: (() -> Unit)? = null,
    enabled: Boolean = true,
) {
    val colors = MaterialTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetMin)
            .padding(start = Dimens.spaceSm, top = Dimens.spaceXs, end = Dimens.spaceXxs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title takes all the remaining width through weight, which pushes the undo button or
        // summary to the end edge.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = colors.onSurfaceVariant,
            style = tnum(
                MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.W600),
            ),
        )
        // Undo takes precedence: when an undo callback is given, the summary is not shown even if
        // one is passed.
        if (undo != null) {
            // The button gets the same minimum height as the row, so switching between the undo
            // button and the summary does not change the header height.
            CanonUndoButton(
                onClick = { if (enabled) undo() },
                modifier = Modifier.heightIn(min = Dimens.targetMin),
            )
        } else if (summary != null) {
            Text(
                text = summary,
                modifier = Modifier.padding(end = Dimens.spaceXs),
                color = colors.onSurfaceVariant,
                style = tnum(MaterialTheme.typography.labelMedium),
            )
        }
    }
}

/** A rounded surface strip holding a column of rows. */
@Composable
private fun Group(content: @Composable () -> Unit) {
    // The bottom padding separates stacked groups, so callers can place several groups in a column
    // without adding spacers.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = Dimens.spaceXs),
        shape = RoundedCornerShape(Dimens.radiusSm),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column { content() }
    }
}

/** Divider inset from the start edge. */
@Composable
internal fun Hairline() {
    // The start inset matches the spaceSm horizontal padding the rows use, so the line begins
    // under the text rather than at the strip edge.
    HorizontalDivider(
        modifier = Modifier.padding(start = Dimens.spaceSm),
        color = WarehouseTokens.stockBorder,
    )
}

@Composable
fun HeroRow(op: StockOperation, target: String?) {
    val colors = MaterialTheme.colorScheme
    // A freshly confirmed operation starts tinted and fades back to the surface;
    // keyed by id so only a new operation restarts the flash.
    val surface = colors.surface
    // Fresh means confirmed (it has a transaction id), not undone and less than FRESH_MS old. For
    // example, an operation 2,000 ms old counts as fresh, but one 6,000 ms old does not and starts
    // straight at the surface colour.
    val fresh = op.transactionId != null && !op.undone &&
        System.currentTimeMillis() - op.atMillis < FRESH_MS
    // The starting colour is chosen only when the Animatable is first created for this id. Later
    // recompositions of the same operation keep the running value, even after it stops being
    // fresh.
    val background = remember(op.id) {
        Animatable(if (fresh) WarehouseTokens.stockSuccessContainer else surface)
    }
    // This always animates toward the surface colour. For a row that was not fresh, the start and
    // end colours are the same, so the effect changes nothing visible.
    LaunchedEffect(op.id) {
        background.animateTo(surface, tween(HIGHLIGHT_MS))
    }
    val struck = if (op.undone) TextDecoration.LineThrough else null
    // The clip comes before the background, so the tint is drawn with rounded corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Dimens.radiusSm))
            .background(background.value)
            .heightIn(min = PrimitiveTokens.spacing20)
            .padding(Dimens.spaceSm),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Photo(op.imageUrl)
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.Top) {
                // The display name falls back to the label when there is none. It is limited to
                // two lines with an ellipsis so the quantity column keeps its place beside it.
                Text(
                    text = op.name ?: op.label,
                    modifier = Modifier
                        .weight(1f)
                        .testTag("feed-name-clamp"),
                    textDecoration = struck,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The same strike-through is passed in so an undone quantity is crossed out along
                // with the name.
                HeroQuantity(op.quantity, struck)
            }
            Text(
                text = articleAnnotated(op),
                textDecoration = struck,
                style = tnum(MaterialTheme.typography.bodySmall),
            )
            // Only show the placement when it differs from the current target.
            val onShelf = op.place?.let(::displayCode).takeIf { it != target }
            if (onShelf != null) {
                Text(
                    text = "\u2192 $onShelf",
                    color = colors.onSurfaceVariant,
                    style = tnum(MaterialTheme.typography.bodySmall),
                )
            }
            // StatusMark draws nothing for a confirmed operation that is not undone and has no
            // duplicate flag.
            StatusMark(op)
        }
    }
}

/** The quantity as a muted "\u00d7" followed by the number. */
@Composable
private fun HeroQuantity(quantity: Int, decoration: TextDecoration?) {
    // Only the "×" sign gets the muted colour and W500 weight. The number keeps the codeHeroStyle
    // look, and the minimum width with end alignment keeps short and long quantities right-aligned
    // in the same column.
    Text(
        text = buildAnnotatedString {
            withStyle(
                MaterialTheme.typography.bodyMedium.toSpanStyle().copy(
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.W500,
                ),
            ) { append("\u00d7") }
            append(quantity.toString())
        },
        modifier = Modifier.widthIn(min = PrimitiveTokens.spacing14),
        textDecoration = decoration,
        textAlign = TextAlign.End,
        maxLines = 1,
        style = codeHeroStyle(),
    )
}

/**
 * The article in secondary ink followed by a slash and a zero-width break, then the variant
 * (or the scanned code) in bold. Hyphens become non-breaking hyphens and spaces in the variant
 * become non-breaking spaces, so a line may only wrap after the slash.
 */
fun articleAnnotated(op: StockOperation): AnnotatedString =
    buildAnnotatedString {
        // With no article, the span and the slash are skipped, and only the bold variant or code
        // is written.
        op.article?.let { article ->
            withStyle(SpanStyle(color = WarehouseTokens.stockInkSecondary)) {
                // Every hyphen is swapped for U+2011. For example, "AB-12" stays on one line
                // instead of breaking after "AB-".
                append(article.replace('-', '\u2011'))
                // The zero-width space after the slash is the only break opportunity this builder
                // adds, so a long line wraps right after the slash.
                append("/\u200B")
            }
        }
        withStyle(SpanStyle(fontWeight = FontWeight.W600)) {
            // This falls back from the variant to the scanned code and then to an empty string, so
            // the bold part is never null. Spaces are made non-breaking here as well.
            append((op.variant ?: op.scannedCode.orEmpty()).replace('-', '\u2011').replace(' ', '\u00A0'))
        }
    }


/** Fixed-size photo frame; a placeholder icon fills it when there is no image URL. */
@Composable
private fun Photo(url: String?, side: Dp = Dimens.stockPhoto) {
    // The frame, clip and spotlight background apply to both branches, so the placeholder icon and
    // the loaded image share the same rounded box.
    val shape = RoundedCornerShape(Dimens.radiusSm)
    Box(
        modifier = Modifier
            .photoFrame(side)
            .clip(shape)
            .background(WarehouseTokens.stockSpotlight),
        contentAlignment = Alignment.Center,
    ) {
        // A blank URL counts as missing, so no image request is made for it.
        if (url.isNullOrBlank()) {
            Icon(
                Icons.Outlined.Inventory2,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            // ContentScale.Fit shows the whole image inside the square frame. Any spare space
            // shows the spotlight background behind it.
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier.photoFrame(side),
                contentScale = ContentScale.Fit,
            )
        }
    }
}

@Composable
private fun StatusMark(op: StockOperation) {
    // An undone operation shows exactly one mark: rejected if it was rejected, otherwise undone.
    // The duplicate and queued marks are not shown for it.
    val marks = if (op.undone) {
        listOf(
            stringResource(
                if (op.rejected) R.string.wms_stock_status_rejected else R.string.wms_stock_status_undone
            )
        )
    } else {
        // Each mark is added only when its condition holds, so a live operation can show zero, one
        // or two marks. Both appear when it is flagged as a suspected duplicate and also has no
        // transaction id yet.
        listOfNotNull(
            stringResource(R.string.wms_stock_status_suspected_duplicate).takeIf { op.suspectedDuplicate },
            stringResource(R.string.stocktake_status_queued).takeIf { op.transactionId == null },
        )
    }
    // Returning early here skips the dot and text row entirely, so confirmed rows take no extra
    // height.
    if (marks.isEmpty()) return
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Status dot beside the status text
        Box(
            Modifier
                .size(Dimens.spaceXs)
                .clip(CircleShape)
                .background(WarehouseTokens.stockQueuedInk),
        )
        // Two marks are joined with a spaced middle dot into one line, and a single mark appears
        // as it is.
        Text(
            text = marks.joinToString(" \u00b7 "),
            color = WarehouseTokens.stockQueuedInk,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W600),
        )
    }
}

@Composable
fun RecordGroup(name: String?, records: List<StockOperation>, showPlace: Boolean) {
    // Without a name, the group holds only the record rows and no header or leading divider.
    Group {
        if (name != null) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.targetMin)
                    .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs),
            ) {
                // The testTag is shared with the other name texts in this file. This one allows
                // three lines before the ellipsis.
                Text(
                    text = name,
                    modifier = Modifier.testTag("feed-name-clamp"),
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W500),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                )
                // The article under the header is taken from the first record, so this call
                // expects a non-empty list whenever a name is given.
                records.first().article?.let { article ->
                    Text(
                        text = article,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Hairline()
        }
        // A divider goes between records only. The divider after the header comes from the
        // Hairline above, so the first record is never double-lined.
        records.forEachIndexed { index, op ->
            if (index > 0) Hairline()
            RecordRow(op, showPlace)
        }
    }
}

@Composable
private fun RecordRow(op: StockOperation, showPlace: Boolean) {
    // Only the variant and quantity get the strike-through; the time stays readable for undone
    // rows.
    val struck = if (op.undone) TextDecoration.LineThrough else null
    // The time is computed once and used both for the visible text and for the spoken description.
    val time = shiftTime(op.atMillis)
    // The quantity resource is formatted with the number, so the spoken text uses the localized
    // form while the visible column shows "×" and the number.
    val qty = stringResource(R.string.wms_stock_qty_suffix, op.quantity)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = PrimitiveTokens.spacing9)
            .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXxs)
            .testTag("stock-record")
            // The whole row is read out as one node
            .semantics(mergeDescendants = true) {
                // The description has the form variant-or-label, then time, comma and quantity, so
                // a screen reader reads the merged row as one phrase.
                contentDescription = "${op.variant ?: op.label} $time, $qty"
            },
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = op.variant ?: op.label,
                textDecoration = struck,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = tnum(MaterialTheme.typography.bodySmall),
            )
            // Placement is hidden unless the caller asks for it. An operation without a placement
            // shows nothing even then.
            if (showPlace) {
                op.place?.let { place ->
                    Text(
                        text = displayCode(place),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = tnum(MaterialTheme.typography.bodySmall),
                    )
                }
            }
            StatusMark(op)
        }
        // The minimum width keeps times aligned across rows even when the status line changes a
        // row's height.
        Text(
            text = time,
            modifier = Modifier.widthIn(min = Dimens.stockTimeColumn),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.End,
            style = tnum(MaterialTheme.typography.bodySmall),
        )
        // The quantity has a minimum width and end alignment, so single and multi-digit counts
        // line up on their right edge.
        Text(
            text = "\u00d7${op.quantity}",
            modifier = Modifier.widthIn(min = PrimitiveTokens.spacing10),
            textDecoration = struck,
            textAlign = TextAlign.End,
            maxLines = 1,
            style = tnum(MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W600)),
        )
    }
}

@Composable
fun EmptyGroup(text: String) {
    // The empty message is wrapped in its own Group, so it looks like a one-row list.
    Group { RowText(text) }
}

@Composable
private fun RowText(text: String, ink: Color = MaterialTheme.colorScheme.onSurfaceVariant) {
    // The minimum height and padding match the other tappable rows, so a text-only row is as tall
    // as a link row.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetMin)
            .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceSm),
        color = ink,
        style = MaterialTheme.typography.bodyMedium,
    )
}

@Composable
fun LinkRow(text: String, open: Boolean = false, onClick: () -> Unit) {
    Group {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetMin)
                .clickable(onClick = onClick)
                .padding(horizontal = Dimens.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = text,
                modifier = Modifier.weight(1f),
                color = WarehouseTokens.stockAccentText,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W500),
            )
            Icon(
                imageVector = if (open) Icons.Outlined.ExpandMore else Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                contentDescription = null,
                tint = WarehouseTokens.stockAccentText,
            )
        }
    }
}

@Composable
fun ContentsGroup(contents: TargetContents?, onShow: () -> Unit) {
    // Branch order matters. A null value means nothing was requested yet, so a link is shown.
    // Loading is checked before error, so placeholders are shown even while an earlier error is
    // still set. Only after that are the error, empty and filled states checked.
    when {
        contents == null -> LinkRow(
            stringResource(R.string.wms_stock_feed_show_contents),
            onClick = onShow,
        )
        contents.loading -> Group {
            // Placeholder rows while the contents load
            repeat(SKELETON_ROWS) { index ->
                if (index > 0) Hairline()
                // Each placeholder is a rounded spotlight block with the same minimum height as a
                // real row, so the group does not jump when the contents arrive.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.targetMin)
                        .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs)
                        .clip(RoundedCornerShape(Dimens.radiusSm))
                        .background(WarehouseTokens.stockSpotlight),
                )
            }
        }
        // The error text is shown in error ink, and the refresh button calls onShow again, the
        // same callback the initial link used.
        contents.error != null -> Group {
            RowText(contents.error, ink = WarehouseTokens.stockErrorInk)
            Hairline()
            TextButton(
                onClick = onShow,
                modifier = Modifier.heightIn(min = Dimens.targetMin),
            ) { Text(stringResource(R.string.refresh), maxLines = 1) }
        }
        // An empty result gets its own message instead of an empty strip.
        contents.rows.isEmpty() -> EmptyGroup(stringResource(R.string.wms_stock_feed_contents_empty))
        else -> Group {
            contents.rows.forEachIndexed { index, out ->
                if (index > 0) Hairline()
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.targetMin)
                        .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Photo(out.imageUrl, Dimens.photoIdentityRow)
                    Column(modifier = Modifier.weight(1f)) {
                        // A blank product name falls back to the SKU code, so the row never has an
                        // empty title, even though the code then appears twice.
                        Text(
                            text = out.productName.ifBlank { out.skuCode },
                            modifier = Modifier.testTag("feed-name-clamp"),
                            style = MaterialTheme.typography.bodyMedium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 3,
                        )
                        Text(
                            text = out.skuCode,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = tnum(MaterialTheme.typography.bodySmall),
                        )
                    }
                    // The on-hand quantity has no minimum width, unlike the record rows, so its
                    // right edge follows the text length.
                    Text(
                        text = "\u00d7${out.qtyOnHand}",
                        style = tnum(MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W600)),
                    )
                }
            }
        }
    }
}

@Composable
fun TodayGroup(rows: List<Triple<String, Long, Int>>) {
    // When there are no rows, nothing is drawn at all, not even an empty strip.
    if (rows.isEmpty()) return
    Group {
        // Each triple is read as code, time in epoch milliseconds, and quantity.
        rows.forEachIndexed { index, (code, at, quantity) ->
            if (index > 0) Hairline()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.targetMin)
                    .padding(horizontal = Dimens.spaceSm),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = heroCode(code),
                    modifier = Modifier.weight(1f),
                    style = tnum(MaterialTheme.typography.bodyMedium),
                )
                Text(
                    text = shiftTime(at),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = tnum(MaterialTheme.typography.bodyMedium),
                )
                // The quantity is formatted through a string resource instead of the "×" prefix
                // used elsewhere.
                Text(
                    text = stringResource(R.string.remove_skip_qty, quantity),
                    style = tnum(MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W600)),
                )
            }
        }
    }
}

@Composable
fun shiftTime(atMillis: Long): String {
    // The formatter is remembered per call site, so it is built once with the locale in effect at
    // first composition.
    val format = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    // The result is a 24-hour hours and minutes string in the default time zone. For example, an
    // instant at 13:05 local time becomes "13:05".
    return format.format(Date(atMillis))
}
