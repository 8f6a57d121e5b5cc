/*
 * Marking route for assembly access, with a hub tile whose texts come from string resources.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

@Serializable
data object Marking : Dest {
    override val access = Access.Assembly

    override val tile: HubTile
        /**
         * The getter is composable because stringResource can only be read during composition.
         */
        @Composable get() = HubTile(
            title = stringResource(R.string.marking_title),
            subtitle = stringResource(R.string.nav_crpt_marking_subtitle),
        )
}
