/*
 * Registers the zone and zone-summary destinations. Each one reads its typed route from the back
 * stack entry and wraps its screen in RouteGate, which gets the route's access requirement. The
 * screens' callbacks either pop the NavHostController back or navigate to follow-up destinations.
 */
package store.denco.assembler.ui.nav

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import store.denco.assembler.feature.zone.ZoneScreen
import store.denco.assembler.feature.zone.ZoneSummaryScreen

/** Экраны зоны и сводки по зоне, закрытые проверкой доступа. */
fun NavGraphBuilder.zoneDestinations(navController: NavHostController) {
    composable<WmsZone> {
        val dest = it.toRoute<WmsZone>()
        // The gate's onBack pops the stack the same way the screen's own back action does.
        RouteGate(required = dest.access, onBack = { navController.popBackStack() }) {
            ZoneScreen(
                onBack = { navController.popBackStack() },
                onStart = { navController.navigate(WmsPlaceContents()) },
                onRegular = { navController.navigate(WmsPicking()) },
            )
        }
    }
    composable<WmsZoneSummary> {
        val dest = it.toRoute<WmsZoneSummary>()
        RouteGate(required = dest.access, onBack = { navController.popBackStack() }) {
            // Put-back opens place contents for the chosen line's place code, unlike onStart in
            // the zone screen, which uses default arguments.
            ZoneSummaryScreen(
                onBack = { navController.popBackStack() },
                onPutBack = { line ->
                    navController.navigate(WmsPlaceContents(code = line.placeCode))
                },
                onRozysk = { _ -> navController.navigate(RozyskHome) },
            )
        }
    }
}
