/*
 * Holds the immutable screen state for assembling one order, with derived properties for progress,
 * the next product to collect, whether marked products have passed scanning, whether label
 * printing is confirmed, and which banners show. Maps and sets are keyed by each order product's
 * databaseId. Setting closed or a dismissed flag hides banners that would otherwise show.
 */
package store.denco.assembler.feature.assembly

import store.denco.assembler.data.net.dto.AssemblyDto
import store.denco.assembler.data.net.dto.MarkingMpDto
import store.denco.assembler.data.net.dto.OrderDto
import store.denco.assembler.data.net.dto.OrderProductDto
import store.denco.assembler.data.print.LabelPrintOutcome

data class AssemblyUiState(
    val loading: Boolean = false,
    val assembly: AssemblyDto? = null,
    val order: OrderDto? = null,
    val products: List<OrderProductDto> = emptyList(),
    val assembledIds: Set<Int> = emptySet(),
    val claiming: Boolean = false,
    val claimError: String? = null,
    val guardBanner: GuardInfo? = null,
    val guardDismissed: Boolean = false,
    val requestedOrderId: Int? = null,
    val strandedClaim: AssemblyDto? = null,
    val releasing: Boolean = false,
    val finishing: Boolean = false,
    val error: String? = null,
    val reward: Double? = null,
    val assembledSession: Int = 0,
    val closed: Boolean = false,

    val crptScanFor: Int? = null,
    val mp: MarkingMpDto? = null,
    val productFull: Boolean = false,

    val scannedMarks: Map<Int, List<String>> = emptyMap(),
    val qtyDone: Map<Int, Int> = emptyMap(),
    val skippedMarks: Set<Int> = emptySet(),
    val scanOutcome: ScanOutcome? = null,
    val scanNonce: Int = 0,

    val packed: Boolean = false,
    val printing: Boolean = false,
    val printOutcome: LabelPrintOutcome? = null,
    val operatorConfirmed: Boolean = false,

    val removedFromQueue: Boolean = false,
    val cancelling: Boolean = false,
    val assemblyCancelled: Boolean = false,
    val refuseDone: Boolean = false,

    val shipRejection: ShipRejection? = null,
    val shipStopDismissed: Boolean = false,
) {

    /**
     * Dismissing hides only this stop banner; the rejected notice stays until closed.
     */
    val shipStopVisible: Boolean get() = shipRejection != null && !shipStopDismissed && !closed

    val shipRejectedVisible: Boolean get() = shipRejection != null && !closed

    /**
     * Ids in assembledIds that match no product are not counted.
     */
    val collectedCount: Int get() = products.count { it.databaseId in assembledIds }

    val totalCount: Int get() = products.size

    /**
     * An empty product list never counts as fully assembled.
     */
    val allAssembled: Boolean get() = products.isNotEmpty() && collectedCount == totalCount

    val progress: Float get() = if (totalCount == 0) 0f else collectedCount.toFloat() / totalCount.toFloat()

    /**
     * Bulk marking is allowed only when no product is marked and none has a variant.
     */
    val canMarkAll: Boolean
        get() = products.isNotEmpty() &&
            products.none { it.isMarked == true } &&
            products.all { it.variant.isNullOrBlank() }

    /**
     * Duplicate codes count once, so ["a","a","b"] gives 2.
     */
    fun scannedCount(orderProductId: Int): Int = scannedMarks[orderProductId]?.distinct()?.size ?: 0

    /**
     * Skipped or unmarked products pass at once; a marked one needs both distinct scans and
     * qtyDone to reach its quantity, which is 1 when null. With quantity 2 and scans ["a","a"], it
     * fails.
     */
    fun gatePassed(product: OrderProductDto): Boolean {
        if (product.databaseId in skippedMarks) return true
        if (product.isMarked != true) return true
        val required = product.quantity ?: 1
        val done = qtyDone[product.databaseId] ?: 0
        return scannedCount(product.databaseId) >= required && done >= required
    }

    val printError: LabelPrintOutcome?
        get() = printOutcome?.takeIf { !it.verdict.isReceived }

    /**
     * Passes only with a received verdict, operator confirmation and every sticker printed.
     */
    val printGatePassed: Boolean
        get() {
            val o = printOutcome ?: return false
            return o.verdict.isReceived && operatorConfirmed && o.allStickersPrinted
        }

    /**
     * Takes the first uncollected product in list order, or null when all are collected.
     */
    val activeProduct: OrderProductDto?
        get() = products.firstOrNull { it.databaseId !in assembledIds }

    val guardVisible: Boolean get() = guardBanner != null && !guardDismissed

    /**
     * Returns no reason once an assembly is held; otherwise claimError comes before the guard
     * message, and blank texts are skipped.
     */
    val claimBlockReason: String?
        get() {
            if (assembly != null) return null
            return claimError?.takeIf { it.isNotBlank() }
                ?: guardBanner?.message?.takeIf { it.isNotBlank() }
        }
}
