/*
 * Renders a PIN entry screen made of a logo, a one-line headline, four PIN dots, a hint and a 3×4
 * keypad with digits, backspace and cancel. The caller owns all state: it passes in the current
 * pin, headline, hint and enabled flag, and gets key presses back through onDigit, onBackspace and
 * onCancel, so nothing here edits the pin. PinPadScreen lays out the screen and PinCells draws the
 * dots. PadKey and PadAction both go through PadButton, which gives every key the same weighted
 * size, press scaling, accessibility label and colour rules. A retry state, computed from an empty
 * pin plus the retry headline text, turns the dots and hint to the error colour.
 */
package store.denco.assembler.feature.login

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Backspace
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.LoginDimens

/**
 * Scale of an empty dot, so it draws at 60% of the pinDot size; filled dots animate up to 1f.
 */
private const val DOT_FROM = 0.6f
/**
 * Numeric weight between SemiBold (600) and Bold (700), passed to FontWeight for the headline.
 */
private const val PIN_HEADLINE_WEIGHT = 650

/**
 * Numeric PIN pad — digits, backspace, cancel, logo and PIN dots.
 *
 * @param wide when true the column uses the card padding and the keys sit at a fixed
 *   height; when false the column fills the height and the keys flex to share the
 *   remaining vertical space.
 * @param enabled keys are inert when false.
 */
@Composable
fun PinPadScreen(
    headline: String,
    hint: String?,
    pin: String,
    enabled: Boolean,
    onDigit: (Char) -> Unit,
    onBackspace: () -> Unit,
    onCancel: () -> Unit,
    wide: Boolean = false,
) {
    val cs = MaterialTheme.colorScheme
    // Retry is true only when the headline matches the localized retry string exactly and nothing
    // has been typed yet, so the first digit clears the error colouring.
    val retry = pin.isEmpty() && headline == stringResource(R.string.login_headline_pin_retry)
    // The offset value is keyed on the headline and is only active while the pin is empty;
    // PinCells gets it as a horizontal offset.
    val shakeDp = rememberShakeDp(
        trigger = headline,
        active = pin.isEmpty(),
    )

    // In wide mode the column uses the card paddings and wraps its content. In narrow mode it
    // fills the height so the weighted keypad column below has space left to absorb.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (wide) {
                    Modifier.padding(
                        start = LoginDimens.cardPadH,
                        top = LoginDimens.cardPadTop,
                        end = LoginDimens.cardPadH,
                        bottom = LoginDimens.cardPadBottom,
                    )
                } else {
                    Modifier
                        .fillMaxHeight()
                        .padding(horizontal = LoginDimens.pinPadH, vertical = LoginDimens.pinPadV)
                },
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The logo has no tap action on PIN entry.
        LoginLogo(LoginDimens.logoHeightPin, showDiag = false, onHold = {})
        Spacer(Modifier.height(LoginDimens.pinGapLogo))

        // The headline is kept on one line with no wrap, and step-based auto-size shrinks it from
        // spHeadline toward spHeadlineMin to fit the width.
        BasicText(
            text = headline,
            modifier = Modifier.fillMaxWidth(),
            style = loginStyle(LoginDimens.spHeadline, FontWeight(PIN_HEADLINE_WEIGHT)).copy(
                color = cs.onBackground,
                textAlign = TextAlign.Center,
                lineHeight = LoginDimens.spHeadlineLine,
            ),
            softWrap = false,
            maxLines = 1,
            autoSize = TextAutoSize.StepBased(LoginDimens.spHeadlineMin, LoginDimens.spHeadline),
        )

        Spacer(Modifier.height(LoginDimens.pinGapLogo))
        // The lambda form of offset is applied at placement, so a changing shake value moves the
        // dots without re-measuring the layout; roundToPx turns the dp value into whole pixels.
        PinCells(pin = pin, retry = retry, modifier = Modifier.offset { IntOffset(shakeDp.dp.roundToPx(), 0) })
        Spacer(Modifier.height(LoginDimens.pinGapHint))
        // The hint always reserves two lines, even when it is null, so the keypad below keeps its
        // position when a hint appears or goes away.
        Text(
            text = hint.orEmpty(),
            modifier = Modifier
                .widthIn(max = LoginDimens.hintMaxWidth)
                .fillMaxWidth(),
            color = if (retry) cs.error else cs.onSurfaceVariant,
            textAlign = TextAlign.Center,
            minLines = 2,
            style = loginStyle(LoginDimens.spHint, FontWeight.Normal),
        )
        Spacer(Modifier.height(LoginDimens.pinGapKeys))

        // Each PadRow has weight 1, so the four rows split this column's height equally, less
        // three pinKeyGap gaps.
        Column(
            modifier = Modifier
                .then(
                    if (wide) {
                        // Keys stay at a fixed touch height.
                        Modifier.height(LoginDimens.pinPadWideHeight)
                    } else {
                        // The weight takes whatever height is left after the header, and heightIn
                        // caps it at pinPadMaxHeight on tall screens.
                        Modifier
                            .weight(1f, fill = true)
                            .heightIn(max = LoginDimens.pinPadMaxHeight)
                    },
                )
                .widthIn(max = LoginDimens.pinMaxWidth)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(LoginDimens.pinKeyGap),
            horizontalAlignment = Alignment.Start,
        ) {
            // No `combinedClickable` / multi-event keys: single onClick only.
            PadRow {
                PadKey("1", enabled = enabled, onDigit)
                PadKey("2", enabled = enabled, onDigit)
                PadKey("3", enabled = enabled, onDigit)
            }
            PadRow {
                PadKey("4", enabled = enabled, onDigit)
                PadKey("5", enabled = enabled, onDigit)
                PadKey("6", enabled = enabled, onDigit)
            }
            PadRow {
                PadKey("7", enabled = enabled, onDigit)
                PadKey("8", enabled = enabled, onDigit)
                PadKey("9", enabled = enabled, onDigit)
            }
            PadRow {
                // In the bottom row, the backspace and cancel keys sit on either side of 0. Their
                // labels come from string resources and become the keys' accessibility
                // descriptions in PadButton.
                PadAction(
                    icon = Icons.AutoMirrored.Outlined.Backspace,
                    label = stringResource(R.string.login_pin_backspace_label),
                    enabled = enabled,
                    onBackspace,
                )
                PadKey("0", enabled = enabled, onDigit)
                PadAction(
                    icon = Icons.Outlined.Close,
                    label = stringResource(R.string.action_cancel),
                    enabled = enabled,
                    onCancel,
                )
            }
        }
    }
}

