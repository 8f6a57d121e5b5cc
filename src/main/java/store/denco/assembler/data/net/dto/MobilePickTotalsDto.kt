/*
 * Serializable pick counts, each defaulting to zero when the field is missing from the payload.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class MobilePickTotalsDto(
    val groups: Int = 0,
    val rows: Int = 0,
    val units: Int = 0,
    val orders: Int = 0,
)
