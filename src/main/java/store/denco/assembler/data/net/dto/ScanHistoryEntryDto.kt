/*
 * One scan history record decoded by kotlinx.serialization; any JSON key left out decodes as an
 * empty string.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScanHistoryEntryDto(
    @SerialName("location_code") val locationCode: String = "",
    @SerialName("last_date") val lastDate: String = "",
    val action: String = "",
)
