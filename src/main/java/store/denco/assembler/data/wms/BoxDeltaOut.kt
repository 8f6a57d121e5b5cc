/*
 * Serializable record keyed by hu_id and product_id with a required quantity; every other field
 * defaults to zero or false when absent from the decoded JSON.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoxDeltaOut(
    @SerialName("hu_id")        val huId: String,
    @SerialName("product_id")   val productId: String,
    val quantity: Int,
    @SerialName("box_total")    val boxTotal: Int = 0,
    val allocated: Int = 0,
    val planned: Int = 0,
    val free: Int = 0,
    val version: Int = 0,
    val ready: Boolean = false,
)
