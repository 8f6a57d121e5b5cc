package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

/** Batch + line list response. */
@Serializable
data class ReceiptBatchLines(
    val batch: ReceiptBatchOut,
    val lines: List<ReceiptBatchLineOut>,
)
