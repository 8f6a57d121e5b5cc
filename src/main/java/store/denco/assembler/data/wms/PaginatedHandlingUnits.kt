/*
 * Serializable page of handling units with total, offset and limit; absent fields default to empty
 * or zero, and receivingLoose reads the key receiving_loose.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaginatedHandlingUnits(
    val items: List<HandlingUnitOut> = emptyList(),
    val total: Int = 0,
    val offset: Int = 0,
    val limit: Int = 0,
    @SerialName("receiving_loose") val receivingLoose: List<ReceivingLooseOut> = emptyList(),
)
