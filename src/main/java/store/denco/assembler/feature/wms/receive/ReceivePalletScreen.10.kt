/*
 * Renders the bottom action strip of the receive-work screen, choosing its buttons from a
 * ReceiveWorkUiState and sending each tap to a ReceiveWorkViewModel method. The choice follows a
 * fixed priority: a pending other-pallet question first, then a stopping error, then an active
 * placement, and otherwise a retry or mismatch button next to the pallet-done button. The compact
 * layout flag from boxCompact() trims the row by hiding the key square and the mismatch hint.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

private val white = Color.White

/** White pallet panel with the pallet/box action buttons. */
@Composable
fun PalletPanel(
    state: ReceiveWorkUiState,
    viewModel: ReceiveWorkViewModel,
    onKey: () -> Unit,
) {
    val question = state.question
    // The safe cast gives null for every other question type, so only an OnOtherPallet question
    // brings up the move/keep pair.
    val onOtherPallet = question as? OnOtherPallet
    val pallet = state.pallet
    val boxCompact = boxCompact()
    // The last saved operation isn't placed on the pallet.
    val palletMismatch = pallet?.operationId != null && !pallet.placed
    Column(
        modifier = Modifier.fillMaxWidth().testTag("rcvp-panel")
            .background(white),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HorizontalDivider(color = WarehouseTokens.stockBorder)
        Row(
            modifier = Modifier.fillMaxWidth()
                .heightIn(min = Dimens.rcvBoxPanel)
                .padding(Dimens.spaceMd),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The key square brings back hand-typing; in the compact layout it is hidden
            // while a pallet question or the mismatch button is shown.
            if (!(boxCompact && (onOtherPallet != null || palletMismatch))) {
                KeySquare(onKey)
            }
            when {
                // Branches are tested top to bottom and the first true one wins, so a pending
                // other-pallet question shows move/keep even while a stopping error is set.
                onOtherPallet != null -> {
                    // Move the box to this pallet, or keep it on the other one.
                    PanelButton(
                        label = stringResource(R.string.rcvp_move),
                        sub = null,
                        isError = false,
                        onClick = { viewModel.moveToThisPallet() },
                    )
                    // Keeping the box on the other pallet uses the error styling, unlike the move
                    // button.
                    PanelButton(
                        label = stringResource(R.string.rcvp_keep),
                        sub = null,
                        isError = true,
                        onClick = { viewModel.keepOnOtherPallet() },
                    )
                }
                // An error alone, without stop, falls through to the later branches; only both
                // together replace the row with a single OK that clears the error.
                state.error != null && state.stop -> PanelButton(
                    label = stringResource(R.string.wms_stock_action_ok),
                    sub = null,
                    isError = true,
                    onClick = { viewModel.clearError() },
                )
                // While a placement is running, adding boxes is the only action, so the
                // pallet-done button is not shown.
                pallet != null && pallet.placing -> PanelButton(
                    label = stringResource(R.string.cm_action_add_boxes),
                    sub = null,
                    isError = false,
                    onClick = { viewModel.palletAddMore() },
                )
                else -> {
                    // Retry outranks the mismatch button: with failed true, placed false and an
                    // operationId set, both conditions hold, but only retry appears. Once placed
                    // is true, neither button is shown.
                    if (pallet != null && pallet.failed && !pallet.placed) PanelButton(
                        label = stringResource(R.string.action_retry),
                        sub = null,
                        isError = false,
                        onClick = { viewModel.loadPallet() },
                    )
                    else if (palletMismatch) PanelButton(
                        label = stringResource(R.string.rcvb_pallet_mismatch),
                        // The hint is hidden in the compact layout.
                        sub = stringResource(R.string.rcvb_pallet_mismatch_sub).takeUnless { boxCompact },
                        isError = false,
                        // Undo the pallet accept.
                        onClick = { viewModel.undoPalletAccept() },
                    )
                    // Ends work on the current pallet; enabled once a holder is set and boxes are packed.
                    PanelButton(
                        label = stringResource(R.string.rcv_pallet_done),
                        sub = null,
                        isError = true,
                        onClick = { viewModel.palletDone() },
                        enabled = state.holder != null && state.packed > 0,
                    )
                }
            }
        }
    }
}
