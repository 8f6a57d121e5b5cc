/*
 * Builds small pieces of the picking screen and defines its test tag strings. pickOutcomeOrgan
 * turns a scan notice into at most one outlined action. pickStopOrgans pairs the primary stop
 * action with the shortfall action for the active row. The Modifier and ActionSpec helpers apply a
 * test tag, a by-hand label and weight, or a diagonal hatch only when their flag is set, and
 * otherwise return the receiver unchanged.
 */
package store.denco.assembler.feature.picking

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

import kotlinx.coroutines.delay

import store.denco.assembler.R
import store.denco.assembler.ui.component.ActionSpec
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

internal const val BAR_BUSY_TAG = "pick_bar_busy"
internal const val BAR_CART_CHIP_TAG = "pick_bar_cart_chip"
internal const val BAR_PROGRESS_TAG = "pick_bar_progress"
internal const val BAR_QUEUE_CHIP_TAG = "pick_bar_queue_chip"
internal const val BAR_SCAN_TAG = "pick_bar_scan"
internal const val BAR_SUBTITLE_TAG = "pick_bar_subtitle"
internal const val BAR_TITLE_TAG = "pick_bar_title"
internal const val BAR_WALK_TAG = "pick_bar_walk"
internal const val JUMP_TAG = "pick_jump"
internal const val MANUAL_WARNING_TAG = "pick_manual_warning"
internal const val PANEL_SLOTS_TAG = "stock-panel"
internal const val PRODUCT_NAME_TAG = "pick_product_name"
internal const val RETURN_TAG = "pick_return"
internal const val TAKE_HERE_TAG = "pick_take_here"
internal const val THUMB_PRIMARY_TAG = "pick_thumb_primary"
internal const val THUMB_PURPOSE_TAG = "pick_thumb_purpose"
internal const val THUMB_SEARCH_TAG = "pick_thumb_search"
internal const val THUMB_SLOT1_TAG = "stock-slot-1"
internal const val THUMB_SLOT2_TAG = "stock-slot-2"
internal const val THUMB_SLOT3_TAG = "stock-slot-3"
internal const val UNDO_TAG = "pick_undo"

/**
 * Notice fields are checked in a fixed priority: take-here, then a closed undo (return), then an
 * open undo, then jump. A notice carrying both an undo and a jump yields only the undo action. The
 * result is null for a null notice or one with none of these set. Each onClick is remembered with
 * the callback and its payload as keys, so it keeps the same lambda across recompositions until
 * either key changes.
 */
@Composable
internal fun pickOutcomeOrgan(
    notice: ScanNotice?,
    onJump: (Int) -> Unit = {},
    onUndo: (PickUndo) -> Unit = {},
    onTakeHere: (PickTakeHere) -> Unit = {},
): PickOutcomeOrgan? {
    val takeHere = notice?.takeHere
    val undo = notice?.undo
    val jump = notice?.jump
    return when {
        takeHere != null ->
            PickOutcomeOrgan(
                spec =
                    ActionSpec(
                        stringResource(R.string.pick_place_take_here, takeHere.label),
                        kind = ActionSpec.Kind.Outlined,
                        onClick = remember(onTakeHere, takeHere) { { onTakeHere(takeHere) } },
                    ),
                tag = "pick_take_here",
            )
        undo != null && undo.closed -> {
            // The return action is only offered until the return window runs out.
            val alive by produceState(true, undo) {
                // produceState is keyed by undo, so a different undo restarts the timer with alive
                // set back to true.
                delay(PickingViewModel.returnWindowMs)
                value = false
            }
            // The organ is built on every composition, shown or not, so its stringResource and
            // remember calls run whether alive is true or false.
            val returnOrgan =
                PickOutcomeOrgan(
                    spec =
                        ActionSpec(
                            stringResource(R.string.pick_flow_return_label, undo.label),
                            kind = ActionSpec.Kind.Outlined,
                            onClick = remember(onUndo, undo) { { onUndo(undo) } },
                        ),
                    tag = "pick_return",
                )
            if (alive) {
                returnOrgan
            } else {
                null
            }
        }
        // An undo that is not closed gets the plain undo label without the item label and has no
        // time limit.
        undo != null -> PickOutcomeOrgan(
            spec =
                ActionSpec(
                    stringResource(R.string.pick_flow_undo_label),
                    kind = ActionSpec.Kind.Outlined,
                    onClick = remember(onUndo, undo) { { onUndo(undo) } },
                ),
            tag = "pick_undo",
        )
        // The label shows the target address, but the callback receives jump.index.
        jump != null -> PickOutcomeOrgan(
            spec =
                ActionSpec(
                    stringResource(R.string.pick_flow_wrong_jump_to, jump.address),
                    kind = ActionSpec.Kind.Outlined,
                    onClick = remember(onJump, jump) { { onJump(jump.index) } },
                ),
            tag = "pick_jump",
        )
        else -> null
    }
}

internal fun Modifier.productNameTag(isProductName: Boolean): Modifier =
    if (isProductName) testTag("pick_product_name") else this

/**
 * Returns the primary pick action and the shortfall action for the active row. Both are null when
 * there are no rows, when activeIndex points past them, or when shortfallOnCard holds for the
 * active row.
 */
@Composable
internal fun pickStopOrgans(
    state: PickingUiState,
    onProblem: (Int) -> Unit,
    onCancelPending: () -> Unit,
    onClearProblem: () -> Unit,
    onManualConfirm: () -> Unit,
    onExplainLocked: () -> Unit,
    onTakeMore: () -> Unit,
): Pair<ActionSpec?, ActionSpec?> {
    val active = state.active?.takeIf { state.rows.isNotEmpty() } ?: return null to null
    if (shortfallOnCard(state, active, state.activeIndex)) return null to null
    return pickAction(
        state, active, state.activeIndex,
        onProblem, onCancelPending, onClearProblem, onManualConfirm,
        onExplainLocked, onTakeMore,
    ) to shortfallAction(state, active, state.activeIndex, onProblem)
}

/**
 * When byHand is set, the label is replaced and the kind is forced to Outlined. All other fields
 * come from the original spec.
 */
internal fun ActionSpec.byHandWeight(byHand: Boolean, label: String): ActionSpec =
    if (byHand) copy(label = label, kind = ActionSpec.Kind.Outlined) else this

private val HATCH_STEP = PrimitiveTokens.spacing4
private val HATCH_STROKE = PrimitiveTokens.spacing05
private const val HATCH_ALPHA = 0.28f

// Diagonal stripes across the whole area, drawn behind the content.
private fun Modifier.hatch(color: Color): Modifier =
    drawBehind {
        // Each line runs from (x, 0) on the top edge down-left to (x − height, height). x keeps
        // going up to width + height, so lines that start past the right edge still cross the
        // lower part. For example, with a width of 100 px, a height of 50 px and a step of 10 px,
        // x takes the values 0 through 140, which gives 15 lines.
        val step = HATCH_STEP.toPx()
        val stroke = HATCH_STROKE.toPx()
        var x = 0f
        while (x < size.width + size.height) {
            drawLine(
                color = color.copy(alpha = HATCH_ALPHA),
                start = Offset(x, 0f),
                end = Offset(x - size.height, size.height),
                strokeWidth = stroke,
            )
            x += step
        }
    }

internal fun Modifier.hatchIf(degraded: Boolean, color: Color): Modifier =
    if (degraded) hatch(color) else this
