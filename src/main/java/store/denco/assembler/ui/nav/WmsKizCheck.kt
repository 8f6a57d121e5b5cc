/*
 * Destination whose access is Access.Wms; it needs a receipt id, serialized under the key
 * receipt_id.
 */
package store.denco.assembler.ui.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WmsKizCheck(
    @SerialName("receipt_id") val receiptId: String,
) : Dest {
    override val access: Access get() = Access.Wms
}
