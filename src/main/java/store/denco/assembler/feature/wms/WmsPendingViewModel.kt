/*
 * Exposes the outbox rows as a StateFlow for a screen and forwards retry and discard requests by
 * row id to the outbox. The operations run in viewModelScope, so they are cancelled when the
 * ViewModel is cleared.
 */
package store.denco.assembler.feature.wms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.OutboxRow

@HiltViewModel
class WmsPendingViewModel @Inject constructor(
    private val outbox: Outbox,
) : ViewModel() {

    /**
     * Collects the outbox only while observed and keeps collecting for 5 seconds after the last
     * observer leaves, so a quick resubscribe does not restart it. It shows an empty list until
     * the first emission.
     */
    val items: StateFlow<List<OutboxRow>> = outbox.items
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), emptyList())

    fun retry(id: String) {
        viewModelScope.launch { outbox.retryAgain(id) }
    }

    fun discard(id: String) {
        viewModelScope.launch { outbox.discardRefused(id) }
    }

    private companion object {
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
