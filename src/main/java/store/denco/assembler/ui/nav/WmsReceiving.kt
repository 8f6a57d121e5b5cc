/*
 * Singleton serializable destination for the receiving hub, restricted to Wms access.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

@Serializable
data object WmsReceiving : Dest {
    override val access: Access get() = Access.Wms
    override val tile: HubTile
        /**
         * Marked composable because stringResource reads resources through composition, so the
         * tile can only be read inside a composable.
         */
        @Composable
        get() = HubTile(
            title = stringResource(R.string.wms_receiving_title),
            subtitle = stringResource(R.string.nav_wms_receiving_subtitle),
        )
}
