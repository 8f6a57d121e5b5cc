/*
 * Holds one order record decoded with kotlinx.serialization, mapping snake_case JSON keys to the
 * Kotlin properties through SerialName.
 */
package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes: orderId becomes empty,
 * ageDays zero, both flags false, positions empty and the rest null.
 */
@Serializable
data class RozyskOrder(
    @SerialName("order_id")        val orderId: String = "",
    val marketplace: String? = null,
    @SerialName("mp_order_number") val mpOrderNumber: String? = null,
    @SerialName("cabinet_name")    val cabinetName: String? = null,
    @SerialName("age_days")        val ageDays: Int = 0,
    val status: String? = null,
    val declared: Boolean = false,
    @SerialName("can_supervise")   val canSupervise: Boolean = false,
    @SerialName("lines_total")     val linesTotal: Int? = null,
    val positions: List<RozyskPosition> = emptyList(),
)
