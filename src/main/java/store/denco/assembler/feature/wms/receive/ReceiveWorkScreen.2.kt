/*
 * Builds Compose state holders for optional and plain boolean flags, with private helpers that
 * read or write them. Closing a receive session calls the view model before the caller's callback.
 * The resume effect loads boxes and returns a pause/dispose handler.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

fun onReceiveModeSelected(receiveMode: ReceiveMode, workSessionId: String?) {
}

fun onCancelReceive() {
}

/**
 * Starting at null lets callers tell "no answer yet" apart from an explicit true or false.
 */
fun newOptionalBooleanState(): MutableState<Boolean?> =
    mutableStateOf(
        value = null,
    )

private fun readOptionalBoolean(
    state: MutableState<Boolean?>,
): Boolean? =
    state.value

fun newBooleanState(): MutableState<Boolean> =
    mutableStateOf(
        value = false,
    )

private fun readBoolean(
    state: MutableState<Boolean>,
): Boolean =
    state.value

private fun writeBoolean(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

fun newFlagState(): MutableState<Boolean> =
    mutableStateOf(false)

private fun readFlag(
    state: MutableState<Boolean>,
): Boolean =
    state.value

private fun writeFlag(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

fun closeReceiveSession(
    model: ReceiveWorkViewModel,
    onClosed: () -> Unit,
) {
    // onClosed runs only after closeSession returns, so the callback follows the session close.
    model.closeSession()
    onClosed()
}

// Reloads the boxes every time the screen is resumed.
fun resumeReceiveEffect(
    model: ReceiveWorkViewModel,
    scope: LifecycleResumePauseEffectScope,
): LifecyclePauseOrDisposeEffectResult {
    // Loading happens directly in the resume callback, before the pause handler is registered.
    loadBoxes(
        model = model,
    )

    // The returned handler is empty, so pausing or disposing runs no extra work.
    return scope.onPauseOrDispose {}
}
