/*
 * Turns a callback into a FlowCollector, handing each emitted ScanOutcome to feedback as it
 * arrives.
 */
package store.denco.assembler.feature.wms.remove

import kotlinx.coroutines.flow.FlowCollector
import store.denco.assembler.data.scan.ScanOutcome

private class FeedbackCollector(private val feedback: (ScanOutcome) -> Unit) : FlowCollector<ScanOutcome> {
    override suspend fun emit(value: ScanOutcome) {
        feedback.invoke(value)
    }
}
