/*
 * Serializable destination with no arguments; its access property reports Access.Public.
 */
package store.denco.assembler.ui.nav

import kotlinx.serialization.Serializable

@Serializable
data object Balance : Dest {
  override val access: Access get() = Access.Public
}
