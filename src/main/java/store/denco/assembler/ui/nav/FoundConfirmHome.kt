/*
 * Serializable navigation destination gated by Access.Wms, declaring no hub tile itself.
 */
package store.denco.assembler.ui.nav

import kotlinx.serialization.Serializable

@Serializable
data object FoundConfirmHome : Dest {
    override val access get() = Access.Wms
}
