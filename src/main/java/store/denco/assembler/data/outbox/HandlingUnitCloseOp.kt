/*
 * Outbox operation carrying only a handling unit id, serialized as hu_close.
 */
package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("hu_close")
data class HandlingUnitCloseOp(val unitId: String) : OutboxOp
