package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Where a picked unit was taken from.
@Serializable
data class RozyskPickedFrom(
    @SerialName("location_code") val locationCode: String? = null,
    @SerialName("pallet_code") val palletCode: String? = null,
    @SerialName("handling_unit_code") val handlingUnitCode: String? = null,
)
