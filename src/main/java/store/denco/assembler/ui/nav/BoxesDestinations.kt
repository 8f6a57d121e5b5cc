/*
 * Registers typed destinations for the box list and for per-supply box work, each wrapped in
 * RouteGate with its route's access value and a pop-back callback; the list pushes a work screen
 * for the chosen supply id.
 */
package store.denco.assembler.ui.nav

import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import store.denco.assembler.feature.wms.boxes.BoxWorkScreen
import store.denco.assembler.feature.wms.boxes.BoxWorkViewModel
import store.denco.assembler.feature.wms.boxes.BoxesHomeScreen
import store.denco.assembler.feature.wms.boxes.BoxesHomeViewModel

fun NavGraphBuilder.boxesDestinations(navController: NavHostController) {
    composable<WmsBoxes> {
        val dest = it.toRoute<WmsBoxes>()
        RouteGate(dest.access, { navController.popBackStack() }) {
            BoxesHomeScreen(
                onBack = { navController.popBackStack() },
                onOpen = { supplyId -> navController.navigate(WmsBoxWork(supplyId)) },
                viewModel = hiltViewModel<BoxesHomeViewModel>(),
            )
        }
    }
    composable<WmsBoxWork> {
        // supplyId is read from this entry's typed route, so each work screen keeps the id it was
        // opened with.
        val dest = it.toRoute<WmsBoxWork>()
        RouteGate(dest.access, { navController.popBackStack() }) {
            BoxWorkScreen(
                supplyId = dest.supplyId,
                onClose = { navController.popBackStack() },
                onQueue = { navController.navigate(WmsPending) },
                onOpenSupply = { supplyId ->
                    // Замінюємо поточний екран коробки, а не додаємо ще один.
                    navController.navigate(WmsBoxWork(supplyId)) {
                        // With a stack of WmsBoxes, WmsBoxWork(A), opening B pops through
                        // WmsBoxWork(A) inclusive and leaves WmsBoxes, WmsBoxWork(B), so Back
                        // returns to the list.
                        popUpTo<WmsBoxWork> { inclusive = true }
                    }
                },
                viewModel = hiltViewModel<BoxWorkViewModel>(),
            )
        }
    }
}
