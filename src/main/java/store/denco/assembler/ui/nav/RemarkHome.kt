/*
 * Singleton serializable destination restricted to Remark access and shown as a hub tile.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

@Serializable
data object RemarkHome : Dest {
    override val access: Access get() = Access.Remark
    /**
     * The title and subtitle are read from string resources, so this getter works only inside
     * composition.
     */
    override val tile: HubTile
        @Composable
        get() = HubTile(
            stringResource(R.string.remark_title),
            stringResource(R.string.nav_crpt_remark_home_subtitle)
        )
}
