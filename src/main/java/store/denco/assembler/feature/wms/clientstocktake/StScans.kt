package store.denco.assembler.feature.wms.clientstocktake

import store.denco.assembler.data.wms.StocktakeJournalItemDto

/** Журнал сканов по SKU. */
data class StScans(
    val skuId: String,
    val name: String?,
    val marked: Boolean,
    val items: List<StocktakeJournalItemDto>? = null,
    val failure: StFailure? = null,
)
