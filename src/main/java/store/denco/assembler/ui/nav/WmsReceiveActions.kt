/*
 * Serializable destination for Wms access, carrying an optional receipt id under the key
 * receipt_id.
 */
package store.denco.assembler.ui.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WmsReceiveActions(
    @SerialName("receipt_id") val receiptId: String? = null,
) : Dest {
    override val access: Access
        get() = Access.Wms
}
