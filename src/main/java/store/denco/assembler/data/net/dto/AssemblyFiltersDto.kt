/*
 * Serializable holder for four filter option lists; any list missing from decoded input falls back
 * to an empty list.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class AssemblyFiltersDto(
    val clients: List<FilterClientDto> = emptyList(),
    val racks: List<FilterRackDto> = emptyList(),
    val aisles: List<FilterAisleDto> = emptyList(),
    val marketplaces: List<FilterMarketplaceDto> = emptyList()
)
