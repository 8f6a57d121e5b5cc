/*
 * Registers six seller screens in a navigation graph, each keyed by a typed route class that is
 * read back from its back-stack entry. Screens never talk to each other directly; they pass data
 * through route arguments: Barcode sends a productId to Orders, Orders sends an orderId to
 * Assembly, and ScanHome receives an initial code. Every callback navigates or pops the same
 * controller that was handed to the builder.
 */
package store.denco.assembler.ui.nav

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import store.denco.assembler.feature.assembly.AssemblyScreen
import store.denco.assembler.feature.barcode.BarcodeScreen
import store.denco.assembler.feature.orders.OrdersScreen
import store.denco.assembler.feature.print.PrintScreen
import store.denco.assembler.feature.scanhome.ScanHomeScreen
import store.denco.assembler.feature.supplies.SuppliesScreen
import store.denco.assembler.feature.workbench.WorkbenchScreen
import store.denco.assembler.ui.WidthClass
import store.denco.assembler.ui.currentWidthClass

/**
 * Seller destinations. Each route is wrapped in a [RouteGate] that pops the
 * back stack when access is denied.
 */
fun NavGraphBuilder.sellerDestinations(navController: NavHostController) {
    // toRoute rebuilds the typed route from the entry's saved arguments, so code and access arrive
    // exactly as the caller passed them.
    composable<ScanHome> { entry ->
        val dest = entry.toRoute<ScanHome>()
        // The deny callback pops only this entry, returning the user to the screen that navigated
        // here.
        RouteGate(dest.access, { navController.popBackStack() }) {
            // onNavigate forwards any route object the screen produces straight to the controller,
            // and Orders() opens with its default arguments.
            ScanHomeScreen(
                onOpenAllOrders = { navController.navigate(Orders()) },
                onNavigate = { navController.navigate(it) },
                initialCode = dest.code,
            )
        }
    }
    composable<Orders> { entry ->
        val dest = entry.toRoute<Orders>()
        RouteGate(dest.access, { navController.popBackStack() }) {
            // Wide layouts show the combined workbench instead of the plain order list
            if (currentWidthClass() == WidthClass.Expanded) {
                WorkbenchScreen(
                    onScanClick = { navController.navigate(Barcode) },
                    onRemark = { navController.navigate(RemarkHome) },
                )
            } else {
                // The order id chosen here reaches AssemblyScreen as initialOrderId.
                OrdersScreen(
                    onOrderSelected = { orderId -> navController.navigate(Assembly(orderId)) },
                    onScanClick = { navController.navigate(Barcode) },
                    onBack = { navController.popBackStack() },
                    initialProductId = dest.productId,
                )
            }
        }
    }
    composable<Barcode> { entry ->
        val dest = entry.toRoute<Barcode>()
        RouteGate(dest.access, { navController.popBackStack() }) {
            // A chosen product pushes a new Orders entry carrying productId above Barcode, so
            // backing out of that list returns to the scanner.
            BarcodeScreen(
                onProductSelected = { productId -> navController.navigate(Orders(productId = productId)) },
                onBack = { navController.popBackStack() },
            )
        }
    }
    composable<Assembly> { entry ->
        val dest = entry.toRoute<Assembly>()
        RouteGate(dest.access, { navController.popBackStack() }) {
            // Closing pops this entry, landing on Orders or whichever screen pushed Assembly.
            AssemblyScreen(
                onClose = { navController.popBackStack() },
                initialOrderId = dest.orderId,
                onNavigate = { navController.navigate(it) },
            )
        }
    }
    composable<Print> { entry ->
        val dest = entry.toRoute<Print>()
        RouteGate(dest.access, { navController.popBackStack() }) {
            // Settings is pushed above Print, so returning from it restores this entry with the
            // same orderId.
            PrintScreen(
                onBack = { navController.popBackStack() },
                onSettings = { navController.navigate(Settings) },
                initialOrderId = dest.orderId,
            )
        }
    }
    composable<Supplies> { entry ->
        val dest = entry.toRoute<Supplies>()
        RouteGate(dest.access, { navController.popBackStack() }) {
            // Supplies reads no route argument other than access.
            SuppliesScreen(onBack = { navController.popBackStack() })
        }
    }
}
