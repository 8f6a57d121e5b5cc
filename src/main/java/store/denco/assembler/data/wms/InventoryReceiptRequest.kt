/*
 * Describes an inventory receipt as a kotlinx.serialization payload: only the SKU and quantity
 * must be given, and every other field defaults to null.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property is encoded under the snake_case key named in its SerialName annotation, not under
 * its Kotlin property name.
 */
@Serializable
data class InventoryReceiptRequest(
    @SerialName("sku_id")
    val skuId: String,
    @SerialName("location_id")
    val locationId: String? = null,
    @SerialName("quantity")
    val quantity: Int,
    @SerialName("owner_company_id")
    val ownerCompanyId: Int? = null,
    @SerialName("handling_unit_id")
    val handlingUnitId: String? = null,
    @SerialName("note")
    val note: String? = null,
    @SerialName("mode")
    val mode: String? = null,
    @SerialName("reason")
    val reason: String? = null,
)
