package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

/**
 * The scan journal of a stocktake, for a cell or the whole card.
 */
@Serializable
data class StocktakeJournalDto(
    val items: List<StocktakeJournalItemDto> = emptyList(),
)
