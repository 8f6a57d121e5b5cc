package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Media file paths to send for a return receipt.
 */
@Serializable
@SerialName("return_media")
data class ReturnMediaOp(
    val receiptId: String,
    val paths: List<String>,
) : OutboxOp
