/*
 * Wraps a FoundHereRequest as a serializable outbox operation, recorded under the serial name
 * found_here.
 */
package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.FoundHereRequest

@Serializable
@SerialName("found_here")
data class FoundHereOp(val request: FoundHereRequest) : OutboxOp
