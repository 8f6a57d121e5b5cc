/*
 * Maps a handed-off order's snake_case JSON keys onto Kotlin properties for kotlinx.serialization.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding works when keys are absent; handedOffAt and graceUntil
 * stay unparsed strings.
 */
@Serializable
data class HandedOffOrderDto(
    @SerialName("order_id") val orderId: String = "",
    @SerialName("external_id") val externalId: String = "",
    @SerialName("handed_off_at") val handedOffAt: String? = null,
    @SerialName("grace_until") val graceUntil: String? = null,
)
