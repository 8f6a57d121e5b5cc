package store.denco.assembler.ui.nav

import android.widget.Toast
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import store.denco.assembler.R
import store.denco.assembler.feature.home.HomeScreen
import store.denco.assembler.feature.login.LoginScreen
import store.denco.assembler.feature.login.LoginViewModel
import store.denco.assembler.ui.screens.BalanceScreen
import store.denco.assembler.ui.screens.SettingsScreen

/**
 * Maps a remembered module to the route that resumes its interrupted flow, or null when
 * the module has no resume route.
 */
fun resumeRoute(module: String?): Dest? = when (module) {
    "wms_stock" -> WmsStock
    "wms_picking" -> WmsPicking()
    else -> null
}

/**
 * The core sub-graph: Login, Home, Settings and Balance. Each route is
 * `composable<X> { entry -> … }` keyed by its typed route, and is wrapped in a [RouteGate]
 * on the route's access; a denied route pops the back stack.
 */
fun NavGraphBuilder.coreDestinations(navController: NavHostController) {
    composable<Login> { entry ->
        val route = entry.toRoute<Login>()
        RouteGate(route.access, onBack = { navController.popBackStack() }) {
            // Read during composition because the onLogin callback runs later, outside
            // composition, where LocalContext cannot be read.
            val context = LocalContext.current
            // Obtained here, not inside LoginScreen, so the screen and the onLogin callback share
            // one instance and resumeModule() is read from the view model that performed the
            // login.
            val loginViewModel: LoginViewModel = hiltViewModel()
            LoginScreen(
                onLoginSuccess = { malformedRole ->
                    // Tell the user that the server granted an unknown role.
                    if (malformedRole) {
                        Toast.makeText(context, R.string.nav_module_unknown_role, Toast.LENGTH_LONG).show()
                    }
                    navController.navigate(Home) {
                        popUpTo<Login> { inclusive = true }  // don't return to Login
                    }
                    // A fresh login resumes a previously-interrupted flow on top of Home.
                    resumeRoute(loginViewModel.resumeModule())?.let { navController.navigate(it) }
                },
                viewModel = loginViewModel,
            )
        }
    }
    composable<Home> { entry ->
        val route = entry.toRoute<Home>()
        RouteGate(route.access, onBack = { navController.popBackStack() }) {
            // Targets reached from Home still pass through their own RouteGate.
            HomeScreen(onOpen = { navController.navigate(it) })
        }
    }
    composable<Settings> { entry ->
        val route = entry.toRoute<Settings>()
        RouteGate(route.access, onBack = { navController.popBackStack() }) {
            SettingsScreen(onBack = { navController.popBackStack() }, onLoggedOut = { navController.toLogin() })
        }
    }
    composable<Balance> { entry ->
        val route = entry.toRoute<Balance>()
        RouteGate(route.access, onBack = { navController.popBackStack() }) {
            BalanceScreen(onBack = { navController.popBackStack() })
        }
    }
}

/**
 * Clears the whole back stack and lands on Login. Used by Logout in Settings.
 */
fun NavHostController.toLogin() {
    navigate(Login) {
        // Popping up to the graph's own id, inclusive, removes every entry, so Login is left alone
        // on the stack and Back from it leaves the graph instead of returning to a signed-in
        // screen.
        popUpTo(graph.id) { inclusive = true }
    }
}
