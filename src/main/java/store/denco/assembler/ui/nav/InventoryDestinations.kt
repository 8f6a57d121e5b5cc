package store.denco.assembler.ui.nav

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import store.denco.assembler.feature.wms.hunt.HuntRoute
import store.denco.assembler.feature.wms.inventory.InventoryRoute

/**
 * Inventory & hunt subgraph. Each destination body is wrapped in [RouteGate],
 * which checks the route's access and pops back when it is not granted.
 */
fun NavGraphBuilder.inventoryDestinations(
    navController: NavHostController,
) {
    // Decodes the typed destination from the entry's arguments, so its access mode is known before
    // anything is composed.
    composable<InventoryHome> { entry ->
        val dest = entry.toRoute<InventoryHome>()
        // Gate and screen share one pop-back, so a denied route leaves the same way as pressing up
        // inside the screen.
        RouteGate(dest.access, onBack = { navController.popBackStack() }) {
            InventoryRoute(
                onClose = { navController.popBackStack() },
                onHuntRoute = { code -> navController.navigate(HuntFor(code)) },
                onHunt = { navController.navigate(HuntHome) },
                onClient = { navController.navigate(ClientStocktakeHome) },
                onConfirm = { navController.navigate(FoundConfirmHome) },
                // Pick the box at the given place, claiming the given order automatically.
                onFoundHere = { code, orderId ->
                    navController.navigate(FoundHereHome(
                        channel = "inventory",
                        placeCode = code,
                        auto = orderId,
                    ))
                },
            )
        }
    }
    // Reached from onHunt with a place code; HuntRoute here gets only the up action.
    composable<HuntFor> { entry ->
        val dest = entry.toRoute<HuntFor>()
        RouteGate(dest.access, onBack = { navController.popBackStack() }) {
            HuntRoute(onClose = { navController.popBackStack() })
        }
    }
}
