/*
 * Serializable request body: answer and clientOpId must be given, while qtyFound defaults to null.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SuspectAnswerRequest(
    val answer: String,
    @SerialName("qty_found") val qtyFound: Int? = null,
    @SerialName("client_op_id") val clientOpId: String,
)
