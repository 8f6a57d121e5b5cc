package store.denco.assembler.feature.wms.stocktake

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.wms.WmsResult

/** True when the rows don't all share one owner. A null `ownerId`
 * counts as an owner of its own. */
internal fun needsOwner(rows: List<StocktakeRow>): Boolean =
    rows.map { it.ownerId }.toSet().size != 1

/** A newly found SKU. When the batch's rows belong to more than one
 * owner, the line is held until the operator names the real owner. */
internal fun WmsStocktakeViewModel.openFound(row: StocktakeRow, banner: WmsStocktakeViewModel.Banner) {
    // An empty batch also asks for an owner, since its owner set has size 0.
    if (!needsOwner(_uiState.value.flow.rows)) {
        _uiState.update { it.withFound(row, banner) }
        _feedback.tryEmit(ScanOutcome.ACCEPTED)
        return
    }
    // Ask for the owner; the client list is filled in below.
    _uiState.update {
        it.copy(
            manualInput = false,
            busy = true,
            ownerAsk = FoundOwnerAsk(
                row = row,
                banner = banner,
                clients = emptyList(),
            ),
        )
    }
    viewModelScope.launch {
        // Clients directory plus the SKU's known owner names; the single
        // client matching one of those names is suggested and put on top.
        val clients = (repository.listClients() as? WmsResult.ClientsLoaded)?.clients
        val ownerNames = ((repository.skuOwnerNames(row.skuId) as? WmsResult.OwnersLoaded)?.names ?: emptyList())
            .map { it.trim().lowercase() }.toSet()
        // singleOrNull gives no suggestion when zero or several clients match.
        val suggested = clients?.filter { it.name.trim().lowercase() in ownerNames }
            ?.singleOrNull()?.companyId
        _uiState.update { s ->
            val ask = s.ownerAsk
            // The lookup may finish after the ask was cancelled or replaced by another row; the
            // result is then dropped so it can't land on the wrong prompt.
            if (ask == null || ask.row != row) {
                s
            } else {
                s.copy(
                    ownerAsk = ask.copy(
                        clients = (clients ?: emptyList()).sortedByDescending { it.companyId == suggested },
                        preselected = suggested,
                        failed = clients == null,
                    ),
                )
            }
        }
    }
}

internal fun WmsStocktakeViewModel.chooseFoundOwner(companyId: Int) {
    val ask = _uiState.value.ownerAsk ?: return
    _uiState.update {
        it.copy(
            busy = false,
            ownerAsk = null,
            foundOwners = it.foundOwners + (rowKey(ask.row) to companyId),
        ).withFound(ask.row, ask.banner)
    }
    _feedback.tryEmit(ScanOutcome.ACCEPTED)
}

internal fun WmsStocktakeViewModel.cancelFoundOwner() {
    // The held row is dropped, not added.
    _uiState.update { it.copy(busy = false, ownerAsk = null) }
}
