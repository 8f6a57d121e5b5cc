/*
 * Singleton put-away destination that only Wms access may open; it is serializable and shows a hub
 * tile whose text comes from string resources.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

/**
 * Receipt put-away list.
 */
@Serializable
data object WmsPutaway : Dest {
    override val access: Access
        get() = Access.Wms

    override val tile: HubTile
        /**
         * stringResource needs a composition, so tile can be read only from composable code.
         */
        @Composable
        get() = HubTile(
            title = stringResource(R.string.wms_putaway_title),
            subtitle = stringResource(R.string.nav_wms_putaway_subtitle),
        )
}
