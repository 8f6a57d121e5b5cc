/*
 * Destination with no arguments, serialized as a single data object, whose access is Access.Wms.
 */
package store.denco.assembler.ui.nav

import kotlinx.serialization.Serializable

@Serializable
data object WmsPending : Dest {
    override val access: Access get() = Access.Wms
}
