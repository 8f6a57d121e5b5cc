/*
 * Renders the hunter flow. HuntRoute collects the view model's state, builds the actions once per
 * model, and hands both to HuntHost. HuntHost draws one screen chosen by ui.screen and stacks the
 * skip and interrupt sheets over it. Scanner reads reach the model from the pending buffer first,
 * then from the live stream.
 */
package store.denco.assembler.feature.wms.hunt

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import store.denco.assembler.data.scan.ScanBus
import store.denco.assembler.data.scan.rememberScannerPresence
import store.denco.assembler.ui.component.rz.RzBackdrop

/** Host de las pantallas de hunter; el estado lo provee [HuntRoute]. */
@Composable
fun HuntHost(
    ui: HuntUi,
    actions: HuntActions,
    noScanner: Boolean,
    modifier: Modifier = Modifier,
) = RzBackdrop(modifier) {
    Box {
        when (ui.screen) {
            HuntScreen.Entry -> HuntEntryScreen(ui, actions)
            HuntScreen.Task -> HuntTaskScreen(ui, actions, noScanner)
            HuntScreen.Found -> HuntFoundScreen(ui, actions)
            HuntScreen.Empty -> HuntEmptyScreen(ui, actions)
        }
        // Overlays encima de la pantalla, nunca la reemplazan.
        if (ui.skipSheet) HuntSkipSheet(actions)
        // The sheet opens whenever ui.interrupt is non-null, even if its summary is null.
        ui.interrupt?.let { HuntInterruptSheet(it.summary, actions) }
    }
}

/** Composición de ruta: ViewModel → [HuntHost] + back + drain de ScanBus. */
@Composable
fun HuntRoute(onClose: () -> Unit, model: HuntViewModel = hiltViewModel()) {
    val ui by model.ui.collectAsState()
    // Keyed on model only, so a new onClose passed on recomposition is not picked up.
    val actions = remember(model) { model.actions(onClose) }
    val noScanner = rememberScannerPresence().not()
    // Rebuilt on every ui change so the lambda checks the current screen, not the first one.
    val onBackAction = remember(ui, actions) {
        {
            if (ui.screen == HuntScreen.Entry || ui.screen == HuntScreen.Empty) actions.exit()
            else actions.interrupt()
        }
    }
    BackHandler(onBack = onBackAction)
    // Replay-once de lecturas capturadas antes de montar + stream en vivo.
    LaunchedEffect(model) {
        // Buffered reads go through onScan first and in order; collect then suspends until the
        // model changes or the route leaves composition.
        ScanBus.drainPending().forEach { model.onScan(it.code) }
        ScanBus.events.collect { model.onScan(it.code) }
    }
    HuntHost(ui = ui, actions = actions, noScanner = noScanner)
}
