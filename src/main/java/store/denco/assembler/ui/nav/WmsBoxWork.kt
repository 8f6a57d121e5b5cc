package store.denco.assembler.ui.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Экран работы с коробами поставки [supplyId].
 */
@Serializable data class WmsBoxWork(@SerialName("supply_id") val supplyId: String) : Dest {
    /**
     * Gated by Access.Wms; supplyId travels in the route under the key supply_id.
     */
    override val access: Access get() = Access.Wms
}
