package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A handling unit looked up by its scanned code during a stocktake. found is false for an
 * unknown code; otherwise the unit's id, code and the cell it lies in.
 */
@Serializable
data class StocktakeHuDto(
    val found: Boolean = false,
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
    val code: String? = null,
    @SerialName("units_expected") val unitsExpected: Int = 0,
    @SerialName("location_id") val locationId: String? = null,
    @SerialName("location_code") val locationCode: String? = null,
)
