/*
 * Two event kinds reach the host: a supply id to open, and a scan outcome to signal.
 */
package store.denco.assembler.feature.wms.boxes

import store.denco.assembler.data.scan.ScanOutcome

/** One-shot events the host collects. */
sealed interface BoxEvent {
    data class OpenSupply(val supplyId: String) : BoxEvent
    data class Signal(val outcome: ScanOutcome) : BoxEvent
}
