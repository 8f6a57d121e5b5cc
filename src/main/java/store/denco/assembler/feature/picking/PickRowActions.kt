package store.denco.assembler.feature.picking

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.ui.component.ActionSpec

/**
 * Takes a plain Context so it can be called outside composition as well.
 */
fun shortfallLabel(context: Context): String = context.getString(R.string.pick_flow_shortfall_label)

fun placeUnreadableLabel(context: Context): String = context.getString(R.string.pick_flow_place_unreadable_label)

fun lockedLabel(context: Context): String = context.getString(R.string.pick_flow_locked_label)

/**
 * Whether the tap-away shortfall control may be shown on [row]'s card.
 */
internal fun shortfallOnCard(state: PickingUiState, row: MobilePickRowDto, index: Int): Boolean =
    row.takeRestUnits() != null &&
        !row.hasProblem() &&
        // Nothing has been taken yet, so there is nothing to run short of.
        row.takenUnits() > 0 &&
        (state.pendingProblem == null || state.pendingProblem.rowIndex != index)

/** "Took N more" on its own card — confirms the additional units in progress. */
@Composable
fun takeMoreOnCard(
    state: PickingUiState,
    row: MobilePickRowDto,
    index: Int,
    verificationAvailable: Boolean,
    onTakeMore: () -> Unit,
): ActionSpec? {
    // The card action appears only when the shortfall control does too, which needs units left to
    // take, at least one taken, no flagged problem and no pending undo on this row.
    val take = row.takeRestUnits()?.takeIf { shortfallOnCard(state, row, index) } ?: return null
    val primary = ActionSpec(
        label = stringResource(R.string.pick_flow_took_more, take),
        kind = ActionSpec.Kind.Filled,
        size = ActionSpec.Size.Glove,
        onClick = onTakeMore,
    )
    // A take already confirmed by hand is marked as such, unless a place is still pending.
    val gradable = row.confirmedByHand(verificationAvailable) && !row.placePending(verificationAvailable)
    return primary.byHandWeight(gradable, stringResource(R.string.pick_confirm_manual))
}

/** Short-pick shortfall control for the tail-action slot. */
@Composable
fun shortfallAction(
    state: PickingUiState,
    row: MobilePickRowDto,
    index: Int,
    onProblem: (Int) -> Unit,
): ActionSpec? {
    // Read once here because the label helpers take a plain Context rather than being composable.
    val context = LocalContext.current
    // The flagged, pending-undo and closed checks come first, so a closed row gets no tail action
    // even with units left.
    return when {
        row.hasProblem() -> null // already flagged
        state.pendingProblem?.rowIndex == index -> null // undo offered instead
        !row.isOpen() -> null
        row.takeRestUnits() != null -> ActionSpec(
            label = shortfallLabel(context), kind = ActionSpec.Kind.Icon,
            onClick = { onProblem(index) },
        )
        // A pending place that is not yet awaited offers "not here"; an awaiting-place row gets nothing.
        row.placePending(state.verificationAvailable) && !row.awaitingPlace() -> ActionSpec(
            label = stringResource(R.string.pick_action_not_here), kind = ActionSpec.Kind.Text,
            onClick = { onProblem(index) },
        )
        else -> null
    }
}

/** The slot's single consequential action for a row. */
@Composable
fun pickAction(
    state: PickingUiState,
    row: MobilePickRowDto,
    index: Int,
    onProblem: (Int) -> Unit,
    onCancelPending: () -> Unit,
    onClearProblem: () -> Unit,
    onManualConfirm: () -> Unit,
    onExplainLocked: () -> Unit = {},
    onTakeMore: () -> Unit = onManualConfirm,
): ActionSpec {
    val context = LocalContext.current
    return when {
        // An undo for this row's pending problem wins over every other state, so it is checked
        // before hasProblem and isOpen.
        state.pendingProblem?.rowIndex == index -> ActionSpec(
            label = stringResource(R.string.wms_stock_action_undo),
            kind = ActionSpec.Kind.Outlined,
            onClick = onCancelPending,
        )
        // Rows that are flagged, or neither open nor awaiting a place, fall through to flag
        // removal or the locked icon.
        !row.hasProblem() && (row.isOpen() || row.awaitingPlace()) -> {
            // While units remain, "took more" comes before both the awaiting-place and
            // place-pending actions.
            val rest = row.takeRestUnits()
            when {
                rest != null -> ActionSpec(
                    label = stringResource(R.string.pick_flow_took_more, rest),
                    kind = ActionSpec.Kind.Filled,
                    onClick = onTakeMore,
                )
                // On an awaiting-place row the action is the manual confirm, not a problem report.
                row.awaitingPlace() -> ActionSpec(
                    label = placeUnreadableLabel(context),
                    kind = ActionSpec.Kind.Text,
                    onClick = onManualConfirm,
                )
                // The remaining action while a place is pending; not gradable.
                row.placePending(state.verificationAvailable) -> ActionSpec(
                    label = stringResource(R.string.pick_place_take_label, row.stopRemaining()),
                    kind = ActionSpec.Kind.Filled,
                    onClick = onManualConfirm,
                )
                else -> row.manualConfirmOnRow().let { gate ->
                    if (gate is ManualConfirm.Allowed) ActionSpec(
                        label = stringResource(R.string.pick_flow_confirm_discriminator, gate.discriminator),
                        kind = ActionSpec.Kind.Filled, onClick = onManualConfirm,
                    )
                    else ActionSpec(
                        label = stringResource(R.string.pick_action_not_here), kind = ActionSpec.Kind.Text,
                        onClick = { onProblem(index) },
                    )
                }
            }
        }
        // Reached only with no pending undo on this row and the row flagged or neither open nor
        // awaiting a place.
        state.pending(row) -> ActionSpec(
            label = stringResource(R.string.pick_flow_remove_flag), kind = ActionSpec.Kind.Text,
            onClick = onClearProblem,
        )
        else -> ActionSpec(
            label = lockedLabel(context), kind = ActionSpec.Kind.Icon,
            onClick = onExplainLocked,
        )
    }
}
