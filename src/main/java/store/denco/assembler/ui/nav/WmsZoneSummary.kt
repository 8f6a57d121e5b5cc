/*
 * Serializable destination for the zone summary, gated by Wms access.
 */
package store.denco.assembler.ui.nav

import kotlinx.serialization.Serializable

@Serializable data object WmsZoneSummary : Dest {
    override val access = Access.Wms
}
