/*
 * Holds four kotlinx-serializable integer counters, each defaulting to zero when missing from
 * input.
 */
package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serialized key no_place_lines maps onto noPlaceLines.
 */
@Serializable
data class RozyskSpotsCounters(
    val places: Int = 0,
    val lines: Int = 0,
    val orders: Int = 0,
    @SerialName("no_place_lines") val noPlaceLines: Int = 0,
)
