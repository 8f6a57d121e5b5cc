/*
 * Dispatches box-screen events collected from a flow to callbacks. Signals pass their scan outcome
 * to feedback, and supply-open events pass the supply id to onOpenSupply.
 */
package store.denco.assembler.feature.wms.boxes

import kotlinx.coroutines.flow.FlowCollector

import store.denco.assembler.data.scan.ScanOutcome

/**
 * Обработка событий [BoxEvent] экрана работы с коробами.
 */
internal class BoxEventCollector(
    private val feedback: (ScanOutcome) -> Unit,
    private val onOpenSupply: (String) -> Unit,
) : FlowCollector<BoxEvent> {

    /**
     * Callbacks run inline in the collecting coroutine, so a slow callback delays handling of the
     * next event.
     */
    override suspend fun emit(event: BoxEvent) {
        when (event) {
            is BoxEvent.Signal -> feedback(event.outcome)
            is BoxEvent.OpenSupply -> onOpenSupply(event.supplyId)
        }
    }

}
