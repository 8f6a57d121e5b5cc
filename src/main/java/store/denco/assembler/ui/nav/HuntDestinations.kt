package store.denco.assembler.ui.nav

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import store.denco.assembler.feature.wms.hunt.HuntRoute

/**
 * Registers the top-level [HuntHome] destination behind its access gate, followed by the
 * inventory and found-here destinations.
 */
fun NavGraphBuilder.huntDestinations(navController: NavHostController) {
    composable<HuntHome> { entry ->
        val dest = entry.toRoute<HuntHome>()
        // Keyed on navController so one lambda survives recompositions; the trailing Unit discards
        // the Boolean popBackStack returns.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        // The gate and the hunt screen share this back action.
        RouteGate(dest.access, onBack) {
            HuntRoute(onClose = onBack)
        }
    }

    inventoryDestinations(navController)
    foundHereDestinations(navController)
}
