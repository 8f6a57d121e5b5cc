/*
 * Holds the immutable UI state for removing stock from a source location: loaded placements, items
 * in hand, view and sheet flags, the status banner and receipt batches. Derived getters compute
 * the hand total and the storno availability of the batch chosen by key, recomputed on every read.
 */
package store.denco.assembler.feature.wms.remove

import store.denco.assembler.data.wms.PlacementItemOut
import store.denco.assembler.data.wms.ReceiptBatchOut

data class StockRemoveState(
    val sourceLocationId: String? = null,
    val sourceLocationCode: String? = null,
    val placements: List<PlacementItemOut> = emptyList(),
    val placementsLoading: Boolean = false,
    val placementsError: String? = null,

    val hand: List<RemoveHandItem> = emptyList(),

    val view: RemoveView = RemoveView.Lying,
    val expandedItemId: String? = null,

    val statusMessage: String? = null,
    val statusDetail: String? = null,
    val statusTone: RemoveTone = RemoveTone.Idle,
    val statusAction: Pair<String, () -> Unit>? = null,
    val showUndoForTransactionId: String? = null,

    val batches: List<ReceiptBatchOut> = emptyList(),
    val batchesLoading: Boolean = false,
    val selectedBatchKey: String? = null,

    val showReasonSheet: Boolean = false,
    val showConfirmSheet: Boolean = false,
    val showExitConfirm: Boolean = false,
    val offline: Boolean = false,
    val reservePromptItemId: String? = null,
) {
    val handQty: Int get() = hand.sumOf { it.qty }
    /**
     * Resolves by key on each read, so it becomes null whenever no loaded batch matches, such as
     * after the batch list is reloaded without that key.
     */
    val selectedBatch: ReceiptBatchOut? get() = batches.firstOrNull { it.batchKey == selectedBatchKey }
    /**
     * This and batchNoRights never both hold; both are false offline or with no selected batch,
     * and online with canStorno false only batchNoRights is true.
     */
    val stornoEnabled: Boolean
        get() {
            val b = selectedBatch ?: return false
            return !offline && b.canStorno
        }
    val batchNoRights: Boolean
        get() {
            val b = selectedBatch ?: return false
            return !offline && !b.canStorno
        }
}
