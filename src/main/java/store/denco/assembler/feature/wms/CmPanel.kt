package store.denco.assembler.feature.wms

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.data.scan.rememberScanInput
import store.denco.assembler.ui.canon.CanonActionPanel
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

import kotlin.math.abs

/** Test tags for the CM chrome + its slot text. */
const val CM_PANEL_TAG: String = "cm-panel"
/**
 * Only the manual toggle carries this tag.
 */
const val CM_SLOT1_TAG: String = "cm-slot1"
/**
 * Both content slots carry this same tag, so a test can match two nodes.
 */
const val CM_SLOT_TAG: String = "cm-slot"

/** Slot body's [BasicText]. */
const val CM_SLOT_LABEL_TAG: String = "cm-slot-label"

/**
 * One content action for [CmThumb].
 *
 * @property label The headline the slot always shows.
 * @property sub The optional second line.
 * @property enabled Whether a tap acts.
 * @property filled Whether the second slot draws as a filled button.
 * @property onClick The tap.
 */
data class CmSlot(
    val label: String,
    val onClick: () -> Unit,
    val sub: String? = null,
    val filled: Boolean = true,
    val enabled: Boolean = true,
)

/**
 * The Stock screen's CM chrome: the manual-entry action (when a scanner is present)
 * next to two content slots, through the shared [CanonActionPanel] arrangement.
 *
 * @param slot2 The first content slot; null leaves its column empty.
 * @param slot3 The second content slot; null leaves its column empty.
 * @param scannerPresent Whether a hardware scanner is available; without one the
 *   manual field always shows and no manual toggle is offered.
 * @param onScan A submitted code.
 */
@Composable
fun CmThumb(
    slot2: CmSlot?,
    slot3: CmSlot?,
    scannerPresent: Boolean,
    onScan: (String) -> Unit,
) {
    /**
     * Saveable, so an open manual field survives recreation such as rotation.
     */
    var manualOpen by rememberSaveable { mutableStateOf(false) }
    Column(horizontalAlignment = Alignment.Start) {
        // Submitting closes the manual toggle before forwarding the code, so with a scanner the
        // field hides again after each entry. Without a scanner, showField ignores manualOpen and
        // the field stays.
        rememberScanInput(
            label = stringResource(R.string.cm_manual_field),
            enabled = true,
            onScan = {
                manualOpen = false
                onScan(it)
            },
            submitLabel = stringResource(R.string.wms_scan_manual_submit),
            // The field shows when there is no scanner, or when the manual toggle is open; the
            // field clears itself on each submit.
            fieldVisible = !scannerPresent || manualOpen,
        )
        // The second argument is null without a scanner, so no manual toggle is offered; the field
        // is always shown then.
        CanonActionPanel(
            Modifier.testTag(CM_PANEL_TAG),
            if (scannerPresent) {
                {
                    CmManualSlot(
                        open = manualOpen,
                        onClick = { manualOpen = !manualOpen },
                    )
                }
            } else {
                null
            },
            {
                // Both content boxes take weight 1f, so the two columns share the remaining width
                // equally.
                val slotFill = Modifier
                    .weight(1f)
                    .fillMaxHeight()

                // The box is drawn even when slot2 is null, so slot3 keeps its position.
                Box(modifier = slotFill, contentAlignment = Alignment.TopStart) {
                    // slot2 is always outlined; only slot3's filled flag is consulted.
                    if (slot2 != null) CmSlotButton(slot = slot2, filled = false)
                }
            },
        ) {
            // Like slot2's box, this keeps its column when slot3 is null.
            Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
                if (slot3 != null) CmSlotButton(slot = slot3, filled = slot3.filled)
            }
        }
    }
}

/** The toggle that opens the manual field — keyboard icon over its label. */
@Composable
private fun CmManualSlot(open: Boolean, onClick: () -> Unit) {
    // Narrow screens at a large font scale get a wider button and a shorter label.
    val narrow = LocalConfiguration.current.screenWidthDp.dp < Dimens.stockNarrow &&
        LocalDensity.current.fontScale >= FS13
    // The full label stays the content description even when the narrow layout shows the short
    // text.
    val label = stringResource(R.string.cm_enter_code)
    Button(
        onClick = onClick,
        modifier = Modifier
            .width(if (narrow) PrimitiveTokens.spacing14 else WarehouseTokens.stockActionSize)
            .height(WarehouseTokens.stockActionSize)
            .testTag(CM_SLOT1_TAG)
            .semantics { contentDescription = label },
        shape = RoundedCornerShape(PrimitiveTokens.spacing5),
        contentPadding = PaddingValues(PrimitiveTokens.spacing0),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (open) WarehouseTokens.stockAccentSubtle else WarehouseTokens.stockSpotlight,
            contentColor = if (open) WarehouseTokens.stockAccentText else WarehouseTokens.stockInk,
        ),
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // No description of its own, because the button's semantics already carries the label.
            Icon(
                imageVector = Icons.Outlined.Keyboard,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconInline),
            )
            // maxSp equals MIN_SP here, so this label is fixed at 14sp and never shrinks.
            SlotText(
                text = if (narrow) stringResource(R.string.cm_enter_code_short) else label,
                weight = FontWeight.W600,
                maxSp = SLOT1_SP,
            )
        }
    }
}

