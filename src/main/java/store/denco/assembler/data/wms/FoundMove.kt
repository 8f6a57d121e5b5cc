package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Источник перемещения: ячейка и, при наличии, единица хранения
 * с количеством и резервом.
 */
@Serializable
data class FoundMove(
    @SerialName("location_id") val locationId: String = "",
    @SerialName("location_code") val locationCode: String? = null,
    @SerialName("handling_unit_id") val huId: String? = null,
    @SerialName("hu_code") val huCode: String? = null,
    val qty: Int = 0,
    val reserved: Int = 0,
)
