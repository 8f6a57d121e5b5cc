/*
 * Carries one place's counts of orders, quantity, boxes and cells, plus idle boxes and cells,
 * decoded from JSON.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each count defaults to zero, so a key missing from the JSON decodes as 0.
 */
@Serializable
data class PlaceSummaryDto(
    val orders: Int = 0,
    val qty: Int = 0,
    val boxes: Int = 0,
    val cells: Int = 0,
    @SerialName("idle_boxes") val idleBoxes: Int = 0,
    @SerialName("idle_cells") val idleCells: Int = 0,
)
