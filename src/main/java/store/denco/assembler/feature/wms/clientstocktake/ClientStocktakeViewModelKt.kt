package store.denco.assembler.feature.wms.clientstocktake

import store.denco.assembler.data.wms.StocktakeCellDto
import store.denco.assembler.data.wms.StocktakeLineDto
import store.denco.assembler.data.wms.StocktakeRouteCellDto

/** Строка сводки из DTO сервера. */
internal fun StocktakeLineDto.toLine(extra: Boolean) = StLine(
    skuId = skuId, skuCode = skuCode, name = name, imageUrl = imageUrl,
    barcode = barcode, expected = expected, counted = counted, marked = marked,
    extra = extra,
    withoutCz = withoutCz,
)

/**
 * Проекция ответа по ячейке [c] на список ячеек локально: ячейка с тем же
 * locationId заменяется, иначе добавляется в конец. `state` сводится к
 * `"closed"` или `"open"`.
 */
internal fun List<StocktakeRouteCellDto>.withCell(c: StocktakeCellDto): List<StocktakeRouteCellDto> {
    val mine = firstOrNull { it.locationId == c.locationId }
    // Any state other than "closed", including null, becomes "open".
    val closed = if (c.state == "closed") "closed" else "open"
    val projected = StocktakeRouteCellDto(
        c.locationId, c.locationCode, c.reason, closed,
        c.openedBy, c.openedByName, c.openedAt, c.unitsExpected, c.unitsCounted,
    )
    // Every cell with this locationId is replaced. The found cell only decides between replacing
    // and appending.
    return mine?.let { map { s -> if (s.locationId == projected.locationId) projected else s } }
        ?: (this + projected)
}

/**
 * Помечает ячейку [locationId] закрытой с посчитанными [units] единицами.
 */
internal fun StRouteState.markClosed(locationId: String, units: Int) =
    copy(cells = cells?.map {
        // If cells is null it stays null. An unknown locationId leaves the list unchanged.
        if (it.locationId == locationId) {
            it.copy(state = "closed", unitsCounted = units)
        } else {
            it
        }
    })
