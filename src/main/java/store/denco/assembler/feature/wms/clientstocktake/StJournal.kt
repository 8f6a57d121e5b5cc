package store.denco.assembler.feature.wms.clientstocktake

import store.denco.assembler.data.wms.StocktakeJournalItemDto

/**
 * Журнал ревизии. `items == null` — журнал не получен, причина в [failure].
 */
data class StJournal(
    val all: Boolean,
    val items: List<StocktakeJournalItemDto>? = null,
    val failure: StFailure? = null,
)
