/*
 * Declares the Settings navigation destination with the Public access level.
 */
package store.denco.assembler.ui.nav

import kotlinx.serialization.Serializable

@Serializable data object Settings : Dest {
    override val access: Access get() = Access.Public
}
