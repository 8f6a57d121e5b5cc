package store.denco.assembler.feature.picking.search

import kotlinx.coroutines.flow.FlowCollector
import store.denco.assembler.data.scan.ScanEvent
import store.denco.assembler.data.scan.ScanOrigin

/**
 * Передаёт код и источник каждого события сканера в [onCode].
 */
internal class PickSearchCodeCollector(
    private val onCode: (String, ScanOrigin) -> Unit,
) : FlowCollector<ScanEvent> {
    /**
     * Every event is passed on as is; blank or repeated codes are not filtered here.
     */
    override suspend fun emit(value: ScanEvent) {
        onCode(value.code, value.origin)
    }
}
