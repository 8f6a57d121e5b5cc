/*
 * Connects the returns and putaway-cart screens to their view models. Each route observes UI
 * state, builds its actions once, maps system back to exit or a step back, and forwards barcode
 * scans to the view model.
 */
package store.denco.assembler.feature.wms.returns

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import store.denco.assembler.data.scan.ScanBus

// Delivers scans queued before this screen appeared, then keeps forwarding new ones.
@Composable
private fun ScanFeed(key: Any, onScan: (String) -> Unit) {
    // Keyed on the view model, so the scan subscription survives recomposition and restarts only
    // for a new instance.
    LaunchedEffect(key) {
        ScanBus.drainPending().forEach { onScan(it.code) }
        ScanBus.events.collect { onScan(it.code) }
    }
}

@Composable
fun ReturnsRoute(
    onClose: () -> Unit,
    viewModel: ReturnsViewModel = hiltViewModel(),
) {
    val ui by viewModel.ui.collectAsState()
    val actions = remember(viewModel) { viewModel.actions(onClose) }
    // On the first step, back leaves the screen; on any later step it returns one step.
    BackHandler { if (ui.step == ReturnsStep.Scan) actions.exit() else actions.back() }
    ScanFeed(viewModel, viewModel::onScan)
    ReturnsHost(ui, actions)
}

@Composable
fun PutawayCartRoute(
    onClose: () -> Unit,
    viewModel: PutawayCartViewModel = hiltViewModel(),
) {
    val ui by viewModel.ui.collectAsState()
    val actions = remember(viewModel) { viewModel.actions(onClose) }
    BackHandler { if (ui.step == PutawayStep.Carts) actions.exit() else actions.back() }
    // Re-runs whenever exiting changes, so the view model can close the screen by setting that
    // flag.
    LaunchedEffect(ui.exiting) { if (ui.exiting) onClose() }
    ScanFeed(viewModel, viewModel::onScan)
    PutawayCartHost(ui, actions)
}
