/*
 * Holds a transfer result whose fields default to null, so responses lacking status, operation_id
 * or summary still decode.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InventoryTransferOut(
  @SerialName("status") val status: String? = null,
  @SerialName("operation_id") val operationId: String? = null,
  @SerialName("summary") val summary: String? = null,
)
