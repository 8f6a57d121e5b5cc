/*
 * Holds one order entry decoded from JSON through kotlinx.serialization, with its marketplace
 * details, age, position counts, two flags and an optional nested RozyskPosition.
 */
package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object missing any key still decodes, taking zero, false
 * or null for that key instead of throwing.
 */
@Serializable
data class RozyskQueueItem(
    @SerialName("order_id") val orderId: String = "",
    val marketplace: String? = null,
    @SerialName("mp_order_number") val mpOrderNumber: String? = null,
    @SerialName("cabinet_name") val cabinetName: String? = null,
    @SerialName("age_days") val ageDays: Int = 0,
    val status: String? = null,
    @SerialName("positions_total") val positionsTotal: Int = 0,
    @SerialName("positions_searching") val positionsSearching: Int = 0,
    val declared: Boolean = false,
    @SerialName("awaits_supervisor") val awaitsSupervisor: Boolean = false,
    val lead: RozyskPosition? = null,
)
