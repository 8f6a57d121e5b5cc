package store.denco.assembler.feature.picking.component

import android.content.Context
import android.view.KeyEvent
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.data.scan.WedgeKeyDecoder
import store.denco.assembler.data.scan.enterSubmitVerdict
import store.denco.assembler.feature.picking.PickFeel
import store.denco.assembler.feature.picking.rememberPickHaptics
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Quantity input pad for picking-style screens.
 *
 * Self-contained: owns the digit text, [doneLabel], and Done. A physical wedge
 * types Enter → same as Done; confirmable states call [onDone], blocked states
 * give haptic feedback.
 *
 * [stats] is an optional line above the value; [below] hosts feedback under the
 * keys. Done is enabled once a value ≥ [min] is typed; [max] caps the digits.
 */

/** Stable test tag for the quantity value text. */
const val PAD_VALUE_TAG = "pick-quantity-value"

/** Stable test tag for the Done key. */
const val PAD_DONE_TAG = "pick-pad-key-done"

/** Backspace key label. */
const val PAD_BACKSPACE = "\u232B"

/** Alpha of the "0" placeholder shown while nothing is typed. */
private const val PLACEHOLDER_ALPHA = 0.3f

/**
 * Example: padKeyTag("5") gives "pick-pad-key-5". Backspace is tagged with its glyph.
 */
fun padKeyTag(key: String): String = "pick-pad-key-$key"

/**
 * Appends [digit] if the result stays at or below [max]; leading zeros are
 * dropped. Invalid digit → null (blocked). Same digit-buffer rules for every caller.
 */
fun quantityAppend(current: String, digit: Char, max: Int): String? {
    if (!digit.isDigit()) return null
    // Leading zeros collapse but a lone zero survives: "" + '0' gives "0" and "0" + '5' gives "5",
    // so typing 0 is a real entry that is distinct from nothing typed.
    val next = (current + digit).trimStart('0').ifEmpty { "0" }
    // Too many digits for an Int make toIntOrNull return null, so the key is blocked instead of
    // the value wrapping.
    val value = next.toIntOrNull() ?: return null
    // Example with max 100: "12" + '3' gives 123, which is rejected; with max 0 only "0" is ever
    // accepted.
    return next.takeIf { value <= max }
}

/** Removes the last digit. Shared backspace semantics. */
fun quantityBackspace(current: String): String = current.dropLast(1)

/**
 * Wedge hardware digit → [Char], or null. Uses [WedgeKeyDecoder]'s US-ASCII mapping.
 */
fun padHardwareDigit(keyCode: Int): Char? =
    WedgeKeyDecoder.usAsciiChar(keyCode, false)?.takeIf { it.isDigit() }

/**
 * Stats line for a pad [stats] param; the remaining count clamps via [coerceAtLeast].
 */
fun quantityStats(context: Context, required: Int, picked: Int): String =
    context.getString(R.string.pick_ui_qty_stats, required, picked, (required - picked).coerceAtLeast(0))

private val NUMBER_SIZE = 40.sp
private val NUMBER_LINE = 48.sp
// Key height and max width come from theme tokens.
private val KEY_HEIGHT = Dimens.targetStep
private val KEY_WIDTH = Dimens.keyPad

