/*
 * Decoded zone snapshot with code, optional generation time and places; absent JSON keys fall back
 * to the declared defaults.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ZoneSnapshotDto(
    @SerialName("zone_code")
    val zoneCode: String = "",
    @SerialName("generated_at")
    val generatedAt: String? = null,
    val places: List<ZonePlaceDto> = emptyList(),
)
