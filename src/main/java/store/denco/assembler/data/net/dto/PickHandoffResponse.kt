package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Pick handoff response: orders listed in `handed_off` and orders listed in
 * `deferred`. Either list is empty when missing from the payload.
 */
@Serializable
data class PickHandoffResponse(
    @SerialName("handed_off") val handedOff: List<HandedOffOrderDto> = emptyList(),
    val deferred: List<DeferredOrderDto> = emptyList(),
)
