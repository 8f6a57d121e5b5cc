/*
 * A serializable navigation destination for moving a container, restricted to WMS access and shown
 * on the hub as a tile with localized text.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import store.denco.assembler.R

// --- Задача «Перемещение контейнера» ---
/** Перемещение контейнера. `code` — код контейнера; `action` — необязательное действие. */
@Serializable data class WmsContainerMove(val code: String? = null, val action: String? = null) : Dest {
    override val access: Access get() = Access.Wms
    override val tile: HubTile
        /**
         * The getter is composable because stringResource resolves text from the current
         * composition, so the tile can only be read inside a composable.
         */
        @Composable get() = HubTile(stringResource(R.string.cm_title), stringResource(R.string.hub_cm_subtitle))
}
