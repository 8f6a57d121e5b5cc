/*
 * Serializable hunt home route, gated by Wms access, with a hub tile built from string resources.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

/** Top-level hunt destination. */
@Serializable
data object HuntHome : Dest {
    override val access: Access get() = Access.Wms
    /**
     * Readable only inside composition, since stringResource needs a composable context.
     */
    override val tile: HubTile
        @Composable get() = HubTile(stringResource(R.string.hunt_title),
            stringResource(R.string.hunt_hub_subtitle))
}
