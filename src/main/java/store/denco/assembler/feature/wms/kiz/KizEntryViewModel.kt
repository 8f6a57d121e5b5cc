package store.denco.assembler.feature.wms.kiz

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import store.denco.assembler.data.wms.KizRepository
import store.denco.assembler.data.wms.WmsResult

/**
 * KIZ's entry on the main screen: how many lines of the selected receipt
 * still want codes (see [kizLinesToCheck]), read on every load. Any failed
 * read shows zero.
 */
class KizEntryViewModel @Inject constructor(
    private val repository: KizRepository,
) : ViewModel() {

    private val _count = MutableStateFlow(0)
    val count: StateFlow<Int> = _count.asStateFlow()

    private var loadJob: Job? = null

    fun load(receiptId: String) {
        // Each load cancels the previous read; only the latest one sets the count.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val state = (repository.state(receiptId) as? WmsResult.KizStateLoaded)?.state
            // A failed read resets the count to zero rather than keeping the previous number.
            _count.value = state?.let { kizLinesToCheck(it).size } ?: 0
        }
    }
}
