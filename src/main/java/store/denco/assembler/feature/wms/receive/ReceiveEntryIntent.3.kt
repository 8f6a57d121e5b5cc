package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens
import store.denco.assembler.ui.theme.wmsIntentBoxes

/** Один сегмент прогресс-полосы; заполненная часть — [filledFraction] ширины. */
@Composable
private fun Segment(filledFraction: Float, modifier: Modifier) {
    // The fill is drawn inside this clipped box, so it shares the track's rounded corners.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(Dimens.rcvEntrySeg)
            .clip(RoundedCornerShape(Dimens.rcvEntrySegGap))
            .background(WarehouseTokens.stockIdleContainer),
    ) {
        // A zero or negative fraction shows only the idle track.
        if (filledFraction > 0f) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(filledFraction)
                    .height(Dimens.rcvEntrySeg)
                    .background(WarehouseTokens.stockAccent),
            )
        }
    }
}

/** Клиентские коробки: «принято / всего» без паллет. Если список коробок не загружен,
 * всего берётся из [ReceiveEntryViewModel.UiState.selectedReceipt], а принятое показывается дефисом. */
@Composable
private fun ClientBoxesMeta(state: ReceiveEntryViewModel.UiState) {
    // Pallets are not counted in either number. Example: 5 entries, one of them a pallet, two
    // accepted, gives accepted 2 and total 4.
    val clientBoxes = state.clientBoxes?.filter { it.kind != "pallet" }
    // An empty loaded list gives 0 here and hides the row. It does not fall back to the receipt's
    // boxesTotal, which is used only while the list is null.
    val total = clientBoxes?.size ?: state.selectedReceipt?.boxesTotal ?: 0
    // The row is not shown at all when there are no boxes.
    if (total <= 0) return
    Row(verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.rcvEntrySeg)) {
        Icon(Icons.Outlined.Inventory2, contentDescription = null,
            modifier = Modifier.size(Dimens.spaceMd), tint = wmsIntentBoxes)
        Text(
            text = stringResource(
                R.string.rcv_entry_client_boxes,
                clientBoxes?.count { it.acceptedAt != null }?.fmtQty() ?: "—",
                total.fmtQty(),
            ),
            fontSize = 14.sp, lineHeight = 20.sp, color = WarehouseTokens.stockIdleInk,
        )
    }
}
