/*
 * A cold flow: each collect subscribes to the upstream list flow through a ForUserCollector, so
 * every collector receives only lists already passed through forUser.
 */
package store.denco.assembler.feature.wms.receive

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import store.denco.assembler.data.offline.StockOperation

internal class ForUserFlow(
    private val upstream: Flow<List<StockOperation>>,
    private val viewModel: ReceiveWorkViewModel,
) : Flow<List<StockOperation>> {
    override suspend fun collect(collector: FlowCollector<List<StockOperation>>) {
        // Each collect call starts its own upstream collection, and nothing is cached or shared
        // between collectors.
        upstream.collect(ForUserCollector(downstream = collector, viewModel = viewModel))
    }
}
