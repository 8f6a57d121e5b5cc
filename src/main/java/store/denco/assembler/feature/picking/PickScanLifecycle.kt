package store.denco.assembler.feature.picking

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import store.denco.assembler.data.scan.ScanBus
import store.denco.assembler.data.scan.ScanEvent
import store.denco.assembler.data.scan.ScanOrigin
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.scan.rememberScanTone

/**
 * Subscribes a picker surface to the view model's feedback streams and the scan bus,
 * pairing each notice with its sound and vibration ([pickFeel]).
 *
 * Returns the notice handler so callers can route their own notices the same way.
 */
@Composable
fun PickScanLifecycle(
    viewModel: PickingViewModel,
    onScannerProved: () -> Unit = {},
    onCode: () -> Unit = {},
    modal: () -> Boolean = { false },
    refuse: () -> Boolean = { false },
): (ScanNotice?) -> Unit {
    val tone = rememberScanTone()
    val haptics = rememberPickHaptics()
    // Shared by live scans and late notices so both sound and feel the same.
    val onNotice = remember(tone, haptics) {
        { notice: ScanNotice? ->
            if (notice != null) {
                tone(notice.outcome())
                haptics(pickFeel(notice))
            }
        }
    }
    LaunchedEffect(Unit) {
        viewModel.feedback.collect { outcome ->
            tone(outcome)
            haptics(pickFeel(outcome))
        }
    }
    // Notices published after the scan's own handling finished.
    LaunchedEffect(Unit) {
        viewModel.lateNotices.collect { onNotice(it) }
    }
    // The gates are re-read per event through updated state instead of being
    // keyed into LaunchedEffect, so the consumer is not restarted when they change.
    val modalNow by rememberUpdatedState(modal)
    val refuseNow by rememberUpdatedState(refuse)
    LaunchedEffect(Unit) {
        fun route(event: ScanEvent) {
            if (refuseNow()) {
                // Refused: signal an error and drop the scan.
                tone(ScanOutcome.ERROR)
                haptics(PickFeel.WrongItem)
                return
            }
            // Refusal is checked first, so a refused scan signals an error even while a modal is
            // open; a modal scan only vibrates and never reaches the view model.
            if (modalNow()) {
                haptics(PickFeel.NothingNew)
                return
            }
            // Only a non-manual scan proves the scanner.
            if (event.origin != ScanOrigin.Manual) onScannerProved()
            onCode()
            onNotice(viewModel.onCode(event.code, event.origin))
        }
        // Scans queued before this consumer started are routed first, in order, and only then live
        // events, so nothing scanned earlier is lost or overtaken.
        ScanBus.drainPending().forEach(::route)
        ScanBus.events.collect { route(it) }
    }
    // Report lost scans when the bus overflows, then acknowledge the overflow.
    LaunchedEffect(Unit) {
        ScanBus.overflow.collect {
            onNotice(viewModel.scansLost())
            ScanBus.overflowSeen()
        }
    }
    return onNotice
}

/**
 * Order matters: an error always wins, a finished rack sounds as done even on a repeat scan, and
 * any other repeat sounds as an error.
 */
private fun ScanNotice.outcome(): ScanOutcome = when {
    kind == ScanNotice.Kind.Error -> ScanOutcome.ERROR
    rackDone -> ScanOutcome.TASK_DONE
    kind == ScanNotice.Kind.Repeat -> ScanOutcome.ERROR
    else -> ScanOutcome.ACCEPTED
}
