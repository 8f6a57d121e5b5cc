/*
 * Login route, open to everyone through the public access level.
 */
package store.denco.assembler.ui.nav

import kotlinx.serialization.Serializable

@Serializable
data object Login : Dest {
    override val access = Access.Public
}
