package store.denco.assembler.feature.wms.clientstocktake

import store.denco.assembler.data.wms.StocktakeCardDto

/**
 * Рабочий список ревизий. `items == null` — список ещё не получен.
 */
data class StListState(
    val items: List<StocktakeCardDto>? = null,
    val loading: Boolean = true,
    val failure: StFailure? = null,
    val showDone: Boolean = false,
) {
    /** Запрошенные и в работе; те, что в работе, идут первыми. */
    val active: List<StocktakeCardDto>
        get() = (items ?: emptyList())
            .filter { it.status == "requested" || it.status == "in_progress" }
            .sortedBy { if (it.status == "in_progress") 0 else 1 }

    /** На проверке и проведённые. */
    val finished: List<StocktakeCardDto>
        get() = (items ?: emptyList())
            .filter { it.status == "review" || it.status == "done" }
}
