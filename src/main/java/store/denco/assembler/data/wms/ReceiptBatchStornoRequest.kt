/*
 * Serializable payload holding a batch key and a list of transaction ids.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If excluded_transaction_ids is missing from incoming JSON, it decodes to an empty list.
 */
@Serializable
data class ReceiptBatchStornoRequest(
    @SerialName("batch_key") val batchKey: String,
    @SerialName("excluded_transaction_ids") val excludedTransactionIds: List<String> = emptyList(),
)
