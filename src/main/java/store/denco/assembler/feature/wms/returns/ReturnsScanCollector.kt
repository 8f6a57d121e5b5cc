package store.denco.assembler.feature.wms.returns

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Watches the returns UI state and routes a queued scan once the screen is not busy.
 * The pending scan is cleared before it is routed, so each code is applied once.
 */
internal class ReturnsScanCollector(private val model: ReturnsViewModel) : FlowCollector<ReturnsUi> {

    override suspend fun emit(value: ReturnsUi) {
        val code = value.pendingScan
        // While busy is true the scan stays queued. A later emission with busy false routes it.
        if (code != null && !value.busy) {
            // Clearing first means an emission that arrives while onScan runs sees no pending
            // code.
            model._ui.update { it.copy(pendingScan = null) }
            model.onScan(code)
        }
    }
}
