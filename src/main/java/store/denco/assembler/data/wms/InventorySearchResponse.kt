/*
 * Holds one inventory search response, with defaults filling any keys absent from the decoded
 * input.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only clientCatalogError is renamed to a snake_case key; items and total keep their property
 * names.
 */
@Serializable
data class InventorySearchResponse(
    val items: List<InventorySearchResult> = emptyList(),
    val total: Int = 0,
    @SerialName("client_catalog_error")
    val clientCatalogError: String? = null,
)
