/*
 * Loads the placement rows for whatever target is currently scanned into UiState.contents.
 * targetKey picks the id that names the target. loadContents puts a fresh TargetContents for that
 * key into _uiState, then queries the repository in viewModelScope. It maps the reply into rows,
 * an empty result or an operator error message. The reply is stored only if contents still belongs
 * to the same key.
 */
package store.denco.assembler.feature.wms

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.update

import store.denco.assembler.R
import store.denco.assembler.core.asMessage
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.feature.wms.stock.PlacementMode

/** Ключ текущей цели: id единицы хранения вне режима полки, иначе id отсканированного адреса. */
fun WmsStockViewModel.UiState.targetKey(): String? =
    if (scan.mode == PlacementMode.SHELF || scan.unitCode == null) {
        // A location id counts only after a location code is scanned; until location resolves, the
        // key stays null.
        if (scan.locationCode != null) location?.id else null
    } else {
        unit?.id
    }

/** Загрузка содержимого текущей цели; пока идёт загрузка того же ключа, повторный запрос не отправляется. */
fun WmsStockViewModel.loadContents() {
    val state = _uiState.value
    val key = state.targetKey() ?: return
    val cached = state.contents
    // A finished load for the same key is not blocked, so calling again reloads it.
    if (cached?.key == key && cached.loading) return
    val unitFilter =
        if (key == state.unit?.id && state.scan.mode != PlacementMode.SHELF) {
            key
        } else {
            null
        }
    // Overwrites any earlier rows at once, so a different target never shows stale contents.
    _uiState.update { it.copy(contents = TargetContents(key = key)) }
    viewModelScope.launch {
        // Only one filter is sent: the unit id, or otherwise the location id.
        val locationFilter = if (unitFilter == null) key else null
        val result = repository.placements(locationId = locationFilter, handlingUnitId = unitFilter)
        // NotFound yields empty, error-free contents; every other non-loaded result becomes an
        // error message.
        val mapped = when (result) {
            is WmsResult.PlacementsLoaded ->
                TargetContents(key = key, rows = result.items, loading = false)
            is WmsResult.NotFound -> TargetContents(key = key, loading = false)
            else -> TargetContents(
                key = key,
                loading = false,
                error = result.asMessage(
                    context,
                    OperatorError(
                        what = context.getString(R.string.wms_stock_cells_load_failed_title),
                        next = context.getString(R.string.wms_stock_cells_load_failed_hint),
                    ),
                ),
            )
        }
        // If another target's load replaced contents meanwhile, this reply is dropped.
        _uiState.update { state ->
            if (state.contents?.key == key) state.copy(contents = mapped) else state
        }
    }
}
