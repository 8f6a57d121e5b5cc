package store.denco.assembler.feature.picking.place

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/* Держит набор показанных однократных подсказок place-пикинга: стартует с локального
 * кэша и при создании синхронизирует его с сервером через PlaceCoachFlags. */
class PlaceCoachViewModel @Inject constructor(
    private val flags: PlaceCoachFlags,
) : ViewModel() {

    /**
     * Starts from the local cache so hints already seen stay hidden until sync returns.
     */
    private val _shown = MutableStateFlow(flags.local())
    internal val shown: StateFlow<Set<String>> = _shown.asStateFlow()

    init {
        viewModelScope.launch { _shown.value = flags.sync() }
    }

    /* Помечает одну или несколько подсказок просмотренными: мгновенно обновляет
     * видимый набор и асинхронно досылает на сервер (pending-очередь). */
    internal fun markShown(vararg keys: String) {
        // Shown at once, and the launched call then replaces it with the stored set.
        _shown.value = _shown.value + keys
        viewModelScope.launch { _shown.value = flags.markShown(*keys) }
    }
}
