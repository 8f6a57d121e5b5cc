/*
 * Renders one walk-list stop: the lazy index maps through items to a position in state.rows, and
 * that row, the row before it and the shared PickingUiState feed PickStopRow. Only the row at
 * state.activeIndex gets the notice, the manual-input flag, hatching, a pending count and the
 * take-more and problem actions, and the problem action also needs shortfallOnCard to hold.
 */
package store.denco.assembler.feature.picking

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import store.denco.assembler.feature.picking.component.PickStopRow
import store.denco.assembler.feature.picking.component.containerCode
import store.denco.assembler.feature.picking.component.packEchoLabel
import store.denco.assembler.ui.component.ActionSpec

internal class WalkListItemContent(
    // indices into state.rows, in walk order
    private val items: List<Int>,
    private val state: PickingUiState,
    private val onProblem: (Int) -> Unit,
    private val verificationAvailable: Boolean,
    private val onTakeMore: () -> Unit,
    private val context: Context,
    private val manualInputOpen: Boolean,
    private val partialInk: Color,
    private val onSelect: (Int) -> Unit,
    private val onShowBarcodes: (Int) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The lazy index counts walk order, so items = [3, 0] shows rows[3] first and rows[0]
        // second.
        val orderIndex = items[index]
        val row = state.rows[orderIndex]
        val isActive = orderIndex == state.activeIndex
        // The previous row follows rows order, not walk order, and getOrNull gives null at
        // position 0, so prevLocation and turnedAt are null there.
        val prevRow = state.rows.getOrNull(orderIndex - 1)
        val prevLocation = prevRow?.locationCode
        val turnedAt = state.rows.getOrNull(orderIndex - 1)
            ?.containerCode()
        // last place scanned for this SKU, kept only when a buffer row's own place differs
        val stowCode = state.lastPlaceBySku[row.skuId]
            ?.takeIf { row.isBuffer && it != row.placeCode() }
        val showProblem = state.pendingProblem?.rowIndex == orderIndex
        // Remembered per callback and index so recomposition reuses one action, then dropped
        // unless the row qualifies.
        val problemAction: (() -> Unit)? =
            remember(onProblem, orderIndex) { OnProblemAction(onProblem, orderIndex) }
                .takeIf { isActive && shortfallOnCard(state, row, orderIndex) }
        val takeAction: ActionSpec? =
            if (isActive) takeMoreOnCard(
                state,
                row,
                orderIndex,
                verificationAvailable,
                onTakeMore,
            ) else null
        val packEcho =
            packEchoLabel(context, row.packSize, state.packAnswers.containsKey(row.packKey()))
        // Hatching needs both an active row and no verification, while every row animates its
        // entry, moves and exit.
        val itemModifier = with(scope) {
            (if (isActive) Modifier.hatchIf(!verificationAvailable, partialInk) else Modifier)
                .animateItem(PickMotion.fade(), PickMotion.placement(), PickMotion.fade())
        }
        val selectAction = remember(onSelect, orderIndex) { OnSelectAction(onSelect, orderIndex) }
        val barcodesAction =
            remember(onShowBarcodes, orderIndex) { OnShowBarcodesAction(onShowBarcodes, orderIndex) }
        // For the active row the pending count sums unconfirmed and flags, so 2 + 1 gives 3, and
        // other rows get 0.
        PickStopRow(
            row,
            prevLocation,
            turnedAt,
            stowCode,
            isActive,
            selectAction,
            itemModifier,
            showProblem,
            packEcho,
            barcodesAction,
            manualInputOpen && isActive,
            state.notice.takeIf { isActive },
            if (isActive) state.unconfirmed.size + state.flags.size else 0,
            problemAction,
            takeAction,
        )
    }
}
