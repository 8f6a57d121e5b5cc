/*
 * Serializable WMS containers destination; the awaitingPutaway flag, false by default, decides
 * whether the hub shows a tile for it.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

@Serializable
data class WmsContainers(
    val awaitingPutaway: Boolean = false,
) : Dest {
    override val access = Access.Wms

    // The putaway variant has no tile of its own on the hub.
    override val tile: HubTile?
        @Composable get() = if (awaitingPutaway) {
            null
        } else {
            // Both strings resolve during composition, so this getter works only from composable
            // code.
            HubTile(
                stringResource(R.string.hub_containers_title),
                stringResource(R.string.nav_wms_containers_subtitle)
            )
        }
}
