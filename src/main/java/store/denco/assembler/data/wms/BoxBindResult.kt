/*
 * Serializable result record in which operation_id and holder may be absent and default to null,
 * while handling_unit must always be present.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoxBindResult(
    val applied: Boolean,
    val summary: String,
    @SerialName("operation_id") val operationId: String? = null,
    @SerialName("handling_unit") val handlingUnit: HandlingUnitOut,
    val holder: BoxHolderOut? = null,
)
