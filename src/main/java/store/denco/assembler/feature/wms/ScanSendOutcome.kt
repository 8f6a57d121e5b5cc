package store.denco.assembler.feature.wms

import store.denco.assembler.data.scan.ScanOutcome

/**
 * Result of sending a scan row to the server.
 */
data class ScanSendOutcome(
    val row: WmsContainerContentViewModel.ScanRow,
    val feedback: ScanOutcome,
    /** Container outcome produced by the send, if any. */
    val outcome: ContainerOutcome? = null,
    /** Error message when the send failed. */
    val error: String? = null,
    /** True when the pending popup should be closed. */
    val clearPending: Boolean = false,
    /** True when the unit should be re-fetched. */
    val refreshUnit: Boolean = false,
)
