/*
 * Holds pure helpers for the container content screen's scan list and pending-scan state, plus
 * builders that turn string resources into operator error messages.
 */
package store.denco.assembler.feature.wms

import android.content.Context
import store.denco.assembler.core.asMessage
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.feature.wms.WmsContainerContentViewModel.ScanRow
import store.denco.assembler.feature.wms.WmsContainerContentViewModel.UiState

/**
 * Replaces the row with the same clientScanId in place, keeping its position; otherwise it
 * prepends. For example, rows [a, b] plus new c gives [c, a, b].
 */
fun upsertRow(rows: List<ScanRow>, row: ScanRow): List<ScanRow> {
    val existingIndex = rows.indexOfFirst { it.clientScanId == row.clientScanId }
    return if (existingIndex >= 0) {
        rows.toMutableList().also { it[existingIndex] = row }
    } else {
        listOf(row) + rows
    }
}

/**
 * Clears only when the pending scan is still scanId, so a late result for an older scan leaves a
 * newer pending scan intact.
 */
fun UiState.clearPendingIfMine(scanId: String): UiState =
    if (pendingScanId == scanId) clearPending() else this

// Resets every pending-scan field to its idle value.
fun UiState.clearPending(): UiState = copy(
    pendingScanId = null,
    pendingBarcode = null,
    pendingQuantity = 1,
    pendingIdentity = null,
    pendingWriteCode = null,
    pendingSkuId = null,
)

/**
 * what and next are string resource ids.
 */
fun containerError(context: Context, what: Int, next: Int): OperatorError =
    OperatorError(context.getString(what), context.getString(next))

/**
 * Builds the display text by passing the operator error from containerError to asMessage.
 */
fun WmsResult.containerFailure(
    context: Context,
    what: Int,
    next: Int,
): String = asMessage(context, containerError(context, what, next))
