/*
 * Wraps a HandlingUnitCreateRequest as a serializable outbox operation, whose serialized name is
 * hu_create.
 */
package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.HandlingUnitCreateRequest

@Serializable
@SerialName("hu_create")
data class HandlingUnitCreateOp(val request: HandlingUnitCreateRequest) : OutboxOp
