package store.denco.assembler.feature.picking.place

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember

import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.scan.rememberScanTone
import store.denco.assembler.feature.picking.PickFeel
import store.denco.assembler.feature.picking.pickFeel
import store.denco.assembler.feature.picking.rememberPickHaptics

/**
 * Фидбек сканера для размещения: на каждый исход из [PlaceContentsViewModel.feedback] играет тон
 * и шлёт haptic. `LaunchedEffect` гаснет при размонтировании. Возвращает haptic-коллбэк, чтобы
 * корень переиспользовал его для прочих ощущений экрана.
 */
@Composable
fun rememberPlaceFeedback(viewModel: PlaceContentsViewModel): (PickFeel) -> Unit {
    val tone = rememberScanTone()
    val haptics = rememberPickHaptics()
    val scannedSeen = remember { mutableIntStateOf(0) }
    LaunchedEffect(viewModel) {
        viewModel.feedback.collect { outcome ->
            tone(outcome)
            // The state is read when each outcome is handled, so the count reflects the state at
            // that moment.
            val state = viewModel.state.value
            // Total scanned count across all demand rows, e.g. picked 2 and 3 give 5.
            val scanned = state.demand.sumOf { state.pickedOf(it.itemId) }
            val feel = when (outcome) {
                // Счётчик отсканированного изменился → Step; без изменения → Accepted.
                ScanOutcome.ACCEPTED -> if (scanned != scannedSeen.intValue) PickFeel.Step else PickFeel.Accepted
                ScanOutcome.ERROR -> PickFeel.Reject
                else -> pickFeel(outcome)
            }
            haptics(feel)
            // Updated after every outcome, so the next ACCEPTED is compared with the count at the
            // previous outcome. It starts at 0, so a first ACCEPTED with a non-zero count gives
            // Step.
            scannedSeen.intValue = scanned
        }
    }
    return haptics
}
