package store.denco.assembler.feature.picking

import androidx.compose.runtime.State
import store.denco.assembler.feature.picking.place.PlaceRef

/** Есть место к открытию → отмечаем во VM и переходим к нему. */
internal suspend fun openPendingPlace(
    state: State<PickingUiState>,
    viewModel: PickingViewModel,
    onOpenPlace: (PlaceRef) -> Unit,
) {
    // The VM is told the place is opened before navigating. Pending keeps the place read first.
    state.value.openPlace?.let { pending ->
        viewModel.placeOpened()
        onOpenPlace(pending)
    }
}
