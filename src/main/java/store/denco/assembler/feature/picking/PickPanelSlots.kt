package store.denco.assembler.feature.picking

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import store.denco.assembler.ui.component.ActionSpec
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Circular manual-confirm slot of [WarehouseTokens.stockActionSize] diameter. Its accessible
 * name is [label], set as the `contentDescription`. While [open] it uses the accent subtle
 * fill with accent text; otherwise the spotlight fill with ink.
 */
@Composable
internal fun PickManualSlot(
    open: Boolean,
    enabled: Boolean,
    label: String,
    onClick: () -> Unit,
) {
    // The disabled fill matches the closed (not open) fill, so a disabled slot differs from a
    // closed one only by the idle ink colour.
    FilledTonalButton(
        onClick = onClick,
        enabled = enabled,
        shape = CircleShape,
        colors = ButtonDefaults.filledTonalButtonColors(
            containerColor = if (open) WarehouseTokens.stockAccentSubtle
            else WarehouseTokens.stockSpotlight,
            contentColor = if (open) WarehouseTokens.stockAccentText
            else WarehouseTokens.stockInk,
            disabledContainerColor = WarehouseTokens.stockSpotlight,
            disabledContentColor = WarehouseTokens.stockIdleInk,
        ),
        contentPadding = PaddingValues(PrimitiveTokens.spacing0),
        modifier = Modifier
            .size(WarehouseTokens.stockActionSize)
            .testTag("stock-slot-1")
            .semantics {
                // The button's content slot is empty, so this description is its only accessible
                // name.
                contentDescription = label
            },
    ) {}
}

/**
 * With these three values, auto-sizing tries 16, 15 and 14 sp and keeps the largest that fits on
 * the one allowed line.
 */
private const val SLOT_MAX_SP = 16
private const val SLOT_MIN_SP = 14
private const val SLOT_STEP_SP = 1

/**
 * Secondary scan-panel slot: an outlined circle-shaped button with an accent border of
 * [Dimens.elevCard] width, taking an equal weight of the row. The caption is rendered by
 * [PickSlotLabel] in Medium weight.
 */
@Composable
internal fun RowScope.PickSlot2(
    action: ActionSpec,
    modifier: Modifier = Modifier,
) {
    OutlinedButton(
        onClick = action.onClick,
        enabled = action.enabled,
        shape = CircleShape,
        border = BorderStroke(Dimens.elevCard, WarehouseTokens.stockAccentText),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = WarehouseTokens.stockAccentText,
            disabledContentColor = WarehouseTokens.stockIdleInk,
        ),
        contentPadding = PaddingValues(horizontal = Dimens.spaceXs),
        // Same height as the PickManualSlot diameter.
        modifier = modifier
            .weight(1f)
            .height(WarehouseTokens.stockActionSize),
    ) {
        PickSlotLabel(action.label, FontWeight.W500)
    }
}

/**
 * Primary scan-panel slot: a filled accent button, circle-shaped, taking an equal weight of the
 * row and the same height as [PickSlot2]. The caption is rendered by [PickSlotLabel] in
 * SemiBold weight.
 */
@Composable
internal fun RowScope.PickSlot3(
    action: ActionSpec,
    modifier: Modifier = Modifier,
) {
    Button(
        onClick = action.onClick,
        enabled = action.enabled,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = WarehouseTokens.stockAccent,
            disabledContainerColor = WarehouseTokens.stockSpotlight,
            disabledContentColor = WarehouseTokens.stockIdleInk,
        ),
        contentPadding = PaddingValues(horizontal = Dimens.spaceXs),
        modifier = modifier
            .weight(1f)
            .height(WarehouseTokens.stockActionSize)
            .testTag("pick_thumb_primary"),
    ) {
        PickSlotLabel(action.label, FontWeight.W600)
    }
}

/**
 * Caption renderer shared by [PickSlot2] and [PickSlot3].
 *
 * The caption is split at [slotLabelCut]: the head is a single centered line in the bodyMedium
 * role, auto-sized between [SLOT_MIN_SP] and [SLOT_MAX_SP] sp; any remaining suffix is a second
 * centered, clipped line in the bodySmall role with tabular figures.
 */
@Composable
private fun PickSlotLabel(
    text: String,
    weight: FontWeight,
) {
    val cut = slotLabelCut(text)
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The cut is always within 0..text.length, so this substring cannot go out of range.
        // trimEnd drops the space that usually sits just before the digit.
        val head = text.substring(0, cut).trimEnd()
        BasicText(
            text = head,
            style = MaterialTheme.typography.bodyMedium.copy(
                color = LocalContentColor.current,
                fontWeight = weight,
                textAlign = TextAlign.Center,
            ),
            autoSize = TextAutoSize.StepBased(
                minFontSize = SLOT_MIN_SP.sp,
                maxFontSize = SLOT_MAX_SP.sp,
                stepSize = SLOT_STEP_SP.sp,
            ),
            maxLines = 1,
        )
        // A suffix exists only when a digit was found past index 0. Otherwise the caption is just
        // the head line.
        if (cut < text.length) {
            // Tabular figures keep each digit the same width, so counts of equal length line up.
            // The suffix is clipped rather than ellipsized, and trimming removes stray spaces
            // around it.
            Text(
                text = text.substring(cut).trim(),
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall.tnum(),
                overflow = TextOverflow.Clip,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * The split index for a stacked pick-slot caption: the position of the first digit in [text].
 * When there is no digit, or the text starts with one, the whole text stays on one line and the
 * full length is returned.
 */
internal fun slotLabelCut(text: String): Int {
    // The index must be above zero: -1 (no digit) and 0 (leading digit) both fall back to the full
    // length, so the caption stays on one line. For "Pick 12 pcs" the first digit is at 5, giving
    // the head "Pick" and the suffix "12 pcs". An empty string gives 0, so the head is empty and
    // no second line is drawn.
    val firstDigit = text.indexOfFirst(Char::isDigit)
    return if (firstDigit > 0) firstDigit else text.length
}
