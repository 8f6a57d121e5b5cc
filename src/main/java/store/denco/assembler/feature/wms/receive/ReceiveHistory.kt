package store.denco.assembler.feature.wms.receive

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import kotlin.text.Regex
import store.denco.assembler.R
import store.denco.assembler.data.offline.StockOperation
import store.denco.assembler.feature.wms.articleAnnotated
import store.denco.assembler.feature.wms.displayCode
import store.denco.assembler.feature.wms.shiftTime
import store.denco.assembler.ui.canon.CanonUndoButton
import store.denco.assembler.ui.canon.cellCodeAnnotated
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

// Fade-back timing after a color flash.
private const val FADE_MS = 900

/** Records shown in the feed. */
const val ROWS = 3

/**
 * The shared operation feed: every shown record is one [HistoryRow] under the "just now"
 * header. The newest record's undo or status word sits on the header; from the second row on
 * an undoable record carries the inline undo action. With nothing to show, the feed falls
 * back to the "just now" chip line.
 */
@Composable
fun ReceiveFeed(
    state: ReceiveWorkUiState,
    highlight: Boolean,
    onUndo: (StockOperation) -> Unit,
    onUndoChip: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the newest ROWS records are shown.
    val rows = state.history.take(ROWS)
    if (rows.isEmpty()) {
        // Nothing recorded yet: fall back to the "just now" chip line.
        JustNowRow(state.chip, highlight, onUndoChip, modifier)
        return
    }
    val newest = rows.first()
    Column(modifier.fillMaxWidth().testTag("stk-just-now")) {
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetSecondary),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(R.string.stk_just_now),
                Modifier.weight(1f),
                color = WarehouseTokens.stockInkSecondary,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
            )
            // An undoable newest record carries the inline undo.
            if (newest.id in state.undoable) {
                CanonUndoButton(onClick = { onUndo(newest) })
            } else if (newest.rejected) {
                Status(stringResource(R.string.stk_not_written), WarehouseTokens.stockErrorInk)
            } else if (newest.undone) {
                // An undone record carries no status word.
            } else if (newest.transactionId == null) {
                Status(stringResource(R.string.stk_not_sent), WarehouseTokens.stockQueuedInk)
            }
        }
        // Only the first row can be highlighted, and only while the feed itself is highlighted.
        rows.forEachIndexed { index, operation ->
            HistoryRow(
                operation = operation,
                highlight = highlight && index == 0,
                // The newest record's undo sits on the "just now" header; older undoable
                // records carry it inline.
                onUndo = if (index > 0 && operation.id in state.undoable) {
                    { onUndo(operation) }
                } else {
                    null
                },
            )
        }
    }
}

