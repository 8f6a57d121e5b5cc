/*
 * Singleton entry point into receiving that only Wms access may open; it is serializable and shows
 * a hub tile titled from the receive strings.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

/**
 * Entry into receiving.
 */
@Serializable
data object WmsReceiveEntry : Dest {
    override val access: Access
        get() = Access.Wms

    override val tile: HubTile
        /**
         * The text is resolved during composition, so the tile shows strings from the active
         * configuration's resources.
         */
        @Composable
        get() = HubTile(
            title = stringResource(R.string.hub_receive_title),
            subtitle = stringResource(R.string.hub_receive_subtitle),
        )
}
