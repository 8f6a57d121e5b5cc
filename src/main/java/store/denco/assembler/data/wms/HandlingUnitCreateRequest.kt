/*
 * Carries the data for creating a handling unit in a warehouse, serialized under snake_case keys.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Owner company and description are optional and default to null.
 */
@Serializable
data class HandlingUnitCreateRequest(
    @SerialName("warehouse_id")
    val warehouseId: String,
    @SerialName("hu_type")
    val huType: String,
    @SerialName("owner_company_id")
    val ownerCompanyId: Int? = null,
    val description: String? = null,
)
