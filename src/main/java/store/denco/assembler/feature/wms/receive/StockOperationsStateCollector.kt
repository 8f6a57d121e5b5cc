/*
 * Mirrors each emitted operation list into the view model's state: the first six entries become
 * history, and undoableIds of the whole list becomes undoable.
 */
package store.denco.assembler.feature.wms.receive

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

import store.denco.assembler.data.offline.StockOperation
import store.denco.assembler.data.offline.undoableIds

internal class StockOperationsStateCollector(
    private val viewModel: ReceiveWorkViewModel,
) : FlowCollector<List<StockOperation>> {
    override suspend fun emit(list: List<StockOperation>) {
        // update applies the copy to the latest state, so other fields such as flash or busy are
        // kept. A shorter list is taken whole.
        viewModel._state.update {
            it.copy(
                history = list.take(6),
                undoable = list.undoableIds(),
            )
        }
    }
}
