package store.denco.assembler.ui.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.OutboxStatus

/** VM, пробрасывающий общий статус исходящих событий. */
@HiltViewModel
class OutboxStatusViewModel @Inject constructor(outbox: Outbox) : ViewModel() {
    /**
     * Eagerly starts collecting as soon as the VM is created and keeps collecting until
     * viewModelScope is cleared. Until the outbox emits, observers see a status not loaded yet.
     */
    val status: StateFlow<OutboxStatus> =
        outbox.status.stateIn(viewModelScope, SharingStarted.Eagerly, OutboxStatus(loaded = false))
}
