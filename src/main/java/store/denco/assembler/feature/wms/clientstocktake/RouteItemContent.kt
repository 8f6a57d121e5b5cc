/*
 * Adds one RouteRow per route cell to a lazy list; every row gets the same null content type from
 * RouteItemNoContentType.
 */
package store.denco.assembler.feature.wms.clientstocktake

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import store.denco.assembler.data.wms.StocktakeRouteCellDto

/** Строки маршрута: по одной [RouteRow] на ячейку. */
internal fun LazyListScope.routeItems(
    cells: List<StocktakeRouteCellDto>,
    actions: StActions,
) {
    // No key is given, so Compose tracks rows by position.
    items(cells, contentType = RouteItemNoContentType) { RouteRow(it, actions) }
}
