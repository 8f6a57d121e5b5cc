/*
 * Builds the picking screen body from one PickingUiState and hands every action callback through
 * unchanged to WalkList. The column stacks the progress bar, an optional active-card panel and a
 * box holding the list. The box takes the remaining height through weight and measures it, so the
 * list receives that height. onTakeMore defaults to onManualConfirm, so both actions reach the
 * same handler unless a caller passes a separate one.
 */
package store.denco.assembler.feature.picking

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import store.denco.assembler.feature.picking.component.PickProgressBar
import store.denco.assembler.feature.picking.component.PickActiveTarget

/** Тело сборки: полоса прогресса, табло активной карточки и список WalkList,
 *  заполняющий оставшуюся высоту, с индикатором загрузки поверх. */
@Composable
fun PickingListBody(
    state: PickingUiState,
    verificationAvailable: Boolean,
    onSelect: (Int) -> Unit,
    onManualConfirm: () -> Unit,
    onProblem: (Int) -> Unit,
    modifier: Modifier = Modifier,
    onTakeMore: () -> Unit = onManualConfirm,
    onCancelPending: () -> Unit = {},
    onClearProblem: () -> Unit = {},
    onExplainLocked: () -> Unit = {},
    onShowBarcodes: (mpProductId: Int) -> Unit = {},
    onOtherScope: () -> Unit = {},
    onWholeWarehouse: () -> Unit = {},
    mpEmpty: Boolean = false,
    onAllRacks: () -> Unit = {},
    listState: LazyListState = rememberLazyListState(),
    manualInputOpen: Boolean = false,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        PickProgressBar(
            progress = state.progress,
            modifier = Modifier.testTag("pick_bar_progress"),
        )
        // Табло активной карточки показывается только при непустом списке строк.
        val active = state.active
        // Both checks must pass: a non-null active row alone does not show the panel when rows is
        // empty.
        if (active != null && state.rows.isNotEmpty()) {
            // getOrNull returns null at index -1, so the first card (activeIndex 0) gets no
            // previous location. With activeIndex 3, row 2's locationCode is used.
            val prevCard = state.rows.getOrNull(state.activeIndex - 1)
            // The place shows as accepted once it is proven, whether or not the card offers a
            // shortfall.
            PickActiveTarget(
                row = active,
                previousLocationCode = prevCard?.locationCode,
                placeAccepted = active.placeProven,
            )
        }
        // WalkList занимает всю высоту бокса; целевая высота передаётся в пикселях.
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth().weight(1f),
        ) {
            // Density converts the box's maxHeight from Dp to pixels, e.g. 600.dp at density 2.0
            // gives 1200 px.
            val density = LocalDensity.current
            // The same maxHeight sets both the modifier height in Dp and viewportPx, so the two
            // sizes always agree.
            WalkList(
                state = state,
                verificationAvailable = verificationAvailable,
                listState = listState,
                modifier = Modifier.fillMaxWidth().height(maxHeight),
                onSelect = onSelect,
                onManualConfirm = onManualConfirm,
                onTakeMore = onTakeMore,
                onProblem = onProblem,
                onCancelPending = onCancelPending,
                onClearProblem = onClearProblem,
                onExplainLocked = onExplainLocked,
                onShowBarcodes = onShowBarcodes,
                onOtherScope = onOtherScope,
                onWholeWarehouse = onWholeWarehouse,
                mpEmpty = mpEmpty,
                onAllRacks = onAllRacks,
                viewportPx = with(density) { maxHeight.roundToPx() },
                manualInputOpen = manualInputOpen,
            )
            if (state.loading && state.rows.isNotEmpty()) {
                // Inside the box the indicator is drawn after WalkList and aligned to TopCenter,
                // so it overlays the top edge of the list instead of pushing it down.
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter)
                        .testTag("pick_bar_busy"),
                )
            }
        }
    }
}
