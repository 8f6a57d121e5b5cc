/*
 * Serializable hub destination gated by Wms access whose tile text is built during composition.
 * The getter resolves the zone store through a Hilt entry point, collects three of its flows as
 * state and passes them with the store's clock to zoneCardText; a failed lookup yields fixed
 * fallback strings.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import dagger.hilt.android.EntryPointAccessors
import kotlinx.serialization.Serializable
import store.denco.assembler.R
import store.denco.assembler.feature.zone.zoneCardText

@Serializable data object WmsZone : Dest {
    override val access = Access.Wms
    override val tile: HubTile
        @Composable
        get() {
            val c = LocalContext.current.applicationContext
            // Without a resolvable zone store the tile shows the "not downloaded" state.
            val store = runCatching { EntryPointAccessors.fromApplication(c, ZoneEntryPoint::class.java).zoneStore() }.getOrNull()
            if (store == null) {
                return HubTile(title = stringResource(R.string.zone_name), subtitle = stringResource(R.string.zone_sub_not_downloaded))
            }
            // Each emission recomposes the tile, and store.now() is read again on every
            // recomposition.
            val session by store.session.collectAsState()
            val lines by store.lines.collectAsState()
            val link by store.link.collectAsState()
            val (title, sub) = zoneCardText(session, lines, link, store.now())
            return HubTile(title = title, subtitle = sub)
        }
}
