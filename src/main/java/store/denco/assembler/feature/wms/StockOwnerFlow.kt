/*
 * Loads the list of owner companies into the stock screen state and applies the user's choice of
 * owner. `loadClients` sets the loading and error flags at once. It then runs the repository call
 * in `viewModelScope` and maps each `WmsResult` onto either the clients list or a readable error.
 * Every branch clears `loading`. `pickOwner` cancels `advanceJob`, stores the owner in
 * `lastSession` and then writes the state, keeping scan progress only when the owner is unchanged.
 * `afterOwnerChange` is the fuller reset, which also clears the owner itself.
 */
package store.denco.assembler.feature.wms

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.feature.wms.stock.afterClientChange

/**
 * Owner (client) selection.
 * All writes go through an atomic state update.
 */

internal fun WmsStockViewModel.loadClients() {
    // The flags are reset before the coroutine starts, so a denial or error from an earlier
    // attempt is not shown while the new request runs.
    _uiState.update {
        it.copy(
            loading = true,
            clientsDenied = false,
            clientsError = null,
            clientsDegraded = null,
        )
    }
    viewModelScope.launch {
        // Only `ClientsLoaded` replaces `clients`, so a denial or failure keeps any list already
        // loaded. Results not matched below reach `else`, which only clears `loading` and leaves
        // `clientsError` null.
        when (val r = repository.listClients()) {
            is WmsResult.ClientsLoaded -> _uiState.update {
                it.copy(
                    loading = false,
                    clients = r.clients,
                    clientsError = null,
                    // Degraded: the list still loaded, surface the reason.
                    clientsDegraded = r.degradedReason,
                )
            }
            is WmsResult.Denied -> _uiState.update {
                it.copy(
                    loading = false,
                    clientsDenied = true,
                    clientsError = context.getString(R.string.wms_stock_clients_denied),
                )
            }
            is WmsResult.Offline -> _uiState.update {
                // The message is the two strings joined by ". ".
                it.copy(
                    loading = false,
                    clientsError = context.getString(R.string.error_no_connection) + ". " +
                        context.getString(R.string.error_no_connection_action),
                )
            }
            is WmsResult.Conflict -> _uiState.update {
                it.copy(loading = false, clientsError = r.message)
            }
            is WmsResult.ServerError -> _uiState.update {
                it.copy(loading = false, clientsError = r.message)
            }
            is WmsResult.Error -> _uiState.update {
                // `Conflict`, `ServerError` and `Error` all show the repository's message as
                // given.
                it.copy(loading = false, clientsError = r.message)
            }
            // NotFound: report the clients as unreachable, never as an empty list.
            is WmsResult.NotFound -> _uiState.update {
                it.copy(
                    loading = false,
                    clientsError = context.getString(R.string.wms_stock_clients_unreachable),
                )
            }
            else -> _uiState.update { it.copy(loading = false) }
        }
    }
}

internal fun WmsStockViewModel.pickOwner(companyId: Int, label: String) {
    // Stop any in-flight advance before switching owner.
    advanceJob?.cancel()
    val previous = _uiState.value.ownerCompanyId
    // Picking company 7 while 7 is already the owner gives false, so the SKU, stock, location,
    // unit and tallies are kept. Picking 7 after 5, or with no owner yet, gives true and clears
    // them.
    val changed = previous == null || previous != companyId
    // Remember the confirmed client (durable).
    lastSession.rememberOwner(userKey(), companyId, label)
    // `error` is cleared in both cases.
    update { state ->
        state.copy(
            ownerCompanyId = companyId,
            ownerLabel = label,
            scan = if (changed) state.scan.afterClientChange() else state.scan,
            sku = if (changed) null else state.sku,
            stock = if (changed) null else state.stock,
            cellStock = if (changed) null else state.cellStock,
            location = if (changed) null else state.location,
            // Owner switch clears the unit and its position counter.
            unit = if (changed) null else state.unit,
            placingUnit = if (changed) false else state.placingUnit,
            unitPositions = if (changed) 0 else state.unitPositions,
            // Switching client also resets the running tally.
            unitQuantity = if (changed) 0 else state.unitQuantity,
            error = null,
            outcome = if (changed) null else state.outcome,
        )
    }
}

/** Clears the owner and everything scoped to it. */
fun WmsStockViewModel.UiState.afterOwnerChange(): WmsStockViewModel.UiState = copy(
    loading = false,
    scan = scan.afterClientChange(),
    sku = null,
    stock = null,
    cellStock = null,
    location = null,
    ownerCompanyId = null,
    ownerLabel = null,
    unit = null,
    placingUnit = false,
    unitPositions = 0,
    unitQuantity = 0,
    error = null,
    outcome = null,
)
