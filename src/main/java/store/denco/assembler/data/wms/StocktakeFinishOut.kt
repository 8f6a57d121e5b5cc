/*
 * Carries a status string and a cells_not_closed count; absent JSON keys fall back to an empty
 * status and zero.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StocktakeFinishOut(
    val status: String = "",
    @SerialName("cells_not_closed") val cellsNotClosed: Int = 0,
)
