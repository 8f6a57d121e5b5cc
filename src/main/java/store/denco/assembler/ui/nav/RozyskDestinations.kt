/*
 * Registers the RozyskHome destination, decoding the typed route and rendering RozyskRoute inside
 * RouteGate with that route's access level.
 */
package store.denco.assembler.ui.nav

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import store.denco.assembler.feature.rozysk.RozyskRoute

fun NavGraphBuilder.rozyskDestinations(navController: NavHostController) {
    composable<RozyskHome> { entry ->
        val dest = entry.toRoute<RozyskHome>()
        // RouteGate and onClose both receive a lambda that pops the back stack.
        RouteGate(dest.access, { navController.popBackStack() }) {
            RozyskRoute(
                onClose = { navController.popBackStack() },
            )
        }
    }
}
