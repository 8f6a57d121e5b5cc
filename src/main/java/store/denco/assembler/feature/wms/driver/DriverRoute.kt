package store.denco.assembler.feature.wms.driver

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel

/**
 * The driver's screen. Back is state-dependent: it hides the code sheet first, then cancels
 * the decline sheet, then the confirm sheet, and otherwise exits.
 */
@Composable
fun DriverRoute(onClose: () -> Unit, model: DriverViewModel = hiltViewModel()) {
    val state by model.ui.collectAsState()
    // Keyed only on model, so a later onClose with the same model is not picked up.
    val actions = remember(model) { actions(model, onClose) }
    // Order matters: an open code sheet is hidden before any other sheet is touched.
    BackHandler(onBack = {
        when {
            state.showCode -> actions.showCode(false)
            state.declining -> actions.cancelDecline()
            state.confirming -> actions.cancelConfirm()
            else -> actions.exit()
        }
    })
    DriverHost(state = state, actions = actions)
}
