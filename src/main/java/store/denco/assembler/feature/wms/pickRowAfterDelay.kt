package store.denco.assembler.feature.wms

import kotlinx.coroutines.delay

// Waits briefly before picking when motion is on
private suspend fun pickRowAfterDelay(motion: Boolean, onPick: () -> Unit) {
    // If the coroutine is cancelled during this delay, onPick never runs.
    if (motion) delay(160)
    onPick()
}
