/*
 * Declares the assembly scan route, shown as a localized hub tile and gated by Assembly access.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

@Serializable
data class ScanHome(val code: String? = null) : Dest {
    override val tile: HubTile
        @Composable get() = HubTile(
            stringResource(R.string.step_assembly),
            stringResource(R.string.nav_seller_scan_home_subtitle),
        )

    override val access = Access.Assembly
}
