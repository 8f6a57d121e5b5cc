package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Ссылка на короб в инвентаризации. */
@Serializable
data class StocktakeBoxRefDto(
    @SerialName("handling_unit_id") val handlingUnitId: String,
    val code: String = "",
)
