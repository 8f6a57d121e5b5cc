/*
 * Declares the inventory hub as a serializable navigation destination whose tile text is resolved
 * from string resources during composition.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

/** Inventory hub destination, available in WMS access mode. */
@Serializable data object InventoryHome : Dest {
    /**
     * RouteGate reads this when the destination opens and pops back unless Wms access is granted.
     */
    override val access: Access get() = Access.Wms
    override val tile: HubTile
        /**
         * A composable getter, because stringResource only works during composition.
         */
        @Composable get() =
            HubTile(stringResource(R.string.inv_title), stringResource(R.string.inv_hub_subtitle))
}
