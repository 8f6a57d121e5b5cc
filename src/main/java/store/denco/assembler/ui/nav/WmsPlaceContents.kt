package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.R

/**
 * Contents of a place. Optional filters narrow the view to a specific
 * location on the place and/or to a Handling Unit.
 */
@Serializable
data class WmsPlaceContents(
    @SerialName("location_id") val locationId: String? = null,
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
    /// When set, scoped to a single place.
    @SerialName("place_code") val code: String? = null,
) : Dest {
    /**
     * Every filter defaults to null, so the destination is valid with no filter set.
     */
    override val access: Access
        get() = Access.Wms

    override val tile: HubTile
        @Composable
        get() = HubTile(
            title = stringResource(R.string.hub_pick_place_title),
            subtitle = stringResource(R.string.hub_pick_place_subtitle),
        )

}
