package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.wms.BoxBindRequest
import store.denco.assembler.data.wms.BoxHolderOut

/** A pending question on the receive screen. */
sealed interface Question {
    /** The scan is not part of the receipt. */
    data object NotInReceipt : Question
    /** Count confirmation for one read qty. */
    data class ConfirmQty(val qty: Int) : Question
    /** The box is already bound to another place. */
    data class BoxBoundElsewhere(
        val request: BoxBindRequest,
        val where: String,
        val message: String,
        val holder: BoxHolderOut?,
    ) : Question
}
