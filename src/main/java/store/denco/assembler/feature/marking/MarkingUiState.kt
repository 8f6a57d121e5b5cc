package store.denco.assembler.feature.marking

import store.denco.assembler.data.marking.Refusal
import store.denco.assembler.data.net.dto.MarkingMpDto
import store.denco.assembler.data.net.dto.MarkingOrderDto

/**
 * The session.
 */
data class MarkingUiState(
    val busy: MarkingBusy? = null,
    val order: MarkingOrderDto? = null,
    val required: Int = 0,
    val attached: Int = 0,
    val refusal: Refusal? = null,
    val outcome: MarkingOutcome? = null,
    /** What the next detach would undo. */
    val last: MarkingLastBinding? = null,
    val dropped: Int = 0,
    /** Bumped on every verdict, so two verdicts in a row are two events. */
    val verdictNonce: Int = 0,
    val verdictAccepted: Boolean = true,
    val mp: MarkingMpDto? = null,
    val full: Boolean = false,
) {
    /**
     * Never negative: required 3 with attached 5 gives 0, not -2.
     */
    val left: Int get() = (required - attached).coerceAtLeast(0)

    /**
     * Needs a binding to undo, a session with no outcome yet, and no operation in flight.
     */
    val canDetach: Boolean get() = last != null && outcome == null && busy == null
}
