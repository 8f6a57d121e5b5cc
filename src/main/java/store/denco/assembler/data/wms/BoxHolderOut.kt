/*
 * Serializable record tying a handling unit to an optional location, receipt and binding details;
 * SerialName maps snake_case keys onto camelCase properties.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the unit id and code are required; every other field defaults to null when missing from
 * input.
 */
@Serializable
data class BoxHolderOut(
    @SerialName("handling_unit_id") val handlingUnitId: String,
    @SerialName("handling_unit_code") val handlingUnitCode: String,
    val location: String? = null,
    @SerialName("receipt_id") val receiptId: String? = null,
    @SerialName("receipt_number") val receiptNumber: String? = null,
    @SerialName("bound_at") val boundAt: String? = null,
    @SerialName("bound_by_user_id") val boundByUserId: Int? = null,
)
