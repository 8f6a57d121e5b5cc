package store.denco.assembler.feature.wms.receive

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/** Auto-dismisses a flash banner after a short hold, unless a newer one replaced it. */
internal suspend fun ReceiveWorkViewModel.clearFlash(flash: FlashData) {
    delay(900)
    // Identity check: a newer flash, even one equal in value, survives this delayed clear.
    _state.update { if (it.flash === flash) it.copy(flash = null) else it }
}
