package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Orphan ROZYSK trace. */
@Serializable
data class RozyskOrphanTrace(
    @SerialName("location_code") val locationCode: String = "",
    @SerialName("movement_label") val movementLabel: String? = null,
    @SerialName("last_moved_at") val lastMovedAt: String? = null,
    @SerialName("not_found_before") val notFoundBefore: Boolean = false,
)
