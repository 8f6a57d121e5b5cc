package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable

/**
 * Only tile has a default, so every destination must declare its access.
 */
interface Dest {
    val access: Access

    /** Плитка в гриде главного экрана. null — экран не появляется в списке. */
    val tile: HubTile?
        @Composable get() = null
}
