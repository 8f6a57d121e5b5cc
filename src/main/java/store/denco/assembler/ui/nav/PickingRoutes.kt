package store.denco.assembler.ui.nav

import androidx.navigation.NavHostController
import store.denco.assembler.feature.picking.PickScope

/**
 * Сборка маршрута [WmsPicking] под произвольный [PickScope]: заполняется только
 * измерение выбранной области, остальные параметры остаются по умолчанию.
 */
fun pickingRoute(scope: PickScope): WmsPicking = when (scope) {
    is PickScope.All -> WmsPicking()
    is PickScope.Rack -> WmsPicking(rackId = scope.rackId, rackCode = scope.code)
    is PickScope.Aisle -> WmsPicking(aisleCode = scope.code)
    is PickScope.Client ->
        WmsPicking(companyId = scope.companyId.toString(), clientName = scope.name)

    is PickScope.Zone -> WmsPicking(zoneCode = scope.code)
    is PickScope.Marketplace -> WmsPicking(marketplace = scope.code)
}

/**
 * Открывает пикинг по маркетплейсу (или общий пикинг при `code == null`),
 * снимая прежний [WmsPicking] со стека.
 */
fun NavHostController.openPickMarketplace(code: String?) {
    // A null code gives the unscoped WmsPicking(), the same route as PickScope.All.
    val route = if (code == null) WmsPicking() else pickingRoute(PickScope.Marketplace(code))
    navigate(route) {
        // inclusive also removes the existing WmsPicking, so switching marketplace replaces that
        // entry instead of stacking another picker.
        popUpTo(WmsPicking::class) { inclusive = true }
    }
}
