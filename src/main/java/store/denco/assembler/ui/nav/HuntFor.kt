package store.denco.assembler.ui.nav

import kotlinx.serialization.Serializable

/** Route to a single hunt, identified by [huntId]. */
@Serializable
data class HuntFor(val huntId: String) : Dest {
    /**
     * Same Wms access as HuntHome, not a separate level.
     */
    override val access: Access get() = Access.Wms
}
