/*
 * Runs the supplies-closing screen through one StateFlow of SuppliesUiState that every method
 * updates. closeSupplies moves from Picking to Closing, then ends in Done with the results or
 * returns to Picking with an error. The supplyIds saved by a successful close are what
 * openBarcodesFile needs, and its file stays in state until consumeFile clears it.
 */
package store.denco.assembler.feature.supplies

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import store.denco.assembler.data.supplies.BarcodesFileOutcome
import store.denco.assembler.data.supplies.CloseSuppliesOutcome
import store.denco.assembler.data.supplies.SuppliesRepository
import store.denco.assembler.ui.component.SupplyMarketplace

@HiltViewModel
class SuppliesViewModel @Inject constructor(
    private val suppliesRepository: SuppliesRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(SuppliesUiState())
    val uiState: StateFlow<SuppliesUiState> = _uiState.asStateFlow()

    fun select(mp: SupplyMarketplace) {
        _uiState.update { it.copy(selected = mp) }
    }

    fun closeSupplies() {
        // This ignores a second call while a close is still running. Done is not checked, so the
        // user can close again from the result screen.
        if (_uiState.value.phase == SuppliesPhase.Closing) return
        _uiState.update { it.copy(phase = SuppliesPhase.Closing, error = null) }
        // Locale.US keeps the digits ASCII in any device language, and the day comes from the
        // device's default time zone.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        viewModelScope.launch {
            when (val outcome = suppliesRepository.closeSupplies(today)) {
                is CloseSuppliesOutcome.Success -> _uiState.update {
                    it.copy(
                        phase = SuppliesPhase.Done,
                        results = outcome.results,
                        closedCount = outcome.closedCount,
                        message = outcome.message,
                        supplyIds = outcome.supplyIds,
                    )
                }
                is CloseSuppliesOutcome.Error -> _uiState.update {
                    // On failure the screen goes back to Picking so the user can retry; results
                    // and supplyIds from any earlier close are kept.
                    it.copy(phase = SuppliesPhase.Picking, error = outcome.message)
                }
            }
        }
    }

    fun openBarcodesFile() {
        // The call does nothing until a successful close has stored supplyIds.
        val supplyIds = _uiState.value.supplyIds ?: return
        // Blocks overlapping downloads; both outcomes below clear the flag.
        if (_uiState.value.downloadingFile) return
        _uiState.update { it.copy(downloadingFile = true, fileError = null) }
        viewModelScope.launch {
            when (val outcome = suppliesRepository.downloadBarcodes(supplyIds)) {
                is BarcodesFileOutcome.Ready -> _uiState.update {
                    // Every later emission carries this file until consumeFile resets it.
                    it.copy(downloadingFile = false, fileReady = outcome.file)
                }
                is BarcodesFileOutcome.Error -> _uiState.update {
                    it.copy(downloadingFile = false, fileError = outcome.message)
                }
            }
        }
    }

    fun consumeFile() {
        _uiState.update { it.copy(fileReady = null) }
    }

    fun dismissError() {
        _uiState.update { it.copy(error = null, fileError = null) }
    }

    /**
     * Replaces the whole state, so the selection, the results, the supplyIds and any pending file
     * are dropped.
     */
    fun reset() {
        _uiState.value = SuppliesUiState()
    }
}
