package store.denco.assembler.feature.picking.place

import store.denco.assembler.feature.picking.PickFeel

// A group of small top-level handler functions for the place-contents screen. Each one
// forwards a user action, such as scanning, taking, advancing, or marking coach tips as
// shown, to the view model or coach view model.

// Intentionally ignores both values.
private fun onUnusedPair(first: String, second: String) {}

// Intentionally ignores the value.
private fun onUnusedText(text: String) {}

private fun goBack(model: PlaceContentsViewModel, onDone: () -> Unit) = model.back(onDone)

private fun onScanFromInput(model: PlaceContentsViewModel, text: String) = model.onScan(text)

/**
 * Passes true as onScan's second argument, unlike onScanFromInput.
 */
private fun onScanWithFlag(model: PlaceContentsViewModel, text: String) = model.onScan(text, true)

/**
 * Feedback fires before take, so it still plays if take throws.
 */
private fun onTakeAccepted(onFeel: (PickFeel) -> Unit, model: PlaceContentsViewModel, text: String) {
    onFeel(PickFeel.Accepted)
    model.take(text)
}

private fun onAdvanceBox(onFeel: (PickFeel) -> Unit, model: PlaceContentsViewModel, text: String) {
    onFeel(PickFeel.Step)
    model.advanceActiveBox(text)
}

/**
 * List mode is saved before onDone runs.
 */
private fun onRememberListMode(model: PlaceContentsViewModel, onDone: () -> Unit) {
    model.rememberListMode()
    onDone()
}

private fun onAcceptedFeel(onFeel: (PickFeel) -> Unit) = onFeel(PickFeel.Accepted)

private fun onMarkShown(model: PlaceCoachViewModel, key: String) = model.markShown(key)

/**
 * Spreads PlaceCoachKeys.ALL into markShown's vararg, marking every coach key in one call.
 */
private fun onMarkAllShown(model: PlaceCoachViewModel) = model.markShown(*PlaceCoachKeys.ALL.toTypedArray())
