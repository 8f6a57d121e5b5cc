/*
 * Builds pieces of the receive-work screen and routes their user actions to ReceiveWorkViewModel
 * and to the Boolean states that hold sheet and panel visibility. Small helpers pair a visibility
 * change with a model call, so callers cannot skip the close step. The reason sheet, the session
 * header and the scaffold actions all read the same ReceiveWorkUiState through readUiState, so
 * each draws from one current snapshot. The scaffold actions pick exactly one action from that
 * state by priority.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Undo
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * This passes null to setSheetOpen, exactly as closeSheet does, so the two helpers have the same
 * effect.
 */
private fun clearSheetState(state: MutableState<Boolean>) = setSheetOpen(state, null)

private fun closeSheet(state: MutableState<Boolean>) = setSheetOpen(state, null)

private fun showSheet(state: MutableState<Boolean>) = setSheetOpen(state, true)

private fun closePanel(state: MutableState<Boolean>) = setPanelOpen(state, false)

private fun openAdjustPanel(state: MutableState<Boolean>) = setPanelVisible(state, true)

/**
 * The panel is closed before the model call, so the close request has already been made whatever
 * putMore then does or throws.
 */
private fun putMoreAndClosePanel(model: ReceiveWorkViewModel, state: MutableState<Boolean>, cases: Int) {
    closePanel(state)
    model.putMore(cases)
}

private fun setQtyAndClosePanel(model: ReceiveWorkViewModel, state: MutableState<Boolean>, qty: Int) {
    closePanel(state)
    model.setQty(qty)
}

private fun formatSingleLabel(template: String, amount: Int): String = template.format(amount)

/**
 * The second amount fills the first slot, and the total fills the second slot. For example,
 * firstAmount 3 and secondAmount 2 call format(2, 5).
 */
private fun formatPairLabel(template: String, firstAmount: Int, secondAmount: Int): String = template.format(secondAmount, firstAmount + secondAmount)

@Composable
private fun ColumnScope.reasonSheetContent(
    showSheet: MutableState<Boolean>,
    onPickedReason: () -> Unit,
    model: ReceiveWorkViewModel,
    uiState: State<ReceiveWorkUiState>,
) {
    Column(
        modifier = Modifier.padding(
            start = Dimens.SpaceSm,
            end = Dimens.SpaceSm,
            bottom = Dimens.SpaceLg,
        ),
    ) {
        // The owner is null when the state has no receiptTitle or that title has no owner, and
        // ReasonCard then gets a null clientRef.
        val owner = readUiState(uiState).receiptTitle?.owner
        // The callbacks are remembered by their captured values, so ReasonCard gets stable lambdas
        // until the sheet state, the callback or the model changes.
        ReasonCard(
            clientRef = owner,
            onPickedReason = remember(showSheet, onPickedReason) { { closeSheet(showSheet); onPickedReason() } },
            onEnableAdjust = remember(model, showSheet) {
                { choice: AdjustChoice ->
                    model.enableAdjust(choice)
                    // The model records the adjust choice first, and only then is the sheet
                    // closed, which is the reverse of the order in the picked-reason path.
                    closeSheet(showSheet)
                }
            },
        )
    }
}

/**
 * Session title with the adjust choice (only when a client is set) and an
 * optional short sub-label.
 */
@Composable
private fun sessionHeader(
    primary: String?,
    subtitle: String?,
    showReceiptNum: Boolean,
    uiState: State<ReceiveWorkUiState>,
    clientRef: ClientRef?,
) {
    // Without a client the adjust value is dropped even if the state holds one, so SessionTitle
    // gets null.
    val adjust = readUiState(uiState).adjust.takeIf { clientRef != null }
    SessionTitle(
        primary = primary,
        subtitle = subtitle,
        adjust = adjust,
        sub = if (showReceiptNum) stringResource(R.string.rcvb_sub_short) else null,
    )
}

/**
 * Trailing actions of the screen scaffold: undo of staged writes, the queue
 * chip, or undo of the last operation.
 */
@Composable
private fun RowScope.scaffoldActions(
    isAddPosture: Boolean,
    model: ReceiveWorkViewModel,
    fullBatchReceipt: Boolean,
    isAdjustMode: Boolean,
    uiState: State<ReceiveWorkUiState>,
) {
    // The first history entry is the one the undo-last branch checks. Empty history gives null,
    // and that branch is then skipped.
    val last = readUiState(uiState).history.firstOrNull()
    // A missing pallet counts as zero queued, which keeps the queue chip hidden.
    val queued = readUiState(uiState).pallet?.queued ?: 0

    // Branches are tried in order, and the first match wins. The add posture always shows staged
    // undo, even when items are queued. If no branch matches, no action is drawn.
    when {
        isAddPosture -> {
            val undoDescription = stringResource(R.string.cm_split_undo)
            // With no staged writes the button stays visible but disabled, and its icon takes the
            // tertiary tint.
            val hasStaged = readUiState(uiState).put.writes.isNotEmpty()
            IconButton(
                onClick = remember(model) { model::undoPut },
                modifier = Modifier.semantics { contentDescription = undoDescription },
                enabled = hasStaged,
            ) {
                // Tint follows whether anything is staged.
                Icon(
                    imageVector = Icons.AutoMirrored.Outlined.Undo,
                    contentDescription = null,
                    tint = if (hasStaged) {
                        WarehouseTokens.StockAccentText
                    } else {
                        WarehouseTokens.StockInkTertiaryLarge
                    },
                )
            }
        }
        // For example, a full-batch receipt with 4 queued shows the chip instead of undo-last,
        // even when that entry is undoable.
        fullBatchReceipt && queued > 0 -> {
            QueueChip(queued)
        }
        (fullBatchReceipt || isAdjustMode) &&
            last != null && last.id in readUiState(uiState).undoable -> {
            // This is reached only in full-batch or adjust mode, and only when the first history
            // entry's id is in the undoable set.
            val undoDescription = stringResource(R.string.rcvb_undo_last)
            IconButton(
                onClick = remember(model) { model::undoLast },
                modifier = Modifier.semantics { contentDescription = undoDescription },
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Outlined.Undo,
                    contentDescription = null,
                )
            }
        }
    }
}
