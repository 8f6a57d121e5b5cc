/*
 * Draws one nested finder sheet box row with its mark looked up in the captured UI state and a tap
 * action built from the view model and box.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import store.denco.assembler.data.scan.markKey
import store.denco.assembler.data.wms.ReceiptBoxOut

class FinderSheetNestedItemContent(
    private val items: List<Any?>,
    private val state: ReceiveWorkUiState,
    private val viewModel: ReceiveWorkViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val box = items[index] as ReceiptBoxOut
        // The mark is null when the map has no entry for this box's kind and code.
        val mark = state.boxMarks[markKey(box.kind, box.boxCode)]
        val action = remember(viewModel, box) { FinderSheetMarkedBoxAction(viewModel, box) }
        BoxRow(
            box = box,
            mark = mark,
            onClick = action,
        )
    }
}
