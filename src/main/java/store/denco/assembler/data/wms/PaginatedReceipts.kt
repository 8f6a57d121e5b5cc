package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

/**
 * Absent fields default to empty or zero.
 */
@Serializable
data class PaginatedReceipts(
    val items: List<ReceiptOut> = emptyList(),
    val total: Int = 0,
    val offset: Int = 0,
    val limit: Int = 0,
)
