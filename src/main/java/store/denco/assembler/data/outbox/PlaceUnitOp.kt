package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.HuPlaceRequest

/** Place one unit. */
@Serializable
@SerialName("place_unit")
data class PlaceUnitOp(
    val huId: String,
    val request: HuPlaceRequest,
) : OutboxOp
