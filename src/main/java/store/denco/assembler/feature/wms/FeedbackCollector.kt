/*
 * Adapts a plain callback to FlowCollector, so each emitted ScanOutcome is passed straight to the
 * feedback function.
 */
package store.denco.assembler.feature.wms

import kotlinx.coroutines.flow.FlowCollector
import store.denco.assembler.data.scan.ScanOutcome

private class FeedbackCollector(
    private val feedback: (ScanOutcome) -> Unit,
) : FlowCollector<ScanOutcome> {
    override suspend fun emit(value: ScanOutcome) = feedback(value)
}
