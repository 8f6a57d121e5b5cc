/*
 * Singleton serializable destination for returns putaway, restricted to Wms access, with a hub
 * tile built from resource strings.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

@Serializable
data object WmsReturnsPutaway : Dest {
    override val access: Access get() = Access.Wms
    /**
     * Each read builds a new HubTile with resolved strings, so it must be called from composable
     * code.
     */
    override val tile: HubTile
        @Composable
        get() = HubTile(
            title = stringResource(R.string.ret_pc_title),
            subtitle = stringResource(R.string.ret_pc_hub_subtitle),
        )
}
