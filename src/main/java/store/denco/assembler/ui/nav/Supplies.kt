/*
 * Declares the Supplies navigation destination with the Assembly access level.
 */
package store.denco.assembler.ui.nav

import kotlinx.serialization.Serializable

@Serializable data object Supplies : Dest {
    override val access: Access get() = Access.Assembly
}
