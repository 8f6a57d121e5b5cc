/*
 * Registers the warehouse screens on a navigation graph and wires each screen's callbacks to typed
 * route objects, so moving between screens is a navigate or pop on the shared NavHostController.
 * Data moves between screens only as route arguments, such as a receipt id, a mode ordinal, a
 * scan, a container code or a place. The picking list and place contents replace each other in the
 * stack, so switching modes does not deepen it. The pick summary does not get its own view model:
 * it reuses the PickingViewModel owned by the WmsPicking back stack entry, so a picking entry must
 * already be on the stack when the summary is shown.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import store.denco.assembler.feature.inspector.ScanInspectorScreen
import store.denco.assembler.feature.picking.PickScope
import store.denco.assembler.feature.picking.PickSummaryRoute
import store.denco.assembler.feature.picking.PickingScreen
import store.denco.assembler.feature.picking.PickingViewModel
import store.denco.assembler.feature.picking.place.PlaceContentsScreen
import store.denco.assembler.feature.picking.place.PlaceRef
import store.denco.assembler.feature.picking.search.PickSearchScreen
import store.denco.assembler.feature.wms.ContainerContentScreen
import store.denco.assembler.feature.wms.ContainerMoveScreen
import store.denco.assembler.feature.wms.ContainersScreen
import store.denco.assembler.feature.wms.PendingOperationsScreen
import store.denco.assembler.feature.wms.PutawayScreen
import store.denco.assembler.feature.wms.SkuDetailRoute
import store.denco.assembler.feature.wms.kiz.KizEntryViewModel
import store.denco.assembler.feature.wms.receive.ContainerCardScreen
import store.denco.assembler.feature.wms.receive.ReceiveActionsScreen
import store.denco.assembler.feature.wms.receive.ReceiveEntryScreen
import store.denco.assembler.feature.wms.receive.ReceiveMode
import store.denco.assembler.feature.wms.receive.ReceiveWorkScreen
import store.denco.assembler.feature.wms.remove.StockRemoveScreen
import store.denco.assembler.feature.wms.stocktake.StocktakeScreen

/**
 * WMS-блок навграфа: приёмка, остатки, контейнеры, размещение, инспектор, инвентаризация и пикинг.
 * Каждый рут регистрируется через [screen], который гейтит его по доступу до рендера.
 */
