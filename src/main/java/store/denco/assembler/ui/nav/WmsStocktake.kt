/*
 * Serializable singleton destination with Access.Wms access and a hub tile.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

@Serializable
data object WmsStocktake : Dest {
    override val access = Access.Wms

    override val tile: HubTile
        /**
         * The getter is composable because stringResource needs a composition to resolve the title
         * and subtitle.
         */
        @Composable get() = HubTile(
            stringResource(R.string.stocktake_title),
            stringResource(R.string.nav_wms_stocktake_subtitle),
        )
}
