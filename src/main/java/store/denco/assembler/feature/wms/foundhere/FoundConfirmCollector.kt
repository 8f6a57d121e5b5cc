/*
 * Adapts a scan-event flow to the confirmation view model, so collecting the flow drives its scan
 * handling.
 */
package store.denco.assembler.feature.wms.foundhere

import kotlinx.coroutines.flow.FlowCollector
import store.denco.assembler.data.scan.ScanEvent

/** Передаёт код каждого скана в [FoundConfirmViewModel.onScan]. */
internal class FoundConfirmCollector(
    private val vm: FoundConfirmViewModel
) : FlowCollector<ScanEvent> {
    /**
     * Only the scanned code is passed on; any other event data is dropped.
     */
    override suspend fun emit(value: ScanEvent) { vm.onScan(value.code) }
}
