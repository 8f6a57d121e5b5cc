package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Раздел «Штучка»: плановое vs фактическое количество штучек по артикулу. */
@Serializable
data class StocktakeLooseDto(
    @SerialName("units_expected") val unitsExpected: Int = 0,
    @SerialName("units_counted") val unitsCounted: Int = 0,
    val lines: List<StocktakeBoxLineDto> = emptyList(),
)