@Suppress("LongMethod")
@Composable
fun PickQuantityPad(
    max: Int,
    onDone: (Int) -> Unit,
    modifier: Modifier = Modifier,
    initial: Int = 0,
    min: Int = 0,
    stats: String? = null,
    doneLabel: String = stringResource(R.string.pick_ui_pad_done),
    below: @Composable (Int) -> Unit = {},
) {
    // A non-positive initial starts the pad empty with the placeholder showing. rememberSaveable
    // keeps typed digits across recreation, and later changes to initial are not re-read.
    var text by rememberSaveable { mutableStateOf(initial.takeIf { it > 0 }?.toString() ?: "") }
    val feel = rememberPickHaptics()
    val value = text.toIntOrNull() ?: 0
    val hasText = text.isNotEmpty()
    // Empty text is never confirmable, even when min is 0, so Done and Enter both need at least
    // one typed digit or a positive initial.
    val confirmable = hasText && value >= min
    val padFocus = remember { FocusRequester() }
    // The pad takes focus on first composition so wedge keys reach onPreviewKeyEvent. runCatching
    // keeps a failed request from crashing composition.
    LaunchedEffect(Unit) { runCatching { padFocus.requestFocus() } }

    /** Handles wedge [event]: digits, Enter, backspace. → true when consumed. */
    fun onHardwareKey(event: KeyEvent): Boolean {
        // Digits and backspace act only on ACTION_DOWN, but the matching up event is still
        // consumed so it cannot reach other handlers.
        val down = event.action == KeyEvent.ACTION_DOWN
        // Enter confirms through the same gate as Done.
        // → true = confirm, false = swallow, null = not Enter.
        enterSubmitVerdict(event.keyCode, event.action)?.let { confirm ->
            if (confirm) if (confirmable) onDone(value) else feel(PickFeel.NothingNew)
            // Every Enter phase is consumed, whether it confirms, gives blocked feedback, or is
            // swallowed.
            return true
        }
        padHardwareDigit(event.keyCode)?.let { digit ->
            if (down) quantityAppend(text, digit, max)?.let { text = it } ?: feel(PickFeel.NothingNew)
            return true
        }
        if (event.keyCode == KeyEvent.KEYCODE_DEL) {
            if (down) text = quantityBackspace(text)
            return true
        }
        // Any other key passes through to the rest of the UI.
        return false
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .onPreviewKeyEvent { onHardwareKey(it.nativeKeyEvent) }
            .focusRequester(padFocus)
            .focusable(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
    ) {
        if (stats != null) {
            Text(
                stats,
                Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 2,
                style = tnum(MaterialTheme.typography.bodyMedium),
            )
        }
        // An empty buffer shows a faded "0", while a typed "0" shows at full alpha.
        Text(
            text.ifEmpty { "0" },
            modifier = Modifier
                .fillMaxWidth()
                .alpha(if (hasText) 1f else PLACEHOLDER_ALPHA)
                .testTag(PAD_VALUE_TAG),
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = tnum(MaterialTheme.typography.displayLarge).copy(
                fontSize = NUMBER_SIZE,
                fontWeight = FontWeight.W700,
                fontFamily = FontFamily.Monospace,
                lineHeight = NUMBER_LINE,
            ),
        )
        ('1'..'9').chunked(3).forEach { row ->
            PadRow {
                row.forEach { digit ->
                    PadKey(
                        digit.toString(),
                        padKeyTag(digit.toString()),
                        Modifier.weight(1f),
                        onClick = {
                            quantityAppend(text, digit, max)?.let { text = it } ?: feel(PickFeel.NothingNew)
                        },
                    )
                }
            }
        }
        PadRow {
            // A tap removes one digit and a long press clears the whole buffer.
            PadKey(
                PAD_BACKSPACE,
                padKeyTag(PAD_BACKSPACE),
                Modifier.weight(1f),
                onClick = { text = quantityBackspace(text) },
                onLongClick = { text = "" },
            )
            PadKey(
                "0",
                padKeyTag("0"),
                Modifier.weight(1f),
                onClick = {
                    quantityAppend(text, '0', max)?.let { text = it } ?: feel(PickFeel.NothingNew)
                },
            )
            // The zero label shows for both an empty and a typed "0" when min is 0, but the key
            // stays disabled until something is typed.
            PadKey(
                if (value == 0 && min == 0) stringResource(R.string.pick_ui_pad_zero) else doneLabel,
                PAD_DONE_TAG,
                Modifier.weight(1f),
                enabled = confirmable,
                filled = true,
                onClick = { onDone(value) },
            )
        }
        // below receives 0 while nothing is typed.
        below(value)
    }
}

/** One pad row: [Dimens.spaceXs] between keys, top-aligned. */
@Composable
private fun PadRow(content: @Composable RowScope.() -> Unit) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        verticalAlignment = Alignment.Top,
    ) { content() }
}

/** One pad key; [labelStyle] follows [label] width — glyphs stay headline. */
@Composable
private fun RowScope.PadKey(
    label: String,
    tag: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    filled: Boolean = false,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
) {
    val scheme = MaterialTheme.colorScheme
    val container = when {
        // A filled key uses primary only while enabled, so a disabled Done falls back to
        // surfaceVariant.
        filled && enabled -> scheme.primary
        filled -> scheme.surfaceVariant
        else -> scheme.surfaceContainerHigh
    }
    val content = when {
        filled && enabled -> scheme.onPrimary
        enabled -> scheme.onSurface
        else -> scheme.onSurfaceVariant
    }

    Surface(
        shape = MaterialTheme.shapes.medium,
        color = container,
        contentColor = content,
        modifier = modifier
            .height(KEY_HEIGHT)
            .widthIn(max = KEY_WIDTH)
            .testTag(tag)
            .combinedClickable(
                enabled = enabled,
                onLongClick = onLongClick,
                onClick = onClick,
            ),
    ) {
        Box(contentAlignment = Alignment.Center) {
            // Digits and the one-character backspace glyph keep the headline style. A label longer
            // than two characters, such as a Done text, drops to labelLarge so it fits.
            val labelStyle = if (label.length > 2) {
                MaterialTheme.typography.labelLarge
            } else {
                tnum(MaterialTheme.typography.headlineMedium)
            }
            Text(
                label,
                modifier = Modifier.heightIn(min = PrimitiveTokens.spacing0),
                color = Color.Unspecified,
                textAlign = TextAlign.Center,
                maxLines = 2,
                style = labelStyle,
            )
        }
    }
}
