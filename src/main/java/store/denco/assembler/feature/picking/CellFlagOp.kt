package store.denco.assembler.feature.picking

import java.util.UUID

/**
 * A queued "recount this cell" signal for the SKU [skuId] at [locationId] ([code] is shown);
 * [clientOpId] keys it for the server and the outbox, so a resend is not counted twice.
 */
data class CellFlagOp(
    val locationId: String,
    val code: String,
    val skuId: String?,
    val clientOpId: String = UUID.randomUUID().toString(),
)
