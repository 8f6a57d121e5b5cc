package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Press-and-hold on a suspect: reports the hold as started on the first down
 * and as ended on release or cancel.
 */
internal suspend fun AwaitPointerEventScope.holdWhilePressed(actions: SuspectActions, q: SuspectQ) {
    // requireUnconsumed = false starts the hold even if another handler already consumed the down.
    awaitFirstDown(requireUnconsumed = false)
    actions.onHold(q.id, true)
    // Both a release and a cancel end here, so the hold is always reported as ended.
    waitForUpOrCancellation()
    actions.onHold(q.id, false)
}
