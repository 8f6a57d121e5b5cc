/*
 * Orders route for assembly access; productId is optional and defaults to null.
 */
package store.denco.assembler.ui.nav

import kotlinx.serialization.Serializable

@Serializable
data class Orders(val productId: Int? = null) : Dest {
    override val access = Access.Assembly
}
