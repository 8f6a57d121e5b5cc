package store.denco.assembler.ui.nav

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import store.denco.assembler.feature.wms.clientstocktake.ClientStocktakeRoute

/**
 * Registers the client stocktake destination. The route is gated by its
 * [Dest.access]; leaving it pops the back stack.
 */
internal fun NavGraphBuilder.clientStocktakeDestinations(navController: NavHostController) {
    composable<ClientStocktakeHome> { entry ->
        val dest = entry.toRoute<ClientStocktakeHome>()
        // Denial and onBack both pop the back stack, so a user without Wms access returns to the
        // previous screen.
        RouteGate(dest.access, onBack = { navController.popBackStack() }) {
            ClientStocktakeRoute(onClose = { navController.popBackStack() })
        }
    }
}