fun NavGraphBuilder.wmsDestinations(navController: NavHostController) {
    // WmsReceiveEntry, WmsStock and WmsReceiving render ReceiveEntryScreen with identical
    // callbacks, so a change to one block must be copied to the other two. Each gets its own
    // KizEntryViewModel, because hiltViewModel() with no owner is scoped to that route's own back
    // stack entry.
    screen<WmsReceiveEntry>(navController) {
        // A direct shelf receipt passes "" as receiptId. For example, WmsReceiveWork("",
        // SHELF.ordinal, scan, clientId) later turns into WmsReceiveActions(null). The tab example
        // is receiptId "R1" giving defaultTab 1, and null giving 0.
        ReceiveEntryScreen(
            onBack = { navController.popBackStack() },
            onProceed = { receiptId, mode, scan ->
                navController.navigate(WmsReceiveWork(receiptId, mode, scan))
            },
            onOpenActions = { receiptId -> navController.navigate(WmsReceiveActions(receiptId)) },
            // Приёмка на полку без выбранной поставки, по клиенту.
            onProceedDirect = { clientId, scan ->
                navController.navigate(WmsReceiveWork("", ReceiveMode.SHELF.ordinal, scan, clientId))
            },
            onOpenCheck = { receiptId -> navController.navigate(WmsKizCheck(receiptId)) },
            // С известной приёмкой «Где товар?» открывается сразу на второй вкладке.
            onOpenFoundHere = { receiptId ->
                navController.navigate(
                    FoundHereHome(
                        "receiving",
                        expectedHandlingUnitId = receiptId,
                        defaultTab = if (receiptId != null) 1 else 0,
                    ),
                )
            },
            viewModel = hiltViewModel<KizEntryViewModel>(),
        )
    }
    // The only difference from the other two entry blocks is readOnly = true.
    screen<WmsStock>(navController) {
        // «Остатки на складе» — тот же экран входа, но только для чтения.
        ReceiveEntryScreen(
            onBack = { navController.popBackStack() },
            onProceed = { receiptId, mode, scan ->
                navController.navigate(WmsReceiveWork(receiptId, mode, scan))
            },
            onOpenActions = { receiptId -> navController.navigate(WmsReceiveActions(receiptId)) },
            onProceedDirect = { clientId, scan ->
                navController.navigate(WmsReceiveWork("", ReceiveMode.SHELF.ordinal, scan, clientId))
            },
            onOpenCheck = { receiptId -> navController.navigate(WmsKizCheck(receiptId)) },
            onOpenFoundHere = { receiptId ->
                navController.navigate(
                    FoundHereHome(
                        "receiving",
                        expectedHandlingUnitId = receiptId,
                        defaultTab = if (receiptId != null) 1 else 0,
                    ),
                )
            },
            readOnly = true,
            viewModel = hiltViewModel<KizEntryViewModel>(),
        )
    }
    screen<WmsReceiving>(navController) {
        ReceiveEntryScreen(
            onBack = { navController.popBackStack() },
            onProceed = { receiptId, mode, scan ->
                navController.navigate(WmsReceiveWork(receiptId, mode, scan))
            },
            onOpenActions = { receiptId -> navController.navigate(WmsReceiveActions(receiptId)) },
            onProceedDirect = { clientId, scan ->
                navController.navigate(WmsReceiveWork("", ReceiveMode.SHELF.ordinal, scan, clientId))
            },
            onOpenCheck = { receiptId -> navController.navigate(WmsKizCheck(receiptId)) },
            onOpenFoundHere = { receiptId ->
                navController.navigate(
                    FoundHereHome(
                        "receiving",
                        expectedHandlingUnitId = receiptId,
                        defaultTab = if (receiptId != null) 1 else 0,
                    ),
                )
            },
            viewModel = hiltViewModel<KizEntryViewModel>(),
        )
    }
    // Сам сценарий приёмки в выбранном режиме.
    screen<WmsReceiveWork>(navController) { route ->
        ReceiveWorkScreen(
            receiptId = route.receiptId,
            mode = route.mode,
            onClose = { navController.popBackStack() },
            // Пустой receiptId означает «без поставки».
            onMyActions = {
                navController.navigate(WmsReceiveActions(route.receiptId.takeIf { it.isNotBlank() }))
            },
            onWhereIs = { navController.navigate(WmsContainerCard()) },
            initialScan = route.scan,
            clientId = route.clientId,
            onSwitchMode = { mode, scan ->
                navController.navigate(WmsReceiveWork(route.receiptId, mode.ordinal, scan, route.clientId))
            },
            onFoundHere = { navController.navigate(FoundHereHome("receiving")) },
        )
    }
    // receiptId here can be null when the actions screen is opened from a receipt started without
    // a delivery.
    screen<WmsReceiveActions>(navController) { route ->
        ReceiveActionsScreen(
            receiptId = route.receiptId,
            onClose = { navController.popBackStack() },
        )
    }
    // Карточка контейнера: распаковка ведёт в приёмку в режиме UNPACK.
    screen<WmsContainerCard>(navController) { route ->
        ContainerCardScreen(
            code = route.code,
            onClose = { navController.popBackStack() },
            onUnpack = { receiptId, code ->
                navController.navigate(WmsReceiveWork(receiptId, ReceiveMode.UNPACK.ordinal, code))
            },
        )
    }
    // Both arguments come from the route. The containers list fills only the code, while the
    // inspector fills both code and action.
    screen<WmsContainerMove>(navController) { route ->
        ContainerMoveScreen(
            onClose = { navController.popBackStack() },
            initialCode = route.code,
            initialAction = route.action,
        )
    }
    // Putaway and pending operations need no arguments and only pop back.
    screen<WmsPutaway>(navController) {
        PutawayScreen(onBack = { navController.popBackStack() })
    }
    screen<WmsPending>(navController) {
        PendingOperationsScreen(onClose = { navController.popBackStack() })
    }
    // The containers list leads to container content by handling unit id, or to a move by code
    // with no action set.
    screen<WmsContainers>(navController) { route ->
        ContainersScreen(
            onClose = { navController.popBackStack() },
            onOpenContainer = { huId -> navController.navigate(WmsContainerContent(huId)) },
            onMoveContainer = { code -> navController.navigate(WmsContainerMove(code = code)) },
            // Показывать только контейнеры, ожидающие размещения.
            awaitingPutaway = route.awaitingPutaway,
        )
    }
    // huId is taken as it is from the route that the containers list built.
    screen<WmsContainerContent>(navController) { route ->
        ContainerContentScreen(
            huId = route.huId,
            onClose = { navController.popBackStack() },
        )
    }
    // The inspector is a hub. Each callback builds the target route from the values the inspector
    // passes, and stocktake is opened through the WmsStocktake object itself.
    screen<WmsInspector>(navController) {
        ScanInspectorScreen(
            onClose = { navController.popBackStack() },
            onOpenSkuDetail = { barcode -> navController.navigate(WmsSkuDetail(barcode)) },
            onOpenRemove = { locationId, placeCode ->
                navController.navigate(WmsStockRemove(locationId, placeCode))
            },
            onOpenMove = { code, action ->
                navController.navigate(WmsContainerMove(code, action))
            },
            onOpenStocktake = { navController.navigate(WmsStocktake) },
        )
    }
    // The location and place code from the inspector only seed the removal screen's first values.
    screen<WmsStockRemove>(navController) { route ->
        StockRemoveScreen(
            initialLocationId = route.locationId,
            initialPlaceCode = route.placeCode,
            onClose = { navController.popBackStack() },
        )
    }
    // The barcode travels only inside the WmsSkuDetail route, and nothing from the route is passed
    // to SkuDetailRoute here.
    screen<WmsSkuDetail>(navController) {
        SkuDetailRoute(
            onClose = { navController.popBackStack() },
        )
    }
    screen<WmsStocktake>(navController) {
        StocktakeScreen(
            onClose = { navController.popBackStack() },
        )
    }
    // The other groups are added to this same builder with the same controller, so their screens
    // can navigate to routes declared here and back.
    clientStocktakeDestinations(navController)
    huntDestinations(navController)
    returnsDestinations(navController)
    kizDestinations(navController)
    boxesDestinations(navController)
    // Place contents is entered with default arguments in onPlaceMode below, or with a filled
    // place through placeContentsRoute.
    screen<WmsPlaceContents>(navController) {
        PlaceContentsScreen(
            onClose = { navController.popBackStack() },
            onOpenList = { scope -> navController.navigate(pickingRoute(scope)) },
            onSweep = { code, expectedRackId ->
                navController.navigate(WmsPickSearch(expectedRackId, code))
            },
            // Новый пикинг заменяет экран места в стеке.
            onListMode = {
                navController.navigate(WmsPicking()) {
                    // Popping up to and including WmsPlaceContents removes this screen and
                    // anything above it before WmsPicking is pushed. Back from the new list then
                    // skips the place screen.
                    popUpTo<WmsPlaceContents> { inclusive = true }
                }
            },
            onFoundHere = { placeCode ->
                navController.navigate(FoundHereHome("pick_here", placeCode))
            },
        )
    }
    // An unknown marketplace value becomes null and is treated the same as an absent one.
    screen<WmsPicking>(navController) { route ->
        // Маркетплейс из рута принимается, только если он из известного списка.
        val marketplace = route.marketplace?.takeIf { it in PickScope.MARKETPLACES }
        // This is a bound reference to the controller's openPickMarketplace. It is passed on only
        // when the route has no zoneCode.
        val onSelectZone = navController::openPickMarketplace
        PickingScreen(
            onClose = { navController.popBackStack() },
            onWholeWarehouse = {
                navController.navigate(WmsPicking()) {
                    // The current WmsPicking entry is removed before a fresh WmsPicking() is
                    // pushed, so "whole warehouse" replaces the filtered list rather than stacking
                    // on top of it.
                    popUpTo<WmsPicking> { inclusive = true }
                }
            },
            marketplace = marketplace,
            // Выбор зоны доступен, только пока зона не задана в руте.
            onMarketplace = if (route.zoneCode == null) onSelectZone else null,
            onOpenPlace = { place -> navController.navigate(placeContentsRoute(place)) },
            // Сводку не кладём в стек повторно поверх самой себя.
            onOpenSummary = {
                if (navController.currentDestination?.hasRoute<WmsPickSummary>() != true) {
                    // The check uses "!= true" so that a null currentDestination still allows
                    // navigation. Only an already shown WmsPickSummary blocks a second copy.
                    navController.navigate(WmsPickSummary)
                }
            },
            onOpenSearch = { barcode, lineId, orderId, stopPlaceCode ->
                navController.navigate(WmsPickSearch(barcode = barcode, lineId = lineId, orderId = orderId, stopPlaceCode = stopPlaceCode))
            },
            onPlaceMode = {
                navController.navigate(WmsPlaceContents()) {
                    // This mirrors the place-to-list switch. The list is removed, so toggling
                    // modes repeatedly keeps a single picking-related entry in the stack.
                    popUpTo<WmsPicking> { inclusive = true }
                }
            },
        )
    }
    screen<WmsPickSearch>(navController) {
        PickSearchScreen(onClose = { navController.popBackStack() })
    }
    // popBackStack<Home>(inclusive = false) clears every entry above Home and leaves Home visible.
    screen<WmsPickSummary>(navController) {
        // The view model owner must be the WmsPicking entry, not the summary's entry, so that the
        // list and the summary see the same picking state.
        val parentEntry = pickSummaryEntry(navController)
        PickSummaryRoute(
            onBackToList = { navController.popBackStack() },
            onLeavePicking = { navController.popBackStack<Home>(inclusive = false) },
            // Сводка использует ту же PickingViewModel, что и экран пикинга.
            viewModel = hiltViewModel<PickingViewModel>(parentEntry),
        )
    }
}

/** Запись стека [WmsPicking], владеющая общей [PickingViewModel] для сводки. */
@Composable
private fun pickSummaryEntry(navController: NavHostController): NavBackStackEntry {
    // The current entry is read only to serve as the key for remember.
    val current = navController.currentBackStackEntry
    // The lookup runs again only when the current entry changes and is cached across other
    // recompositions. getBackStackEntry throws if no WmsPicking entry exists, so the summary must
    // be reached from a picking screen.
    return remember(current) { navController.getBackStackEntry<WmsPicking>() }
}

/**
 * Copies PlaceRef fields by position into the route: location id, handling unit id, then code.
 * onOpenPlace in the picking block uses it.
 */
fun placeContentsRoute(place: PlaceRef): WmsPlaceContents =
    WmsPlaceContents(place.locationId, place.handlingUnitId, place.code)
