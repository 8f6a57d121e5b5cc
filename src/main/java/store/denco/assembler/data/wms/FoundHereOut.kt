/*
 * Holds a kotlinx-serializable record of a location id, handling-unit id, moved and found counts,
 * and FoundResult entries.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when any key is absent.
 */
@Serializable
data class FoundHereOut(
    @SerialName("location_id") val locationId: String? = null,
    @SerialName("handling_unit_id") val huId: String? = null,
    val moved: Int = 0,
    val found: Int = 0,
    val results: List<FoundResult> = emptyList(),
)
