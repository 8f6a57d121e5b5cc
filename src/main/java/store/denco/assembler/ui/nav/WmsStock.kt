/*
 * Serializable singleton destination with Access.Wms access, offering a hub tile.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

@Serializable
data object WmsStock : Dest {
    override val access = Access.Wms

    override val tile: HubTile
        /**
         * Each read resolves the title and subtitle string resources, so the tile follows the
         * current locale.
         */
        @Composable get() = HubTile(
            stringResource(R.string.stk_title),
            stringResource(R.string.nav_wms_stock_subtitle),
        )
}
