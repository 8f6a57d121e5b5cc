package store.denco.assembler.feature.picking.place

import store.denco.assembler.data.net.dto.PlaceContentItemDto
import store.denco.assembler.data.net.dto.PlaceNearbyRowDto
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.data.net.dto.PlaceTreeProductDto
import store.denco.assembler.ui.component.placecard.CardLevel
import store.denco.assembler.ui.component.placecard.Crumb

/** Сколько последних крошек показывается. */
private const val CRUMB_DEPTH = 2

/** Остатки на точке, которых нет в дереве: сравнение идёт по бину. */
internal fun stockLinesOf(items: List<PlaceContentItemDto>, tree: PlaceNodeDto?): List<StockLine> {
    if (tree == null) return emptyList()
    // Tree products carry a box id only when their node is a handling unit, so products lying
    // directly on a location get "-" and match stock lines with no handling unit.
    val onTree = tree.flattenProducts().map { (box, product) ->
        binKey(if (box.kind == "handling_unit") box.id else null, product.skuId, product.ownerTenantId)
    }.toSet()
    return items
        .filter { it.qtyOnHand > 0 && binKey(it.handlingUnitId, it.skuId, it.ownerTenantId) !in onTree }
        .map {
            StockLine(
                boxId = it.handlingUnitId,
                boxCode = it.handlingUnitCode,
                name = it.productName,
                token = it.variantToken,
                qty = it.qtyOnHand,
                imageUrl = it.imageUrl,
            )
        }
}

/** Ключ бина: тара + SKU + владелец. Дерево и остатки сравниваются по бину, а не по SKU. */
private fun binKey(box: String?, sku: String?, owner: String?) = "${box ?: "-"}|$sku|$owner"

/** Открытая тара из дерева, если она задана. */
internal fun UiState.openBox(): PlaceNodeDto? {
    val id = openBoxId ?: return null
    return tree?.let { it.findNode(id) }
}

/**
 * Крошки текущего уровня: стойка, ячейка и, при открытой таре, паллета.
 * Показываются только последние [CRUMB_DEPTH].
 */
internal fun UiState.crumbs(): List<Crumb> {
    val t = tree ?: return emptyList()
    val rack = (rackCode ?: treeRackCode)?.let { Crumb(Crumb.Kind.Rack, it) }
    val cell = containerCell?.let { Crumb(Crumb.Kind.Cell, it) }
    return when (t.kind) {
        "location" -> listOfNotNull(rack)
        "handling_unit" -> if (openBox() != null) {
            // The pallet crumb falls back to placeCode when the root has no code.
            listOfNotNull(rack, cell, Crumb(Crumb.Kind.Pallet, t.code ?: placeCode))
        } else {
            listOfNotNull(rack, cell)
        }
        else -> emptyList()
    }.takeLast(CRUMB_DEPTH)
}

/** Уровень карточки по дереву и открытой таре. */
internal fun UiState.cardLevel(): CardLevel {
    // Without a tree, only isContainer decides the level.
    val t = tree ?: return if (isContainer) CardLevel.Box else CardLevel.Cell
    return when {
        // Order matters: an open box beats the root kind, and huType BOX is checked before the
        // route, so a box root with a route stays Box.
        openBox() != null -> CardLevel.Box
        t.kind == "location" -> CardLevel.Cell
        t.kind == "rack" || t.kind == "level" -> CardLevel.Rack
        t.huType == "BOX" -> CardLevel.Box // точка сама оказалась коробкой
        // Отсканированная тара с маршрутом коробок ‑ паллета.
        t.kind == "handling_unit" && boxRoute().isNotEmpty() -> CardLevel.Pallet
        t.huType == "PALLET" -> CardLevel.Pallet
        else -> CardLevel.Box
    }
}

/** Узел текущего уровня: открытая тара, иначе корень дерева. */
internal fun UiState.levelNode(): PlaceNodeDto? = openBox() ?: tree

/** Код уровня: код открытой тары, иначе код точки [placeCode]. */
internal fun UiState.levelCode(): String = openBox()?.code ?: placeCode

/** Строки уровня: продукты узла, для которых есть строка спроса. */
internal fun UiState.levelRows(node: PlaceNodeDto): List<Pair<PlaceTreeProductDto, PlaceRow>> =
    node.products.mapNotNull { p ->
        rowOf("tree:${node.id}:${p.skuId}:${p.ownerTenantId}")?.let { p to it }
    }

