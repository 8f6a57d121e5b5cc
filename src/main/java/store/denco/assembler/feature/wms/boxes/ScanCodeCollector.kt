/*
 * Forwards each scan event collected from a flow to the view model's onScan, passing only the
 * event's code, one event at a time.
 */
package store.denco.assembler.feature.wms.boxes

import kotlinx.coroutines.flow.FlowCollector

import store.denco.assembler.data.scan.ScanEvent

/** Пересылка скана штрихкода во вью-модель. */
internal class ScanCodeCollector(
    private val viewModel: BoxWorkViewModel,
) : FlowCollector<ScanEvent> {

    override suspend fun emit(event: ScanEvent) {
        viewModel.onScan(event.code)
    }

}
