/*
 * Forwards the code of each scan event to viewModel.onScan, so collecting a ScanEvent flow with it
 * drives the inventory model.
 */
package store.denco.assembler.feature.wms.inventory

import kotlinx.coroutines.flow.FlowCollector
import store.denco.assembler.data.scan.ScanEvent

/** Передаёт каждый скан в модель экрана инвентаризации. */
internal class InventoryRouteCollector(private val viewModel: InventoryViewModel) : FlowCollector<ScanEvent> {
    override suspend fun emit(value: ScanEvent) {
        viewModel.onScan(value.code)
    }
}
