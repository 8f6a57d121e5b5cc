/*
 * Serializable destination with no arguments; its access property reports Access.Assembly.
 */
package store.denco.assembler.ui.nav

import kotlinx.serialization.Serializable

@Serializable
data object Barcode : Dest {
  override val access: Access get() = Access.Assembly
}
