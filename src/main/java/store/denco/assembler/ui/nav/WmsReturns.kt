/*
 * Singleton serializable returns destination, restricted to Wms access, whose hub tile shows the
 * return title and subtitle strings.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

@Serializable
data object WmsReturns : Dest {
    override val access: Access get() = Access.Wms
    /**
     * A new HubTile is built with resolved strings on each read during composition.
     */
    override val tile: HubTile
        @Composable
        get() = HubTile(
            title = stringResource(R.string.ret_title),
            subtitle = stringResource(R.string.ret_hub_subtitle),
        )
}
