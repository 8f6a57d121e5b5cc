package store.denco.assembler.feature.wms.receive

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Wraps a resolution action: shows the loading spinner and reverts on any outcome. */
internal fun ReceiveWorkViewModel.resolving(block: suspend () -> Unit) {
    _state.update {
        it.copy(
            busy = true,
        )
    }
    viewModelScope.launch {
        try {
            block()
        } finally {
            _state.update { state ->
                state.copy(
                    busy = false,
                )
            }
        }
    }
}
