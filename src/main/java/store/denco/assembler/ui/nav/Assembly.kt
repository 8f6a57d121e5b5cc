/*
 * Serializable destination that carries an order id and reports Access.Assembly as its access.
 */
package store.denco.assembler.ui.nav

import kotlinx.serialization.Serializable

@Serializable
data class Assembly(val orderId: Int) : Dest {
  override val access: Access get() = Access.Assembly
}
