/*
 * Handles a step-button press: one step immediately, then repeated steps while held.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Single step on tap; auto-repeat on hold. */
private suspend fun PressGestureScope.stepButtonPress(
    step: State<(Int) -> Unit>,
    delta: Int,
    scope: CoroutineScope,
) {
    step.value(delta)
    // After a 400 ms hold, steps every 80 ms, reading step.value each time so the newest callback
    // runs.
    val repeat = scope.launch { delay(400); while (true) { step.value(delta); delay(80) } }
    tryAwaitRelease()
    repeat.cancel()
}
