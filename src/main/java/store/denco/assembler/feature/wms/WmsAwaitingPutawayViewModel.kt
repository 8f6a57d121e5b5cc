/*
 * Keeps a count of handling units awaiting putaway for the screen to observe. refresh launches a
 * coroutine that asks the repository for a one-item page filtered to awaiting putaway and
 * publishes the reported total. Any other result leaves the previous count in place.
 */
package store.denco.assembler.feature.wms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult

@HiltViewModel
class WmsAwaitingPutawayViewModel @Inject constructor(
    private val repository: WmsRepository,
) : ViewModel() {

    /**
     * Reads 0 until a refresh succeeds, and a failed refresh never resets it.
     */
    private val _count = MutableStateFlow(0)
    val count: StateFlow<Int> = _count.asStateFlow()

    /**
     * Each call launches its own coroutine, so overlapping calls can finish in any order and the
     * last to finish sets the count.
     */
    fun refresh() {
        viewModelScope.launch {
            // Only the total is needed, so a single item is requested.
            when (val result = repository.listHandlingUnits(limit = 1, awaitingPutaway = true)) {
                is WmsResult.HandlingUnitsLoaded -> _count.value = result.total
                else -> {}
            }
        }
    }
}
