/*
 * Adapts a callback into a flow collector that passes each emitted scan outcome straight to that
 * callback.
 */
package store.denco.assembler.feature.wms

import kotlinx.coroutines.flow.FlowCollector

import store.denco.assembler.data.scan.ScanOutcome

private class FeedbackCollector(private val feedback: (ScanOutcome) -> Unit) :
    FlowCollector<ScanOutcome> {
    override suspend fun emit(value: ScanOutcome) = feedback(value)
}