@Composable
private fun PinCells(
    pin: String,
    retry: Boolean,
    modifier: Modifier = Modifier,
) {
    val cs = MaterialTheme.colorScheme
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(LoginDimens.pinDotGap),
        verticalAlignment = Alignment.Top,
    ) {
        // There are always exactly four dots. For example, pin "12" fills i = 0 and 1 and leaves 2
        // and 3 empty. A pin longer than four still fills all four, and the extra digits are not
        // shown.
        repeat(4) { i ->
            val filled = retry || i < pin.length
            // Each dot's animation state sits at its own position in the fixed four-step loop, so
            // every dot animates on its own over 140 ms.
            val scale by animateFloatAsState(
                targetValue = if (filled) 1f else DOT_FROM,
                animationSpec = tween(140),
                label = "dot",
            )
            Box(
                modifier = Modifier
                    .size(LoginDimens.pinDot)
                    .graphicsLayer { scaleX = scale; scaleY = scale }
                    .background(
                        color = when {
                            // Retry is checked first, so during retry all four dots show at full
                            // scale in the error colour.
                            retry -> cs.error
                            filled -> cs.primary
                            else -> cs.surface
                        },
                        shape = CircleShape,
                    )
                    .then(
                        if (!filled) {
                            // Only empty dots get an outlineVariant ring of pinDotRing width;
                            // filled and retry dots have no border.
                            Modifier.border(LoginDimens.pinDotRing, cs.outlineVariant, CircleShape)
                        } else {
                            Modifier
                        },
                    ),
            )
        }
    }
}

@Composable
private fun ColumnScope.PadRow(keys: @Composable RowScope.() -> Unit) {
    // Weight 1 with fillMaxWidth makes every row take the full keypad width and an equal share of
    // its height, with spaceXs between keys.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f, fill = true),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        verticalAlignment = Alignment.Top,
    ) {
        keys()
    }
}

@Composable
private fun RowScope.PadKey(digit: String, enabled: Boolean, onDigit: (Char) -> Unit) {
    // Each digit string here is one character, so digit[0] is the whole key value. A non-service
    // key gets the surface fill and the shadow.
    PadButton(
        label = digit,
        enabled = enabled,
        service = false,
        onClick = { onDigit(digit[0]) },
    ) {
        Text(
            text = digit,
            color = keyInk(enabled),
            maxLines = 1,
            style = loginStyle(LoginDimens.spPinKey, FontWeight.SemiBold),
        )
    }
}

@Composable
private fun RowScope.PadAction(
    icon: ImageVector,
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // The icon has no description of its own. The label reaches accessibility through PadButton's
    // semantics, so the key is announced once.
    PadButton(
        label = label,
        enabled = enabled,
        service = true,
        onClick = onClick,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(LoginDimens.pinKeyIcon),
            tint = keyInk(enabled),
        )
    }
}

@Composable
private fun RowScope.PadButton(
    label: String,
    enabled: Boolean,
    service: Boolean,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    // The same remembered source is passed to both pressScale and the Surface, so the scale effect
    // reacts to exactly the presses the Surface records.
    val interaction = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(LoginDimens.pinKeyRadius)
    // Service keys (backspace / cancel) and disabled keys sit on surfaceVariant;
    // enabled digit keys use surface.
    val fill = when {
        !enabled -> cs.surfaceVariant
        service -> cs.surfaceVariant
        else -> cs.surface
    }
    // Only enabled digit keys get a shadow. Service keys and disabled keys stay flat at elevFlat.
    val keyElev = if (enabled && !service) LoginDimens.pinKeyShadow else Dimens.elevFlat
    // Weight 1 gives each key an equal third of the row, fillMaxSize fills the row height, and
    // heightIn keeps at least pinKeyMin when the narrow keypad is squeezed. With enabled false,
    // the Surface ignores clicks, which is what makes the keys inert.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .weight(1f, fill = true)
            .fillMaxSize()
            .heightIn(min = LoginDimens.pinKeyMin)
            .pressScale(interaction)
            .semantics { contentDescription = label },
        enabled = enabled,
        shape = shape,
        color = fill,
        shadowElevation = keyElev,
        interactionSource = interaction,
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { content() }
    }
}

/**
 * When enabled, the text or icon colour is onSurface; when disabled, it is onSurfaceVariant, drawn
 * on the surfaceVariant fill that PadButton gives disabled keys.
 */
@Composable
private fun keyInk(enabled: Boolean): Color =
    if (enabled) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant
