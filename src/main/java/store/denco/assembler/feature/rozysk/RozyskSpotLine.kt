/*
 * Describes one order line decoded by kotlinx.serialization; every property has a default, so
 * absent JSON keys decode without error.
 */
package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only marketplace lacks SerialName, so its key matches the property name; absent qty_needed
 * yields 1, not 0.
 */
@Serializable
data class RozyskSpotLine(
    @SerialName("line_id")          val lineId: String = "",
    @SerialName("order_id")         val orderId: String = "",
    @SerialName("mp_order_number")  val mpOrderNumber: String? = null,
    val marketplace: String? = null,
    @SerialName("age_days")         val ageDays: Int = 0,
    @SerialName("qty_needed")       val qtyNeeded: Int = 1,
    @SerialName("not_found_before") val notFoundBefore: Boolean = false,
    @SerialName("crossed_out")      val crossedOut: Boolean = false,
    @SerialName("also_at")          val alsoAt: List<String> = emptyList(),
)
