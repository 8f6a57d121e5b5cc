/*
 * Serializable destination carrying an optional order id, defaulting to null, restricted to
 * Assembly access.
 */
package store.denco.assembler.ui.nav

import kotlinx.serialization.Serializable

@Serializable
data class Print(val orderId: Long? = null) : Dest {
    override val access: Access get() = Access.Assembly
}
