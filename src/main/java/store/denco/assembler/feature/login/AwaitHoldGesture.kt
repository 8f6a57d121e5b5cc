package store.denco.assembler.feature.login

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Waits for a press and calls [onHold] unless it is released within 2000 ms.
 */
internal suspend fun AwaitPointerEventScope.awaitHoldGesture(onHold: () -> Unit) {
    awaitFirstDown()
    // A null result means the 2000 ms timeout passed; a release or cancellation before then does
    // not call onHold.
    val up = withTimeoutOrNull(2000) { waitForUpOrCancellation(); true }
    if (up == null) onHold()
}
