/*
 * Draws one finder sheet box row, unmarked, whose tap action is built from the close callback, the
 * view model and the indexed box.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import store.denco.assembler.data.wms.ReceiptBoxOut

/** One box row rendering for the finder sheet's box list. */
class FinderSheetItemContent(
    private val items: List<Any?>,
    private val close: () -> Unit,
    private val viewModel: ReceiveWorkViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val box = items[index] as ReceiptBoxOut
        // Keyed on all three inputs, so the action is rebuilt only when one of them changes.
        val action = remember(close, viewModel, box) { FinderSheetBoxAction(close, viewModel, box) }
        BoxRow(box = box, mark = null, onClick = action)
    }
}
