package store.denco.assembler.feature.picking.place

import android.content.Context

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceContentItemDto
import store.denco.assembler.data.net.dto.PlaceDemandDto
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.data.net.dto.PlaceTreeProductDto
import store.denco.assembler.data.wms.WmsResult

/** Префикс id строки, построенной из дерева узла (id = tree:<nodeId>:<skuId>:<owner>). */
const val TREE_ITEM_PREFIX = "tree:"

fun PlaceContentItemDto.toRow(context: Context): PlaceRow =
    PlaceRow(
        itemId = inventoryItemId,
        skuId = skuId,
        skuCode = skuCode,
        productName = productName,
        // Пустой владелец — собственный остаток.
        ownerName = ownerName.ifBlank { context.getString(R.string.stocktake_own_owner) },
        ownerTenantId = ownerTenantId,
        barcode = barcode,
        qtyOnHand = qtyOnHand,
        demand = demand,
        baseArticle = baseArticle,
        variantToken = variantToken,
        barcodes = barcodes,
        hasBarcode = hasBarcode,
        imageUrl = imageUrl,
    )

/**
 * Строка из дерева товаров узла. Потребность ([PlaceRow.demand]) собирается из самого раннего
 * по `orderedAt` заказа; число заказов товара идёт в потребность вместе с количеством к взятию.
 */
fun PlaceTreeProductDto.toPlaceRow(nodeId: String, boxId: String? = null): PlaceRow {
    // With no orders, the demand gets empty line, order and number ids and an order count of 0.
    val earliest = orders.minByOrNull { it.orderedAt } ?: orders.firstOrNull()
    return PlaceRow(
        // Ключ включает узел, владельца и товар: у каждой части свои отметки.
        itemId = "$TREE_ITEM_PREFIX$nodeId:$skuId:$ownerTenantId",
        skuId = skuId,
        skuCode = skuCode,
        productName = productName,
        ownerName = "",
        ownerTenantId = ownerTenantId,
        barcode = barcodes.firstOrNull(),
        qtyOnHand = qtyOnHand,
        boxId = boxId,
        demand = PlaceDemandDto(
            earliest?.lineId ?: "",
            earliest?.orderId ?: "",
            earliest?.orderNumber ?: "",
            qtyToTake,
            orders.size,
        ),
        baseArticle = null,
        variantToken = variantToken,
        barcodes = barcodes,
        hasBarcode = hasBarcode,
        imageUrl = imageUrl,
    )
}

/** Все товары узла и его потомков вместе с узлом, в котором они лежат. */
fun PlaceNodeDto.flattenProducts(): List<Pair<PlaceNodeDto, PlaceTreeProductDto>> =
    products.map { this to it } + children.flatMap { it.flattenProducts() }

/**
 * Depth-first search: the node itself is checked first, then children in order, and the first
 * match wins.
 */
fun PlaceNodeDto.findNode(id: String): PlaceNodeDto? =
    if (this.id == id) this else children.firstNotNullOfOrNull { it.findNode(id) }

/** Вложенный короб по отсканированному коду. */
fun PlaceNodeDto.findBoxByBarcode(scanned: String): PlaceNodeDto? {
    // Скан может прийти с префиксом HU:, код короба в узле сравнивается без него.
    val bare = scanned.removePrefix("HU:").removePrefix("HU:".lowercase())
    // Only handling_unit nodes match, compared ignoring case. Children are searched with the raw
    // scan, which is stripped again at each level.
    if (kind == "handling_unit" && code != null && code.equals(bare, ignoreCase = true)) return this
    return children.firstNotNullOfOrNull { it.findBoxByBarcode(scanned) }
}

fun UiState.closeRow(itemId: String, qty: Int, byOther: Boolean, at: String? = null): UiState =
    copy(
        demand = demand.map {
            // closedAt is always overwritten, with null when no time is given. closeRow also drops
            // the row's scan mark.
            if (it.itemId == itemId) it.copy(closedQty = qty, closedByOther = byOther, closedAt = at) else it
        },
        picked = picked - itemId,
    )

/** Строка ушла в очередь: отмечается выполненной с флагом queued, отметка скана снимается. */
fun UiState.markQueued(itemId: String, qty: Int): UiState =
    copy(
        demand = demand.map { if (it.itemId == itemId) it.copy(closedQty = qty, queuedOffline = true) else it },
        picked = picked - itemId,
    )

/**
 * Ключ остановки: товар, владелец и место (локация и/или короб). null, если нет skuId/владельца
 * или не задано ни локации, ни короба.
 */
fun stopKeyOf(row: PlaceRow, locationId: String?, handlingUnitId: String?): StopKey? {
    if (row.skuId.isBlank() || row.ownerTenantId.isBlank() || (locationId == null && handlingUnitId == null)) return null
    return StopKey(row.skuId, row.ownerTenantId, locationId, handlingUnitId)
}

/** Короб-корень дерева, если размещение идёт «отсюда» и корень — короб. */
fun rootBoxId(state: UiState): String? =
    state.tree?.takeIf { state.fromHere && it.huType == "BOX" }?.id?.takeIf { it.isNotBlank() }

/**
 * Запрос размещения по [locationId]. Код берётся из [bareCodeOverride] или из состояния;
 * для контейнера к коду добавляется префикс HU:, если его ещё нет.
 */
fun placeCall(
    state: UiState,
    locationId: String?,
    handlingUnitId: String?,
    scanned: Boolean,
    bareCodeOverride: String? = null,
    isContainerOverride: Boolean? = null,
): PlaceCall? {
    if (locationId == null) return null
    // A blank code yields no call, just as a missing location does.
    val code = (bareCodeOverride ?: state.placeCode).ifBlank { null } ?: return null
    val isBox = isContainerOverride ?: state.isContainer
    // The check ignores case, so box "A1" becomes "HU:A1" while "hu:A1" is sent unchanged.
    val skuCode = if (isBox && !code.startsWith("HU:", ignoreCase = true)) "HU:$code" else code
    // The last argument marks the call as "scan" or "manual".
    return PlaceCall(skuCode, locationId, handlingUnitId, if (scanned) "scan" else "manual")
}

/** Текст отказа сервера: его сообщение, иначе общий текст. */
fun serverText(result: WmsResult, context: Context): String = when (result) {
    is WmsResult.Denied -> result.message
    is WmsResult.Error -> result.message
    is WmsResult.ServerError -> result.message
    else -> context.getString(R.string.pick_place_server_rejected)
}
