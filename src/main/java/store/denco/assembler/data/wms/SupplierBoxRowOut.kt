/*
 * Serializable row pairing a box_code key with a quantity and accepted and damaged flags, all
 * required.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SupplierBoxRowOut(
    @SerialName("box_code") val boxCode: String,
    val qty: Int,
    val accepted: Boolean,
    val damaged: Boolean,
)
