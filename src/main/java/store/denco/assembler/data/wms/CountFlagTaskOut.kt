/*
 * Serializable task record holding an id and optional location, SKU and creation-time strings.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode to an empty id or to null.
 */
@Serializable
data class CountFlagTaskOut(
    val id: String = "",
    @SerialName("location_id")
    val locationId: String? = null,
    @SerialName("location_code")
    val locationCode: String? = null,
    @SerialName("sku_code")
    val skuCode: String? = null,
    @SerialName("sku_name")
    val skuName: String? = null,
    @SerialName("created_at")
    val createdAt: String? = null,
)
