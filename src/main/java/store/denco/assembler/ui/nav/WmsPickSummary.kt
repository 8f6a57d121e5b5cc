/*
 * Serializable argument-free singleton Dest that reports Access.Wms, as WmsPickSearch does.
 */
package store.denco.assembler.ui.nav

import kotlinx.serialization.Serializable

@Serializable
data object WmsPickSummary : Dest {
    override val access: Access get() = Access.Wms
}
