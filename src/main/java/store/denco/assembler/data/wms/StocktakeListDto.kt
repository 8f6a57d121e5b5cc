/*
 * Wraps a list of stocktake cards; a missing items key decodes to an empty list.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class StocktakeListDto(
    val items: List<StocktakeCardDto> = emptyList(),
)
