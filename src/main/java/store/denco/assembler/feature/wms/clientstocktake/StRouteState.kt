package store.denco.assembler.feature.wms.clientstocktake

import store.denco.assembler.data.wms.StocktakeCardDto
import store.denco.assembler.data.wms.StocktakeRouteCellDto

/**
 * Состояние маршрута пересчёта. Пока ячейки не загружены (cells == null),
 * счётчики берутся из карточки.
 */
data class StRouteState(
    val card: StocktakeCardDto,
    val cells: List<StocktakeRouteCellDto>? = null,
    val unitsCounted: Int = 0,
    val loading: Boolean = true,
    val failure: StFailure? = null,
    val cancelled: Boolean = false,
    val undoCode: String? = null,
    val doneExpanded: Boolean = false,
    val meId: Int? = null,
    val moreExpanded: Boolean = false,
) {
    val closed: Int get() = cells?.count { it.state == "closed" } ?: card.cellsClosed
    /**
     * A loaded empty list gives 0 here rather than falling back to the card's count.
     */
    val total: Int get() = cells?.size ?: card.cellsTotal

    /** Ячейка открыта другим пользователем. */
    fun isBusy(c: StocktakeRouteCellDto): Boolean =
        c.state == "open" && c.openedBy != null && meId != null && c.openedBy != meId

    /** Следующая ячейка: первая в состоянии "todo", иначе первая открытая не чужая. */
    val next: StocktakeRouteCellDto?
        get() = cells?.let { cs ->
            cs.firstOrNull { it.state == "todo" }
                ?: cs.firstOrNull { it.state == "open" && !isBusy(it) }
        }

}
