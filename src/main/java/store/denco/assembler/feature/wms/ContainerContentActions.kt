package store.denco.assembler.feature.wms

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.outbox.HandlingUnitCloseOp
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.wms.InventorySearchResult
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.ui.component.OutcomeTone

/**
 * Placement of a loaded container with no target row scanned: show a neutral outcome that asks
 * where the container goes and what to do next.
 */
fun WmsContainerContentViewModel.promptPlacement() {
    _uiState.update {
        it.copy(outcome = ContainerOutcome(context.getString(R.string.wms_container_end_shelf_what), context.getString(R.string.wms_container_end_shelf_next), OutcomeTone.Neutral))
    }
}

/** Show the consume prompt, unless the dock is open. */
fun WmsContainerContentViewModel.askConsume() {
    // While the dock is open the prompt stays hidden.
    if (_uiState.value.dockOpen) return
    _uiState.update { it.copy(confirmConsume = true) }
}

/** Dismiss the consume prompt. */
fun WmsContainerContentViewModel.dismissConsume() {
    _uiState.update { it.copy(confirmConsume = false) }
}

/**
 * Close this container's handling unit through the outbox, then apply the close outcome to the
 * screen state and emit its feedback.
 */
fun WmsContainerContentViewModel.closeContainer() {
    val state = _uiState.value
    // A close already in flight, or no handling unit id, makes this a no-op, so one tap cannot
    // dispatch twice.
    if (state.loading || state.huId.isBlank()) return
    // Hiding the consume prompt here keeps it from staying open over the close in progress.
    _uiState.update { it.copy(loading = true, error = null, confirmConsume = false) }
    viewModelScope.launch {
        try {
            val outcome = outbox.dispatch(
                op = HandlingUnitCloseOp(state.huId),
                label = context.getString(R.string.wms_container_content_outbox_close),
                entityKey = "hu:${state.huId}",
            ) { key -> repository.closeHandlingUnit(state.huId, key) }.closeOutcome(context)
            // Feedback is emitted before the state update.
            _feedback.tryEmit(outcome.feedback)
            // Keep the current unit when the outcome carries none; a closed container stays closed.
            _uiState.update {
                it.copy(unit = outcome.unit ?: it.unit, closed = outcome.closed || it.closed, error = outcome.error)
            }
        } finally {
            // Runs even when the dispatch or the outcome mapping throws, so the screen never stays
            // stuck in loading.
            _uiState.update { it.copy(loading = false) }
        }
    }
}

/** Open the search in the container lane, clearing earlier results and failure. */
fun WmsContainerContentViewModel.openSearch() {
    _uiState.update { it.copy(searchOpen = true, searchResults = null, searchError = null) }
}

/** Close the search and clear its query, results and failure. */
fun WmsContainerContentViewModel.closeSearch() {
    _uiState.update { it.copy(searchOpen = false, searchQuery = "", searchResults = null, searchError = null) }
}

/**
 * Stored untrimmed; searchSku trims it, so "  AB12 " searches "AB12".
 */
fun WmsContainerContentViewModel.setSearchQuery(query: String) {
    _uiState.update { it.copy(searchQuery = query) }
}

/**
 * Search where a SKU lives by the trimmed query. A failed search empties the results and shows the
 * failure instead.
 */
fun WmsContainerContentViewModel.searchSku() {
    val sku = _uiState.value.searchQuery.trim()
    // A second search is ignored while one is loading; a query of only spaces does nothing.
    if (sku.isBlank() || _uiState.value.searchLoading) return
    // Earlier results stay visible until the new result replaces them; only the old failure is
    // cleared.
    _uiState.update { it.copy(searchLoading = true, searchError = null) }
    viewModelScope.launch {
        val result = repository.searchSku(sku, null)
        _uiState.update {
            if (result is WmsResult.SearchLoaded) {
                it.copy(searchLoading = false, searchResults = result.items)
            } else {
                // Failure leaves an empty list rather than null; null is what opening or closing
                // the search sets before any search has run.
                it.copy(searchLoading = false, searchResults = emptyList(), searchError = result.containerFailure(context, R.string.wms_container_search_what, R.string.wms_container_search_next))
            }
        }
    }
}

/**
 * Open the dock for the stock a search result points at, if that SKU is a row of this container.
 */
fun WmsContainerContentViewModel.openDockForSearchResult(item: InventorySearchResult) {
    // A row of this container with the same SKU opens the dock; otherwise there is no row to open
    // it with, so the search closes and a warning is shown.
    val onThisScreen = _uiState.value.contents?.items.orEmpty().firstOrNull { it.skuId.isNotBlank() && it.skuId == item.skuId }
    // Rows with a blank SKU id never match, so a result whose SKU id is blank always takes the
    // warning branch.
    if (onThisScreen != null) {
        openDockForRow(onThisScreen)
        _uiState.update { it.copy(searchOpen = false) }
    } else {
        _uiState.update {
            it.copy(searchOpen = false, outcome = ContainerOutcome(context.getString(R.string.wms_container_search_no_barcode, item.skuCode), context.getString(R.string.wms_container_row_no_barcode_next), OutcomeTone.Warn))
        }
    }
}
