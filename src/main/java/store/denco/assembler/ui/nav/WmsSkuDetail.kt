/*
 * Serializable destination carrying a barcode, with access set to Access.Wms.
 */
package store.denco.assembler.ui.nav

import kotlinx.serialization.Serializable

@Serializable
data class WmsSkuDetail(val barcode: String) : Dest {
    override val access = Access.Wms
}