/** The slot headline, its second line beneath when present. */
@Composable
private fun CmSlotButton(slot: CmSlot, filled: Boolean) {
    // One content lambda is shared by the filled and outlined variants, so both lay out text
    // identically.
    val content: @Composable RowScope.() -> Unit = {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The label splits into two lines only when there is no second line.
            SlotText(
                text = slot.label,
                weight = if (filled) FontWeight.W600 else FontWeight.W500,
                split = slot.sub == null,
            )
            if (slot.sub != null) {
                // SUB_SP also equals MIN_SP, so the second line is fixed at 14sp. It is never
                // split, which keeps the slot within maxLines = 2.
                SlotText(text = slot.sub, weight = FontWeight.W500, maxSp = SUB_SP, split = false)
            }
        }
    }
    val onClick = slot.onClick
    val shape = CircleShape
    val size = Modifier
        .fillMaxWidth()
        .height(WarehouseTokens.stockActionSize)
        .testTag(CM_SLOT_TAG)
    // Only horizontal padding is set, giving the label nearly the full button width before it
    // shrinks.
    val padding = PaddingValues(horizontal = Dimens.spaceXxs)
    if (filled) {
        Button(
            onClick = onClick,
            enabled = slot.enabled,
            modifier = size,
            shape = shape,
            contentPadding = padding,
            colors = ButtonDefaults.buttonColors(
                containerColor = WarehouseTokens.stockAccent,
                disabledContainerColor = WarehouseTokens.stockSpotlight,
                disabledContentColor = WarehouseTokens.stockIdleInk,
            ),
            content = content,
        )
    } else {
        // An outlined slot looks like the filled one when disabled: same container and ink, and no
        // border.
        OutlinedButton(
            onClick = onClick,
            enabled = slot.enabled,
            modifier = size,
            shape = shape,
            contentPadding = padding,
            // A disabled slot draws no border.
            border = if (slot.enabled) BorderStroke(Dimens.elevCard, WarehouseTokens.stockAccentText) else null,
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = WarehouseTokens.stockAccentText,
                disabledContainerColor = WarehouseTokens.stockSpotlight,
                disabledContentColor = WarehouseTokens.stockIdleInk,
            ),
            content = content,
        )
    }
}

/**
 * One slot string over up to two lines, shrinking between [MIN_SP] and [maxSp].
 *
 * @param text The full string.
 * @param weight The text's font weight.
 * @param maxSp The largest size the shrink starts from.
 * @param split When `true` the text is first broken at its most central space
 *   (see [slotLines]).
 */
@Composable
private fun SlotText(text: String, weight: FontWeight, maxSp: Int = SLOT_SP, split: Boolean = true) {
    // With softWrap off, line breaks come only from an explicit "\n". Unsplit text stays on one
    // line and shrinks in 1sp steps from maxSp toward MIN_SP to fit.
    BasicText(
        text = if (split) slotLines(text) else text,
        modifier = Modifier.testTag(CM_SLOT_LABEL_TAG),
        style = MaterialTheme.typography.bodyMedium.copy(
            color = LocalContentColor.current,
            fontWeight = weight,
            letterSpacing = WarehouseTokens.stockTrackingBodyEm.em,
            textAlign = TextAlign.Center,
            lineHeight = LINE_EM.em,
        ),
        softWrap = false,
        maxLines = 2,
        autoSize = TextAutoSize.StepBased(
            minFontSize = MIN_SP.sp,
            maxFontSize = maxSp.sp,
            stepSize = 1.sp,
        ),
    )
}

/** Font scale from which narrow screens widen the manual slot and shorten its label. */
private const val FS13: Float = 1.25f

/** Line height as a multiple of the font size. */
private const val LINE_EM: Float = 1.2f

/** The smallest size any slot text shrinks to. */
private const val MIN_SP: Int = 14

/** The manual slot label's cap. */
private const val SLOT1_SP: Int = 14

/** The default cap for slot labels. */
private const val SLOT_SP: Int = 16

/** Texts at least this long are split into two lines. */
private const val SPLIT_FROM: Int = 10

/** The second line's cap. */
private const val SUB_SP: Int = 14

/**
 * Replaces the space nearest the middle of [text] with a line break; text shorter
 * than [SPLIT_FROM] or without a space comes back unchanged.
 */
fun slotLines(text: String): String {
    // "Pick list" (9 chars) stays on one line even though it has a space.
    if (text.length < SPLIT_FROM) return text
    val center = text.length / 2
    // minByOrNull keeps the first minimum, so a tie goes to the earlier space. "Scan to bin" has
    // 11 chars, center 5, spaces at 4 and 7 (distances 1 and 2), so it becomes "Scan\nto bin".
    val cut = text.indices.filter { text[it] == ' ' }.minByOrNull { abs(it - center) } ?: return text
    // The chosen space is dropped, not kept. A trailing space still works because
    // substring(length) is empty.
    return text.substring(0, cut) + "\n" + text.substring(cut + 1)
}
