/*
 * Serializable destination with optional string arguments, Access.Wms access and a hub tile.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.R

@Serializable
data class WmsStockRemove(@SerialName("location_id") val locationId: String? = null, @SerialName("place_code") val placeCode: String? = null) : Dest {
    override val access = Access.Wms

    override val tile: HubTile
        @Composable get() = HubTile(
            stringResource(R.string.stock_remove_title),
            stringResource(R.string.stock_remove_subtitle),
        )
}
