package store.denco.assembler.feature.picking

import androidx.compose.runtime.State

/** Если итог виден — закрываем поход; если после этого итог всё ещё виден, открываем его. */
internal suspend fun closeWalkAndOpenSummary(
    state: State<PickingUiState>,
    viewModel: PickingViewModel,
    onOpenSummary: () -> Unit,
) {
    if (!state.value.summaryVisible) return
    viewModel.closeWalk()
    // Rechecks viewModel.uiState after closeWalk and opens the summary only if it is still
    // visible.
    if (viewModel.uiState.value.summaryVisible) onOpenSummary()
}
