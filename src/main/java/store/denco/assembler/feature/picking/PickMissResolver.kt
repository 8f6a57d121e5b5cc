package store.denco.assembler.feature.picking

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Arbitrates a miss on the *loaded* picking list. Two cases are handled differently:
 *
 * • [offlineMiss] yields a verdict → the miss is decided locally and applied at once, without
 *   reloading the list.
 * • Otherwise → *reconcile*: reload the list in the background, re-resolve the scan and hand the
 *   resulting notice to [late].
 *
 * Guarded against re-entry: while the reload runs, a repeated miss is applied as-is.
 */
class PickMissResolver(
    private val loader: PickListLoader,
    private val scope: CoroutineScope,
    private val late: (ScanNotice) -> Unit,
    private val offlineMiss: () -> PickOutcome.Unknown? = { null },
) {
    // True from starting a reload until it finishes, so at most one reload runs at a time.
    private var reloading = false

    /**
     * The notice for a *miss*, returned immediately; null while a reload is started. The notice
     * from re-resolving after the reload is handed to [late] separately.
     */
    fun onMiss(verdict: PickOutcome.Unknown, retry: () -> PickOutcome, apply: (PickOutcome) -> ScanNotice?): ScanNotice? {
        if (reloading) return apply(verdict)
        // Decided locally when the scope can answer without a reload.
        offlineMiss()?.let { return apply(it) }
        // Set before launching, so a miss arriving before the coroutine runs still takes the early
        // return instead of starting a second reload.
        reloading = true
        scope.launch {
            loader.load()
            loader.await()
            // Cleared only after await, so misses during the whole load are applied as-is.
            reloading = false
            apply(retry())?.let(late)
        }
        return null
    }
}
