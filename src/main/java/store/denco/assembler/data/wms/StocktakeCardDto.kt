/*
 * Holds one stocktake card as decoded from JSON with kotlinx.serialization, mapping snake_case
 * keys onto Kotlin properties.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so decoding fails without it; other missing keys fall back to empty
 * strings, zero counts, null, or true for checkMarking.
 */
@Serializable
data class StocktakeCardDto(
    val id: String,
    val number: String = "",
    val status: String = "",
    @SerialName("client_name") val clientName: String? = null,
    @SerialName("check_marking") val checkMarking: Boolean = true,
    @SerialName("cells_total") val cellsTotal: Int = 0,
    @SerialName("cells_closed") val cellsClosed: Int = 0,
    @SerialName("units_counted") val unitsCounted: Int = 0,
    @SerialName("open_cells") val openCells: Int? = null,
    @SerialName("last_activity_at") val lastActivityAt: String? = null,
)
