/*
 * Wires the rozysk screen to its view model by rendering collected state through RozyskHost,
 * routing system back to actions.back() and forwarding scan codes to onScan while composed.
 */
package store.denco.assembler.feature.rozysk

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import store.denco.assembler.data.scan.ScanBus

/** Провод: ScanBus (сканер → [onScan]), [RzActions] → делегаты VM, [BackHandler]. */
@Composable
fun RozyskRoute(onClose: () -> Unit, viewModel: RozyskViewModel = hiltViewModel()) {
    val ui by viewModel.ui.collectAsState()
    // Built once per viewModel instance, so recompositions reuse it.
    val actions = remember(viewModel) { viewModel.actions(onClose) }
    val list = rememberLazyListState()
    BackHandler { actions.back() }
    // Сканер → только ScanBus: сначала накопленные сканы, затем поток событий.
    LaunchedEffect(viewModel) {
        ScanBus.drainPending().forEach { ev -> viewModel.onScan(ev.code) }
        // collect suspends until the effect is cancelled, so the drain must run first; the effect
        // is cancelled when the composable leaves or viewModel changes.
        ScanBus.events.collect { ev -> viewModel.onScan(ev.code) }
    }
    RozyskHost(ui, actions, listState = list)
}
