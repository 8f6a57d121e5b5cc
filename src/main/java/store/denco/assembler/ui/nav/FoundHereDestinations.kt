/*
 * Wires the two Found-Here screens into the navigation graph, each decoding its typed destination
 * from the back stack entry so that the destination's own access value decides what RouteGate
 * shows.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import store.denco.assembler.feature.wms.foundhere.FoundConfirmRoute
import store.denco.assembler.feature.wms.foundhere.FoundHereRoute

/**
 * Found-Here sub-destinations.
 *
 * Two Dest-routed composable registrations:
 *  - [FoundHereHome]    → [FoundHereRoute]
 *  - [FoundConfirmHome] → [FoundConfirmRoute]
 *
 * Each route is wrapped in [RouteGate] using the route's access rule; back pops the stack.
 */
internal fun NavGraphBuilder.foundHereDestinations(navController: NavHostController) {
    composable<FoundHereHome> { entry ->
        val dest = entry.toRoute<FoundHereHome>()
        // Keyed on navController, remember keeps one lambda across recompositions and builds a new
        // one only if the controller changes, so the gate and the screen get a stable callback.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        RouteGate(
            required = dest.access,
            onBack = onBack,
        ) {
            // The screen's close and the gate's back run the same pop.
            FoundHereRoute(onClose = onBack)
        }
    }
    composable<FoundConfirmHome> { entry ->
        val dest = entry.toRoute<FoundConfirmHome>()
        // Same stable pop callback as the Found-Here destination above.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        RouteGate(
            required = dest.access,
            onBack = onBack,
        ) {
            FoundConfirmRoute(onClose = onBack)
        }
    }
}
