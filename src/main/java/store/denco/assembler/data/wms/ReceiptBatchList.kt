package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

/** List response for receipt batches. */
@Serializable
data class ReceiptBatchList(
    val items: List<ReceiptBatchOut>,
)
