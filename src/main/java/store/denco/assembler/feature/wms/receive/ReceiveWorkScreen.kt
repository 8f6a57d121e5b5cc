/*
 * Hosts the receiving screen by collecting the view model's state while the lifecycle allows it,
 * starting the view model for the given receipt, mode and client, and passing resume and pause on
 * to it. The screen works out client-dependent flags and keeps dialog flags that survive
 * recreation, then hands them to screenContent with the navigation callbacks. Each new beep in the
 * state plays a tone and a vibration.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.data.scan.rememberTonePlayer
import store.denco.assembler.data.scan.rememberVibration
import store.denco.assembler.ui.theme.AssemblerTheme

private const val SLOT_LEFT = 0.8f
private const val SLOT_RIGHT = 1.2f

/**
 * Экран приёмки: связывает view model, сохраняемое состояние экрана и побочные эффекты
 * (инициализация, возобновление, звук и вибрация на скан) и рисует содержимое в теме приложения.
 *
 * `initialScan` — код, с которым экран открывается сразу; `clientId` — клиент, если экран открыт из его карточки.
 */
@Composable
fun ReceiveWorkScreen(
    receiptId: String,
    mode: ReceiveMode,
    onClose: () -> Unit,
    onMyActions: () -> Unit,
    onWhereIs: () -> Unit,
    viewModel: ReceiveWorkViewModel = hiltViewModel(),
    initialScan: String? = null,
    clientId: Int? = null,
    onSwitchMode: (orig: ReceiveMode, code: String) -> Unit = { _, _ -> },
    onFoundHere: () -> Unit = {},
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Флаги экрана, переживающие пересоздание.
    val showHint = rememberSaveable { mutableStateOf(false) }
    val showModeDialog = rememberSaveable { mutableStateOf(false) }
    val showExitDialog = rememberSaveable { mutableStateOf(false) }

    // init runs again whenever receiptId, mode or clientId changes; initialScan is not a key, so a
    // different initial code alone does not trigger another init.
    LaunchedEffect(receiptId, mode, clientId) {
        viewModel.init(receiptId, mode, initialScan, clientId)
    }

    // Remembered per view model and onClose, so the back handler keeps one identity across
    // recompositions; onClose goes to the view model's onBack instead of being called here.
    val handleBack = remember(viewModel, onClose) { { viewModel.onBack(onClose) } }

    // Коробочный и паллетный режимы без клиента; паллетный — ещё и не в корректировке.
    val boxWithoutClient = state.mode == ReceiveMode.BOX && clientId == null
    // Example: PALLET mode with clientId null and adjustMode true gives false, while BOX mode with
    // clientId null still gives boxWithoutClient true.
    val palletWithoutClient =
        state.mode == ReceiveMode.PALLET && clientId == null && !state.adjustMode

    val putFlow = state.putFlow

    // onResume runs on every resume and onPause on pause or disposal; both restart when receiptId
    // or mode changes.
    LifecycleResumeEffect(receiptId, mode) {
        viewModel.onResume()
        onPauseOrDispose { viewModel.onPause() }
    }

    // Звук и вибрация на каждый новый сигнал скана.
    val playTone = rememberTonePlayer()
    val vibrate = rememberVibration()
    // Keyed on beep, so a null beep plays nothing and a signal equal to the previous one does not
    // replay.
    LaunchedEffect(state.beep) {
        state.beep?.let { signal ->
            playTone(signal.feel.tones)
            vibrate(signal.feel.vibration)
        }
    }

    AssemblerTheme {
        screenContent(
            state = state,
            viewModel = viewModel,
            showHint = showHint,
            putFlow = putFlow,
            showModeDialog = showModeDialog,
            palletWithoutClient = palletWithoutClient,
            boxWithoutClient = boxWithoutClient,
            onBack = handleBack,
            onFoundHere = onFoundHere,
            onMyActions = onMyActions,
            onWhereIs = onWhereIs,
            showExitDialog = showExitDialog,
            onClose = onClose,
            onSwitchMode = onSwitchMode,
        )
    }
}
