/*
 * Adds the KIZ check destination: the typed WmsKizCheck route is read from the back stack entry,
 * and its receipt id drives the screen shown behind RouteGate.
 */
package store.denco.assembler.ui.nav

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import store.denco.assembler.feature.wms.kiz.KizCheckScreen

/**
 * Экран проверки КИЗ (маркировка Честный Знак) по приёмке.
 */
fun NavGraphBuilder.kizDestinations(navController: NavHostController) {
    composable<WmsKizCheck> { backStackEntry ->
        val dest = backStackEntry.toRoute<WmsKizCheck>()
        RouteGate(dest.access, navController::popBackStack) {
            // Closing the screen pops it off the back stack.
            KizCheckScreen(receiptId = dest.receiptId, onClose = { navController.popBackStack() })
        }
    }
}
