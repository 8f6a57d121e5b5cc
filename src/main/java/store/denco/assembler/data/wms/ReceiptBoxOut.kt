/*
 * Describes one received box as a serializable record whose snake_case JSON keys map onto Kotlin
 * properties.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property except boxCode has a default, so JSON that lacks those keys still decodes, with
 * kind set to box, totalQty to zero and lines empty.
 */
@Serializable
data class ReceiptBoxOut(
    @SerialName("box_code") val boxCode: String,
    val kind: String = "box",
    @SerialName("pallet_code") val palletCode: String? = null,
    @SerialName("total_qty") val totalQty: Int = 0,
    val lines: List<ReceiptBoxLineOut> = emptyList(),
    @SerialName("accepted_at") val acceptedAt: String? = null,
    @SerialName("damaged_at") val damagedAt: String? = null,
    @SerialName("handling_unit_code") val handlingUnitCode: String? = null,
    @SerialName("bound_by_me") val boundByMe: Boolean = false
)
