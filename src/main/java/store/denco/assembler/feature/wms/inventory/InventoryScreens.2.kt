/*
 * Connects the inventory ViewModel to Compose and shows one screen for the current state.
 * InventoryRoute collects the ViewModel's ui state, builds the action set once per ViewModel, and
 * passes every scanner code to viewModel.onScan. Navigation requests arrive as state fields
 * (openRoute, openRound). Effects keyed on those fields first call the ViewModel's acknowledging
 * method and then the navigation callback. InventoryHost picks the screen for the current InvUi
 * subtype inside an RzBackdrop.
 */
package store.denco.assembler.feature.wms.inventory

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import store.denco.assembler.data.scan.ScanBus
import store.denco.assembler.ui.component.rz.RzBackdrop

/** Инвентаризация: Compose-обёртка над ViewModel + роутинг. */
@Composable
fun InventoryRoute(
    onClose: () -> Unit,
    onHuntRoute: (String) -> Unit,
    onHunt: () -> Unit,
    onClient: () -> Unit,
    onConfirm: () -> Unit = {},
    onFoundHere: (String, String) -> Unit = { _, _ -> },
    viewModel: InventoryViewModel = hiltViewModel(),
) {
    // Each new InvUi value from the ViewModel triggers recomposition with the new state.
    val ui by viewModel.ui.collectAsState()
    // The action set is rebuilt only when the ViewModel instance changes, so it keeps the
    // callbacks passed at that moment; onHuntRoute is not part of it and is used only by the
    // openRoute effect.
    val a = remember(viewModel) {
        actions(viewModel, onClose, onHunt, onClient, onConfirm, onFoundHere)
    }
    // Системная «назад» отдаётся в a.back().
    BackHandler { a.back() }
    // Сначала отложенные сканы, затем поток скан-событий.
    LaunchedEffect(viewModel) {
        // Buffered codes are handled before live events, and this order matters because collect
        // below suspends until the effect is cancelled, so nothing after it would run.
        ScanBus.drainPending().forEach { viewModel.onScan(it.code) }
        ScanBus.events.collect { e -> viewModel.onScan(e.code) }
    }
    // Как только выставлен openRoute — отмечаем открытие и уходим на маршрут.
    LaunchedEffect(ui.openRoute) { ui.openRoute?.let { viewModel.routeOpened(); onHuntRoute(it) } }
    // Открытие круга — отмечаем и уходим на экран клиента.
    LaunchedEffect(ui.openRound) { if (ui.openRound) { viewModel.roundOpened(); onClient() } }
    // При возврате на экран — onResume модели.
    LifecycleResumeEffect(viewModel) { viewModel.onResume(); onPauseOrDispose { } }
    // Rendering gets only the state and the action set; scanning and navigation stay in the
    // effects above.
    InventoryHost(ui, a)
}

/* ====================== корень ====================== */

@Composable
fun InventoryHost(ui: InvUi, a: InvActions, modifier: Modifier = Modifier) {
    // Фон — RzBackdrop, внутри экран по текущему состоянию.
    RzBackdrop(modifier) {
        // s is smart-cast, so each screen receives its concrete state type along with the shared
        // actions.
        when (val s = ui) {
            is InvUi.Mode -> ModeScreen(a)
            is InvUi.Id -> IdScreen(s, a)
            is InvUi.Area -> AreaScreen(s, a)
            is InvUi.Task -> TaskScreen(s, a)
            is InvUi.Qty -> QtyScreen(s, a)
            is InvUi.Done -> DoneScreen(s, a)
            is InvUi.Client -> ClientScreen(s, a)
            is InvUi.ClientRequirement -> RequirementScreen(s, a)
            is InvUi.ClientRecount -> RecountScreen(s, a)
            is InvUi.ClientMarking -> MarkingScreen(s, a)
            is InvUi.Board -> BoardScreen(s, a)
            is InvUi.OmniResults -> OmniResultsScreen(s, a)
            is InvUi.OmniChoice -> OmniChoiceScreen(s, a)
            is InvUi.OmniQty -> OmniQtyScreen(s, a)
            is InvUi.Divert -> DivertScreen(s, a)
            is InvUi.ScanPut -> ScanPutScreen(s, a)
            is InvUi.PickProcess -> PickProcessScreen(s, a)
            is InvUi.PutAway -> PutAwayScreen(s, a)
        }
    }
}
