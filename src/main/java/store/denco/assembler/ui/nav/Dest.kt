/*
 * Decides whether a screen renders, based on the access level its route declares. screen()
 * registers a typed route and passes the decoded Dest to RouteGate. RouteGate renders Public
 * routes at once and otherwise reads the current ModeAccess from a Hilt AccessViewModel.
 * AccessGate then shows the content, or an error scaffold with a back action.
 */
package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import store.denco.assembler.R
import store.denco.assembler.data.auth.ModeAccess
import store.denco.assembler.ui.component.ScreenAction
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.component.ScreenState

interface Dest {
    val access: Access

    /** Плитка в гриде главного экрана. null — экран не появляется в списке. */
    val tile: HubTile?
        @Composable get() = null
}

/**
 * Each non-public level checks exactly one flag of the active mode: a Wms route passes only when
 * wms is true, whatever the other flags are.
 */
fun ModeAccess.allows(access: Access): Boolean = when (access) {
    Access.Public -> true
    Access.Assembly -> assembly
    Access.Remark -> remark
    Access.Wms -> wms
    Access.Driver -> driver
}

/** Registers a [Dest] route with uniform access enforcement. */
inline fun <reified T : Dest> NavGraphBuilder.screen(
    navController: NavHostController,
    crossinline content: @Composable (T) -> Unit,
) {
    composable<T> { backStackEntry ->
        val dest = backStackEntry.toRoute<T>()
        val access = dest.access
        // Remembered per navController so recompositions reuse one lambda; the trailing Unit makes
        // it return Unit instead of popBackStack's Boolean.
        val goBack = remember(navController) { { navController.popBackStack(); Unit } }
        RouteGate(required = access, onBack = goBack) {
            content(dest)
        }
    }
}

/**
 * Gates a composable to routes whose [required] access is satisfied by the
 * active mode. [Access.Public] renders unconditionally. Unauthorised routes
 * show an explanation screen with a back action.
 */
@Composable
fun RouteGate(required: Access, onBack: () -> Unit, content: @Composable () -> Unit) {
    if (required == Access.Public) {
        content()
        return
    }
    // Only non-public routes reach this point, so public screens never request the view model.
    val vm: AccessViewModel = hiltViewModel()
    AccessGate(required, vm.access, onBack, content)
}

@Composable
fun AccessGate(
    required: Access,
    granted: ModeAccess,
    onBack: () -> Unit,
    content: @Composable () -> Unit,
) {
    if (granted.allows(required)) {
        content()
        return
    }
    // The top-bar back and the error's action button both call the same onBack, and the content
    // slot is left empty.
    ScreenScaffold(
        title = stringResource(R.string.nav_access_denied_title),
        onBack = onBack,
        state = ScreenState.Error(
            stringResource(R.string.nav_access_denied_what),
            stringResource(R.string.nav_access_denied_action),
            ScreenAction(stringResource(R.string.action_back), onBack),
        ),
    ) {}
}