/** One confirmed operation. */
@Composable
private fun HistoryRow(
    operation: StockOperation,
    highlight: Boolean,
    onUndo: (() -> Unit)?,
) {
    // Status stays in text accompanying the color. The highlighted row flashes in at once;
    // every row fades back to its resting container. Undone records are struck through.
    val neutral = MaterialTheme.colorScheme.surface
    // Order sets precedence: a rejected record stays on the error container even when undone or
    // highlighted, and an undone one never flashes success.
    val target = when {
        operation.rejected -> WarehouseTokens.stockErrorContainer
        operation.undone -> WarehouseTokens.stockIdleContainer
        highlight -> WarehouseTokens.stockSuccessContainer
        else -> neutral
    }
    // A highlighted row jumps to its color with a zero-length tween. When the highlight drops, the
    // target returns to neutral with FADE_MS, so the flash fades out over 900 ms.
    val container by animateColorAsState(
        targetValue = target,
        animationSpec = tween(if (highlight) 0 else FADE_MS),
        label = "receive-history",
    )
    // The ink is picked by comparing the target against token values, so it changes at once while
    // the container is still fading. A neutral row falls through to the plain ink. If two tokens
    // ever share a color value, the earlier branch wins.
    val statusInk = when (target) {
        WarehouseTokens.stockErrorContainer -> WarehouseTokens.stockErrorInk
        WarehouseTokens.stockSuccessContainer -> WarehouseTokens.stockSuccessInk
        WarehouseTokens.stockIdleContainer -> WarehouseTokens.stockIdleInk
        else -> WarehouseTokens.stockInk
    }
    // The secondary line stays muted only on a neutral row. Any tinted row, including an undone
    // one, uses the status ink so the text reads against its container.
    val secondaryInk = if (target == neutral) WarehouseTokens.stockInkSecondary else statusInk
    val strike = if (operation.undone) TextDecoration.LineThrough else null
    val time = shiftTime(operation.atMillis)
    // A record without a place gets no destination segment and an empty place in its description.
    val cellCode = operation.place?.let { displayCode(it) }
    // A variant or a name marks a record that gets the article line and the quantity.
    val hasPlace = operation.variant != null || operation.name != null
    Surface(
        modifier = Modifier.fillMaxWidth().padding(bottom = Dimens.spaceXxxs),
        shape = RoundedCornerShape(Dimens.radiusSm),
        color = container,
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetSecondary)
                .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXxs)
                .testTag("stock-record")
                .semantics(mergeDescendants = true) {
                    // Without a variant the label names the record. Without a place the
                    // description ends in an empty segment.
                    val article = operation.variant ?: operation.label
                    contentDescription = "$article ×${operation.quantity}, $time, ${cellCode ?: ""}"
                },
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                // The first line names the record: its article when it has a variant or a
                // name, else its scanned code or label.
                val primary = if (hasPlace) {
                    articleAnnotated(operation)
                } else {
                    codeAnnotated(operation.scannedCode ?: operation.label, statusInk)
                }
                Text(
                    primary,
                    color = statusInk,
                    textDecoration = strike,
                    // Only article lines wrap; code lines stay on one line.
                    softWrap = hasPlace,
                    style = tnum(MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium)),
                )
                // The secondary line: destination place, product name and quantity when
                // present, then the time.
                val secondary = buildAnnotatedString {
                    // With no place the arrow and its separator are skipped entirely. The no-break
                    // space keeps the arrow on the same line as the place.
                    if (cellCode != null) {
                        // The destination: an arrow, then the place.
                        withStyle(SpanStyle(color = statusInk, fontWeight = FontWeight.SemiBold)) { append("\u2192\u00A0") }
                        append(placeAnnotated(cellCode))
                        append(" · ")
                    }
                    operation.name?.let { append("$it ") }
                    // The quantity is struck through with the article when the record is undone.
                    // The no-break space keeps the multiplication sign with its number. The time
                    // that follows is never struck.
                    if (hasPlace) {
                        withStyle(SpanStyle(textDecoration = strike)) { append("×\u00A0${operation.quantity} · ") }
                    }
                    append(time)
                }
                Text(
                    secondary,
                    color = secondaryInk,
                    style = tnum(MaterialTheme.typography.bodyMedium),
                )
            }
            // Undo is offered only when the feed passes an action.
            if (onUndo != null) {
                // The minimum height keeps the inline undo a full touch target even in a compact
                // row.
                TextButton(
                    onClick = onUndo,
                    modifier = Modifier.heightIn(min = Dimens.targetMin),
                ) {
                    undoButtonText()
                }
            }
        }
    }
}

/**
 * The scanned code split by [shortCode]: the first part muted in regular weight, the second
 * part bold in [ink].
 */
private fun codeAnnotated(code: String, ink: Color): AnnotatedString = buildAnnotatedString {
    // The two parts are appended in order, so the full code reads unchanged with only its styling
    // split.
    val (stem, suffix) = shortCode(code)
    withStyle(SpanStyle(color = WarehouseTokens.stockInkSecondary, fontWeight = FontWeight.Normal)) { append(stem) }
    withStyle(SpanStyle(color = ink, fontWeight = FontWeight.Bold)) { append(suffix) }
}

/**
 * The destination place: our box codes go through [ourBox], cell codes through
 * [cellCodeAnnotated]; anything else keeps its spaces unbroken.
 */
private fun placeAnnotated(place: String): AnnotatedString =
    // Our boxes, with or without the HU: prefix.
    if (place.matches(Regex("^(HU:)?[PB]\\d{12}$"))) AnnotatedString(ourBox(place))
    else if (place.contains('.')) cellCodeAnnotated(place)
    else AnnotatedString(place.replace(' ', '\u00A0'))

@Composable
private fun Status(text: String, color: Color) {
    Text(
        text,
        Modifier.padding(horizontal = Dimens.spaceSm),
        color = color,
        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
    )
}
