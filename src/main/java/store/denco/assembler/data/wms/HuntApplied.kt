package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** What the hunt session has applied so far: confirmed places and unit transfers. */
@Serializable
data class HuntApplied(
    @SerialName("confirmed_places") val confirmedPlaces: Int = 0,
    @SerialName("units_transferred") val unitsTransferred: Int = 0,
    val transfers: List<HuntTransfer> = emptyList(),
)
