/*
 * Holds one handling unit record as decoded from snake_case JSON by kotlinx.serialization, with
 * flat fields for location, parent nesting, size, counts and timestamps.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the first eight properties have no default, so a payload missing any of them fails to
 * decode with a serialization exception. Every other key may be absent: nullable fields then
 * become null, counts and depth become 0, and the overdue and awaiting-putaway flags become false.
 * Dates such as unpack_due_at and created_at stay raw strings, so any parsing or comparison
 * happens wherever the object is used.
 */
@Serializable
data class HandlingUnitOut(
    val id: String,
    @SerialName("warehouse_id") val warehouseId: String,
    val code: String,
    val barcode: String,
    @SerialName("hu_type") val huType: String,
    val lifecycle: String,
    val quality: String,
    @SerialName("content_state") val contentState: String,
    @SerialName("owner_tenant_id") val ownerTenantId: String? = null,
    @SerialName("location_id") val locationId: String? = null,
    @SerialName("parent_id") val parentId: String? = null,
    val depth: Int = 0,
    @SerialName("receipt_id") val receiptId: String? = null,
    val description: String? = null,
    val comment: String? = null,
    @SerialName("declared_places") val declaredPlaces: Int? = null,
    @SerialName("received_places") val receivedPlaces: Int? = null,
    @SerialName("weight_kg") val weightKg: Double? = null,
    @SerialName("width_mm") val widthMm: Int? = null,
    @SerialName("depth_mm") val depthMm: Int? = null,
    @SerialName("height_mm") val heightMm: Int? = null,
    @SerialName("unpack_due_at") val unpackDueAt: String? = null,
    @SerialName("is_overdue") val isOverdue: Boolean = false,
    @SerialName("sku_count") val skuCount: Int = 0,
    @SerialName("qty_total") val qtyTotal: Int = 0,
    @SerialName("children_count") val childrenCount: Int = 0,
    @SerialName("location_code") val locationCode: String? = null,
    @SerialName("owner_name") val ownerName: String? = null,
    @SerialName("operation_id") val operationId: String? = null,
    val summary: String? = null,
    @SerialName("awaiting_putaway") val awaitingPutaway: Boolean = false,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
)
