/*
 * Wraps a downstream collector so that each emitted list of stock operations is passed through
 * forUser, with the view model's userKey, before it is forwarded.
 */
package store.denco.assembler.feature.wms.receive

import kotlinx.coroutines.flow.FlowCollector

import store.denco.assembler.data.offline.StockOperation
import store.denco.assembler.data.offline.forUser

internal class ForUserCollector(
    private val downstream: FlowCollector<List<StockOperation>>,
    private val viewModel: ReceiveWorkViewModel,
) : FlowCollector<List<StockOperation>> {
    override suspend fun emit(value: List<StockOperation>) {
        // userKey() is read again on every emission, so if the key changes, the next list uses the
        // new key.
        downstream.emit(value.forUser(viewModel.userKey()))
    }
}
