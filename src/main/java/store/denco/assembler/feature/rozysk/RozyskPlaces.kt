/*
 * Models a serializable record of how many units are needed, candidate places, and who picked the
 * item, when and from where, with an optional reason and a trail of steps.
 */
package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RozyskPlaces(
    @SerialName("qty_needed") val qtyNeeded: Int = 1,
    val places: List<RozyskPlace> = emptyList(),
    val reason: String? = null,
    @SerialName("picked_by") val pickedBy: Long? = null,
    @SerialName("picked_by_name") val pickedByName: String? = null,
    @SerialName("picked_at") val pickedAt: String? = null,
    @SerialName("picked_from") val pickedFrom: RozyskPickedFrom? = null,
    // historia dochodzenia
    val trail: List<RozyskTrailStep> = emptyList(),
) {
    /**
     * True only when reason exactly matches "picked_not_packed"; a null or other reason gives
     * false.
     */
    val pickedNotPacked: Boolean get() = reason == "picked_not_packed"
}