/** Остатки, лежащие на этом уровне. */
internal fun UiState.levelStock(): List<StockLine> {
    val node = levelNode() ?: return emptyList()
    return if (node.kind == "handling_unit") stock.filter { it.boxId == node.id }
    else stock.filter { it.boxId == null }
}

/** Тары с остатками на точке, которых нет в дереве, сгруппированные по коду и отсортированные. */
internal fun UiState.idleContainers(): List<Pair<String, List<StockLine>>> {
    val t = tree ?: return emptyList()
    // The root's own id and any box found anywhere in the tree are excluded; only stock in boxes
    // outside the tree remains.
    return stock.filter { it.boxId != null && it.boxId != t.id && t.findNode(it.boxId) == null }
        .groupBy { it.boxCode ?: it.boxId.orEmpty() }
        .toList()
        .sortedBy { it.first }
}

/**
 * Строка для дока: сначала начатая и ещё не закрытая строка; иначе строка под
 * курсором или первая незакрытая строка текущего уровня.
 */
internal fun UiState.dockRow(): PlaceRow? {
    // Начатая, но не закрытая строка ‑ в приоритете, даже из другой тары.
    demand.firstOrNull { pickedOf(it.itemId) > 0 && it.closedQty == null }
        ?.let { return it }
    val route = boxRoute()
    val palletCard = palletCard()
    // Пока на паллете есть незакрытые строки, берётся уровень, а не коробка маршрута.
    val palletOpen = palletCard && palletRows().first.any { (_, row) -> row.closedQty == null }
    val node = if (route.isNotEmpty() && !palletOpen) {
        openBox() ?: effectiveActiveBox(route)
    } else {
        levelNode()
    }
    val rows = (node?.let { levelRows(it) }.orEmpty()).map { it.second }
        .filter { it.closedQty == null }
    // На паллете строки без наличия уходят в конец.
    val sorted = if (palletCard) rows.sortedBy { it.qtyOnHand <= 0 } else rows
    // The cursor row wins only if it is still open on this level; otherwise the first remaining
    // row is used.
    return sorted.firstOrNull { it.itemId == cursorId } ?: sorted.firstOrNull()
}

/** Тары для карты: маршрут коробок, иначе дети корня; при открытой таре ‑ ничего. */
internal fun UiState.levelContainers(): List<PlaceNodeDto> {
    if (openBox() != null) return emptyList()
    val node = tree ?: return emptyList()
    return boxRoute().ifEmpty { node.children }
}

/** Сколько уже лежит в узле и его поддереве: по дереву и по остаткам. */
internal fun UiState.haveIn(node: PlaceNodeDto): Int {
    val subtree = subtreeIds(node)
    return node.flattenProducts().sumOf { it.second.qtyOnHand } +
        stock.filter { it.boxId in subtree }.sumOf { it.qty }
}

/**
 * Recursive walk: depth grows with tree nesting.
 */
private fun subtreeIds(box: PlaceNodeDto): Set<String> = buildSet {
    add(box.id)
    box.children.forEach { addAll(subtreeIds(it)) }
}

/** Сколько ещё взять в узле: все незакрытые продукты поддерева. */
internal fun UiState.takeLeft(node: PlaceNodeDto): Int =
    node.flattenProducts().sumOf { (child, leaf) ->
        val row = rowOf("tree:${child.id}:${leaf.skuId}:${leaf.ownerTenantId}")
        // A product with no demand row still counts its full qtyToTake.
        if (row?.closedQty != null) 0 else leaf.qtyToTake
    }

/** Следующая по маршруту после открытой тара, которая ещё не закрыта полностью. */
internal fun UiState.nextRouteBox(): PlaceNodeDto? {
    val open = openBox() ?: return null
    val route = boxRoute()
    // If the open box is not on the route, indexOfFirst gives -1, so drop(0) searches the whole
    // route from the start.
    return route.drop(route.indexOfFirst { it.id == open.id } + 1)
        .firstOrNull { !it.isFullyClosed(this) }
}

/** Ближайшее место, отличное от текущего, иначе первое из списка. */
internal fun UiState.nearestPlace(): PlaceNearbyRowDto? =
    nearby?.places?.firstOrNull { !it.here } ?: nearby?.places?.firstOrNull()

