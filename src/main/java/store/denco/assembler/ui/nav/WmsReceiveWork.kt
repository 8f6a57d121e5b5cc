/*
 * Serializable navigation destination for receipt work, gated by Wms access; scan and client id
 * default to null when absent.
 */
package store.denco.assembler.ui.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.feature.wms.receive.ReceiveMode

@Serializable
@Suppress("LongParameterList")
data class WmsReceiveWork(
    @SerialName("receipt_id") val receiptId: String,
    @SerialName("mode") val modeOrdinal: Int,
    @SerialName("scan") val scan: String? = null,
    @SerialName("client_id") val clientId: Int? = null,
) : Dest {
    override val access: Access get() = Access.Wms
    /**
     * Indexes the enum by the stored ordinal, so an out-of-range value throws and reordering
     * ReceiveMode changes which mode a saved value decodes to.
     */
    val mode: ReceiveMode get() = ReceiveMode.entries[modeOrdinal]
}
