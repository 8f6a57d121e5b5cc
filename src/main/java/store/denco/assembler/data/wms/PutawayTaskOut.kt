/*
 * Models a putaway task for JSON serialization with kotlinx.serialization, mapping snake_case keys
 * to camelCase properties through SerialName.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, status, createdAt and updatedAt lack defaults, so decoding fails when any of them is
 * absent; the other fields become null when missing. The timestamps stay plain strings and are not
 * parsed.
 */
@Serializable
data class PutawayTaskOut(
    val id: String,
    @SerialName("receipt_id") val receiptId: String? = null,
    @SerialName("receipt_line_id") val receiptLineId: String? = null,
    @SerialName("sku_id") val skuId: String? = null,
    @SerialName("from_location_id") val fromLocationId: String? = null,
    @SerialName("to_location_id") val toLocationId: String? = null,
    val quantity: Int? = null,
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
    @SerialName("handling_unit_code") val handlingUnitCode: String? = null,
    val status: String,
    @SerialName("assigned_to") val assignedTo: Int? = null,
    @SerialName("completed_at") val completedAt: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
)
