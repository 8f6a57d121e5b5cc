/*
 * Registers the Remark and Marking screens in the navigation graph, each inside RouteGate, which
 * uses the access value decoded from its route to choose between the screen and an access-denied
 * page. The back actions pop the back stack, and Remark can also open Settings.
 */
package store.denco.assembler.ui.nav

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import store.denco.assembler.feature.marking.MarkingScreen
import store.denco.assembler.feature.remark.RemarkScreen

fun NavGraphBuilder.crptDestinations(navController: NavHostController) {
    composable<RemarkHome> { entry ->
        RouteGate(entry.toRoute<RemarkHome>().access, onBack = { navController.popBackStack() }) {
            RemarkScreen(onBack = { navController.popBackStack() }, onOpenSettings = { navController.navigate(Settings) })
        }
    }
    composable<Marking> { entry ->
        RouteGate(entry.toRoute<Marking>().access, onBack = { navController.popBackStack() }) {
            MarkingScreen(onClose = { navController.popBackStack() })
        }
    }
}
