/*
 * Serializable navigation route for client stocktake, declaring Wms access and offering a hub tile
 * with a localized title and subtitle.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

// The client stocktake home route.
@Serializable
data object ClientStocktakeHome : Dest {
    override val access: Access
        get() = Access.Wms

    override val tile: HubTile
        /**
         * The getter is composable because stringResource can only be read inside a composition.
         */
        @Composable get() = HubTile(
            stringResource(R.string.cst_title),
            stringResource(R.string.cst_hub_subtitle),
        )
}
