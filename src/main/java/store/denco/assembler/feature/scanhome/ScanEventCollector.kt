/*
 * Each string the collected flow emits is passed to viewModel.onScan, in the order emitted.
 */
package store.denco.assembler.feature.scanhome

import kotlinx.coroutines.flow.FlowCollector

private class ScanEventCollector(
    private val viewModel: ScanHomeViewModel
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        viewModel.onScan(value)
    }
}
