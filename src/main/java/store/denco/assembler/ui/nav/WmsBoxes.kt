/*
 * Declares the WmsBoxes navigation destination with Wms access, plus its hub tile.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

@Serializable data object WmsBoxes : Dest {
    override val access: Access get() = Access.Wms

    /**
     * Title and subtitle come from string resources during composition, hence the composable
     * getter.
     */
    override val tile: HubTile
        @Composable get() = HubTile(
            stringResource(R.string.bx_tile_title),
            stringResource(R.string.bx_tile_sub),
        )
}
