/*
 * Collects the view model's UI state, routes the system back press and every scan code from
 * ScanBus into the view model, then renders ClientStocktakeHost.
 */
package store.denco.assembler.feature.wms.clientstocktake

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import store.denco.assembler.data.scan.ScanBus

/** Stocktake host route: scan subscription + state collection, no calculation. */
@Composable
fun ClientStocktakeRoute(onClose: () -> Unit, viewModel: ClientStocktakeViewModel = hiltViewModel()) {
  val state by viewModel.ui.collectAsState()
  // Keyed on the view model, so the actions are built once, not on each recomposition.
  val actions = remember(viewModel) { viewModel.actions(onClose) }
  BackHandler(enabled = true) { actions.back() }
  LaunchedEffect(viewModel) {
    // Pending scans are handed over before live collection starts.
    ScanBus.drainPending().forEach { viewModel.onScan(it.code) }
    // Collection suspends until the effect is cancelled when the route leaves composition or the
    // view model changes.
    ScanBus.events.collect { viewModel.onScan(it.code) }
  }
  ClientStocktakeHost(state, actions)
}
