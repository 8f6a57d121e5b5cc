/*
 * Registers three typed navigation destinations, each wrapping its screen in RouteGate with the
 * route's access value, where both the gate's back action and the screen's close pop the back
 * stack.
 */
package store.denco.assembler.ui.nav

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import store.denco.assembler.feature.wms.driver.DriverRoute
import store.denco.assembler.feature.wms.returns.PutawayCartRoute
import store.denco.assembler.feature.wms.returns.ReturnsRoute

/**
 * Returns-processing + driver-trip registrations.
 */
fun NavGraphBuilder.returnsDestinations(navController: NavHostController) {
    composable<WmsReturns> {
        // toRoute rebuilds the WmsReturns object from this entry's arguments, which is where the
        // access value comes from.
        val dest = it.toRoute<WmsReturns>()
        RouteGate(dest.access, onBack = { navController.popBackStack() }) {
            ReturnsRoute(onClose = { navController.popBackStack() })
        }
    }

    composable<WmsReturnsPutaway> {
        val dest = it.toRoute<WmsReturnsPutaway>()
        RouteGate(dest.access, onBack = { navController.popBackStack() }) {
            PutawayCartRoute(onClose = { navController.popBackStack() })
        }
    }

    composable<DriverTrip> {
        val dest = it.toRoute<DriverTrip>()
        RouteGate(dest.access, onBack = { navController.popBackStack() }) {
            // Closing the driver screen returns to whatever destination sits below it on the back
            // stack.
            DriverRoute(onClose = { navController.popBackStack() })
        }
    }

}
