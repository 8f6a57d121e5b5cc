/*
 * Decodes a driver trip from JSON; absent keys take defaults, so status becomes "planned" and
 * points empty.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DriverTripDto(
    val id: String = "",
    val status: String = "planned",
    @SerialName("planned_date") val plannedDate: String? = null,
    val points: List<DriverPointDto> = emptyList(),
)
