package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import store.denco.assembler.ui.theme.Dimens

private const val A10 = 0.1f
private const val A34 = 0.34f
private const val A62 = 0.62f
private const val A72 = 0.72f
private const val A86 = 0.86f
private const val COLOR_MS = 120
private const val NUM_RESERVE = 2.1f
const val PALLET_LIST_TAG = "rcvp-list"
const val PALLET_PANEL_TAG = "rcvp-panel"
const val PALLET_PLATE_TAG = "rcvp-plate"
const val PALLET_STATUS_TAG = "rcvp-status"
private const val SKELETONS = 3
private const val SKELETON_A = 0.7f
private const val SKELETON_B = 0.5f
private const val TAIL = 4
private const val WIDE_DP = 360
private val white = Color.White

/**
 * Fills the parent column's leftover height via weight(1f), so the box's maxHeight is a finite
 * bound that the list height below is measured against.
 */
@Composable
fun ColumnScope.ReceivePalletBody(
    state: ReceiveWorkUiState,
) {
    val pallet = state.pallet
    // Rows are rebuilt only when the pallet changes; a null pallet gives an empty list, which the
    // plate and list still receive.
    val list = remember(pallet) { pallet?.let { palletRows(it) } ?: emptyList() }
    // Holds the header's measured height in pixels; it starts at 0, so on the first pass the list
    // gets the whole maxHeight until onSizeChanged reports the header and recomposes.
    var headH by remember { mutableIntStateOf(0) }
    BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
        // 一覧の高さは最低 rcvBoxList、上部の残り高さがそれより大きければ残り全部。
        val listH = maxOf(
            Dimens.rcvBoxList,
            maxHeight - LocalDensity.current.toDp(headH),
        )
        // Example: with maxHeight 600dp and a 200dp header the list gets 400dp; with a 550dp
        // header the 50dp remainder loses to rcvBoxList, so the content overflows and this column
        // scrolls.
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Column(
                Modifier.onSizeChanged { headH = it.height },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                PalletPlate(state, list)
                PalletStatus(state)
                // The packed value is passed only when a pallet exists; otherwise the header gets
                // null.
                ListHeader(if (pallet != null) state.packed else null)
            }
            PalletList(state, list, Modifier.height(listH))
        }
    }
}
