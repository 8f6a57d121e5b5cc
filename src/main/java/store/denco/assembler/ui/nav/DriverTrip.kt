/*
 * Serializable navigation destination limited to driver access, with a hub tile of localized
 * strings.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

@Serializable
data object DriverTrip : Dest {
    override val access get() = Access.Driver

    override val tile: HubTile
        /**
         * Composable because stringResource only works inside composition.
         */
        @Composable get() = HubTile(
            title = stringResource(R.string.drv_title),
            subtitle = stringResource(R.string.drv_hub_subtitle),
        )
}
