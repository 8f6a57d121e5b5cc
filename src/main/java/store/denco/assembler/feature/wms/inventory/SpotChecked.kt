package store.denco.assembler.feature.wms.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Result of a spot check of an HU at a location.
 * [expected] is the system qty; [counted] is what was actually found.
 */
@Serializable
data class SpotChecked(
    @SerialName("location_code") val locationCode: String? = null,
    @SerialName("hu_code") val huCode: String? = null,
    val expected: Int? = null,
    val counted: Int? = null,
)
