/*
 * Builds the bottom action row of the receive work screen from the current UI state, wiring its
 * buttons to the view model. The mode, plus whether something is held or a holder is set, decides
 * a nullable label-and-action pair for each side. The row then lays out each pair as a weighted
 * slot, or as an empty spacer of the same weight.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/** Bottom row of the receive screen: a quantity or box slot on the left and a
 *  hands/holder action slot on the right, depending on the receive mode. */
@Composable
private fun BottomSlots(
    state: ReceiveWorkUiState,
    model: ReceiveWorkViewModel,
    onQty: () -> Unit,
) {
    val held = state.held
    // Each side is either null or a label paired with an action. The casts to () -> Unit make
    // every branch yield the same pair type.
    val (left, right) = when (state.mode) {
        ReceiveMode.SHELF, ReceiveMode.PUT -> when {
            held != null -> ("×${held.qty}" to onQty) to
                (stringResource(R.string.rcv_release_hands) to model::releaseHands as (() -> Unit))
            else -> null to null
        }
        // In BOX mode only a damaged-box button appears, on the left, and only while something is
        // held. The right side always stays empty.
        ReceiveMode.BOX -> if (held == null) null to null
        else (stringResource(R.string.rcv_box_damaged_btn) to model::markBoxDamaged as (() -> Unit)) to null
        // Held is checked before holder, so when both are set the release-hands action wins over
        // finishing the pallet.
        ReceiveMode.PALLET -> when {
            held != null -> null to
                (stringResource(R.string.rcv_release_hands) to model::releaseHands as (() -> Unit))
            state.holder != null -> null to
                (stringResource(R.string.rcv_pallet_done) to model::releaseHolder as (() -> Unit))
            else -> null to null
        }
        // While holding, UNPACK shows the quantity plus a return-to-container action. With only a
        // holder set, it offers switching to another container.
        ReceiveMode.UNPACK -> when {
            held != null -> ("×${held.qty}" to onQty) to
                (stringResource(R.string.rcv_back_to_container) to model::releaseHands as (() -> Unit))
            state.holder != null -> null to
                (stringResource(R.string.wms_stock_action_other_container) to model::releaseHolder as (() -> Unit))
            else -> null to null
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("stock-panel")
            .heightIn(min = WarehouseTokens.StockPanelHeight)
            .background(Color.White)
            .padding(horizontal = Dimens.SpaceSm, vertical = Dimens.SpaceXs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSm),
    ) {
        // Weights split the space left after spacing, e.g. 0.8 to 1.2 gives 40% left and 60%
        // right; BOX splits it evenly.
        val (leftWeight, rightWeight) = if (state.mode == ReceiveMode.BOX) 1f to 1f else 0.8f to 1.2f

        // An empty slot keeps its share of the row as a spacer; quantity slots take the mode colour.
        left?.let { (label, action) ->
            Slot(label, action, if (label.startsWith("×")) state.mode.color else null, leftWeight)
        } ?: Spacer(Modifier.weight(leftWeight))
        // The right slot is called without a colour argument.
        right?.let { (label, action) ->
            Slot(label, action, weight = rightWeight)
        } ?: Spacer(Modifier.weight(rightWeight))
    }
}
