package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

/**
 * WMS picking destination. Every argument is optional; [lineIds] holds the
 * lines to pick as a single string.
 */
@Serializable
data class WmsPicking(
    val lineIds: String? = null,
    val rackId: String? = null,
    val rackCode: String? = null,
    val aisleCode: String? = null,
    val companyId: String? = null,
    val clientName: String? = null,
    val zoneCode: String? = null,
    val marketplace: String? = null,
) : Dest {
    /**
     * Access is always Wms, whatever arguments are set.
     */
    override val access: Access get() = Access.Wms
    /**
     * The getter calls stringResource, so tile can only be read during composition, and its text
     * follows the current configuration.
     */
    override val tile: HubTile
        @Composable get() = HubTile(stringResource(R.string.pick_scope_title),
            stringResource(R.string.nav_wms_pick_scope_subtitle))
}