/** Набранное на этой точке ‑ строки, по которым уже была попытка. */
internal fun UiState.takenHere(): List<TakenLine> =
    demand.filter { it.isAttempted }.map { r ->
        TakenLine(
            itemId = r.itemId,
            name = r.productName,
            size = r.variantToken,
            took = r.closedQty ?: pickedOf(r.itemId),
            need = r.demand?.qtyRequired ?: r.closedQty ?: pickedOf(r.itemId),
            queued = r.queuedOffline,
        )
    }

/** Видимые строки: отработанные скрываются, если их не удерживают в [held]. */
internal fun <T> visibleRows(
    rows: List<Pair<T, PlaceRow>>,
    held: Set<String>,
): List<Pair<T, PlaceRow>> = rows.filterNot { (_, row) -> row.isAttempted && row.itemId !in held }

/** Остаток и число открытых полок для строки дока, по которой уже что-то набрано. */
internal fun UiState.organsOf(row: PlaceRow): RowOrgans? {
    val demand = row.demand ?: return null
    val need = demand.qtyRequired
    val held = pickedOf(row.itemId)
    // The counters appear only on the current dock row, after picking has started and before any
    // attempt is recorded.
    if (row.isAttempted || held <= 0 || row.itemId != dockRow()?.itemId) return null
    // Меньше двух открытых полок ‑ счётчик не показывается.
    return RowOrgans(
        rest = (need - held).takeIf { it > 0 },
        takeAll = provenOpen.size.takeIf { it >= 2 },
    )
}

/** Открытая тара маршрута, уже полностью закрытая: можно идти дальше. */
internal fun UiState.readyBox(): PlaceNodeDto? {
    val open = openBox()
    return if (open != null && boxRoute().isNotEmpty() && open.isFullyClosed(this)) open else null
}

/** Следующая незакрытая тара маршрута после [box], иначе первая незакрытая. */
internal fun UiState.boxAfter(box: PlaceNodeDto): PlaceNodeDto? {
    val route = boxRoute()
    val open = route.filter { !it.isFullyClosed(this) }
    // Search the boxes after [box] first, then wrap to the first unclosed box. Returns null when
    // every route box is closed.
    return route.drop(route.indexOfFirst { it.id == box.id } + 1)
        .firstOrNull { it in open } ?: open.firstOrNull()
}

/** Точка закрыта: загружена, есть строки, и по всем была попытка. */
internal fun UiState.placeClosed(): Boolean =
    loaded && demand.isNotEmpty() && demand.all { it.isAttempted }

/** Прогресс по маршруту коробок. */
internal fun UiState.palletProgress(): PalletProgress? {
    val route = boxRoute()
    if (route.isEmpty()) return null
    return PalletProgress(
        boxesDone = route.count { it.isFullyClosed(this) },
        boxes = route.size,
        took = takenHere().sumOf { it.took },
        need = demand.sumOf { it.demand?.qtyRequired ?: 0 },
    )
}

/** Набранное внутри узла [node]. */
internal fun List<TakenLine>.of(node: PlaceNodeDto): List<TakenLine> =
    filter { it.itemId.startsWith("tree:${node.id}:") }

/** Сколько ещё взять в узле прямо сейчас, с учётом уже набранного. */
internal fun UiState.leftNow(node: PlaceNodeDto): Int = node.flattenProducts().sumOf { (output, it) ->
    val row = rowOf("tree:${output.id}:${it.skuId}:${it.ownerTenantId}")
    when {
        row?.closedQty != null -> 0
        else -> (it.qtyToTake - (row?.let { r -> pickedOf(r.itemId) } ?: 0)).coerceAtLeast(0)
    }
}

/** Доля выполнения точки: закрытое или набранное к требуемому, в пределах 0..1. */
internal fun UiState.placeFraction(): Float {
    val total = demand.sumOf { it.demand?.qtyRequired ?: 0 }
    // With no required quantity the fraction is 0, which also avoids dividing by zero.
    if (total <= 0) return 0f
    // Closed or picked quantity can exceed the requirement, hence the clamp. For example, 12 done
    // of 10 required gives 1.0.
    val done = demand.sumOf { it.closedQty ?: pickedOf(it.itemId) }
    return (done.toFloat() / total).coerceIn(0f, 1f)
}
