/*
 * Declares the Rozysk hub destination as a serializable singleton route whose tile shows localized
 * title and subtitle strings, gated by Wms access.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

@Serializable
data object RozyskHome : Dest {
    override val tile: HubTile
        @Composable get() = HubTile(
            stringResource(R.string.rz_title),
            stringResource(R.string.rz_hub_subtitle),
        )

    override val access = Access.Wms
}
