package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Ответ на успешную отметку — что сделать со строкой. */
@Serializable
data class RozyskFoundResult(
    val qty: Int = 0,
    @SerialName("qty_picked") val qtyPicked: Int = 0,
    @SerialName("line_state") val lineState: String = "found",
    @SerialName("location_code") val locationCode: String? = null,
    /** Откуда именно взять. */
    @SerialName("from_location_code") val fromLocationCode: String? = null,
    /** 'here' — уже на нашем складе/витрине → текстовая инструкция; 'remote' → шаг инбаунда. */
    val stock: String = "here",
    /** Куда нести сначала: 'packing' / 'pantry' / 'quarantine'. */
    @SerialName("carry_to") val carryTo: String = "packing",
)
