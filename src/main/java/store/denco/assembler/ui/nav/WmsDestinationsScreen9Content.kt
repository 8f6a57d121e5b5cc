/*
 * Composable function object that forwards its captured Dest to the wrapped content on every call.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable

class WmsDestinationsScreen9Content(
    private val route: Dest,
    private val content: @Composable (Dest) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        content(route)
    }
}
