/*
 * Serializable before and after integers with an optional transaction_id; decoding requires both
 * integers.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InventoryAdjustOut(
    @SerialName("transaction_id") val transactionId: String? = null,
    val before: Int,
    val after: Int,
)
