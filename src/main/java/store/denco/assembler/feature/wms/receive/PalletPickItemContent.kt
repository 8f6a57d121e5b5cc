/*
 * Draws one pallet row of the pallet pick sheet; tapping it chooses that pallet through the view
 * model.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import store.denco.assembler.data.wms.ReceiptBoxOut

/** One pallet row rendering for the pallet pick sheet. */
class PalletPickItemContent(
    private val items: List<Any?>,
    private val viewModel: ReceiveWorkViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val box = items[index] as ReceiptBoxOut
        // Remembered per view model and box, so recomposition keeps the same action instance.
        val action = remember(viewModel, box) { PalletPickChooseAction(viewModel, box) }
        PalletPickRow(pallet = box, onClick = action)
    }
}
