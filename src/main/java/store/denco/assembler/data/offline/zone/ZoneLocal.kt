/*
 * Answers zone queries from an in-memory ZoneSession without network calls. The constructor
 * indexes places by id, builds a tree of pallets and their boxes, and groups pick-list rows by
 * SKU. A scan is matched first as a place, then as a handling unit, then as a SKU barcode. Content
 * requests build a node tree whose products are matched to open order lines. Each contents call
 * starts a fresh pool of open lines that are not in taken. The tree walk uses up this pool in a
 * fixed order, so a line assigned to one product is removed before later nodes are built.
 */
package store.denco.assembler.data.offline.zone

import kotlin.math.min

import store.denco.assembler.data.net.dto.MobilePickLineDto
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.data.net.dto.PlaceContentItemDto
import store.denco.assembler.data.net.dto.PlaceContentsDto
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.data.net.dto.PlaceSummaryDto
import store.denco.assembler.data.net.dto.PlaceTreeOrderDto
import store.denco.assembler.data.net.dto.PlaceTreeProductDto
import store.denco.assembler.data.net.dto.ScanDemandDto
import store.denco.assembler.data.net.dto.ScanLookupDto
import store.denco.assembler.data.net.dto.ScanOwnerDto
import store.denco.assembler.data.net.dto.ZoneBoxDto
import store.denco.assembler.data.net.dto.ZoneItemDto
import store.denco.assembler.data.net.dto.ZonePalletDto
import store.denco.assembler.data.net.dto.ZonePlaceDto
import store.denco.assembler.data.scan.normalizeScan
import store.denco.assembler.data.wms.HandlingUnitOut
import store.denco.assembler.data.wms.LocationOut

/**
 * Локальный «движок зоны».
 *
 * Чистая in-memory функция [ZoneSession] → ответы зоны. Отвечает на поиск
 * кода ячейки/паллеты/короба и строит дерево контента ячейки
 * с маппингом товар→заказ.
 */
internal class ZoneLocal(
    private val session: ZoneSession,
    private val taken: Set<String>,
) {
    /**
     * Snapshot places; their list order decides which place wins when several share a scanned
     * code.
     */
    private val places: List<ZonePlaceDto> = session.snapshot.places
    /**
     * Lookup by locationId; if two places share an id, the later one wins.
     */
    private val placeById: Map<String, ZonePlaceDto> = places.associateBy { it.locationId }

    /**
     * Node of the handling-unit tree: a pallet has parent null and collects its boxes in children,
     * while a box keeps its pallet as parent, or null when it lies loose in the place.
     */
    private class Hu(
        val id: String,
        val code: String,
        val barcode: String?,
        val pallet: Boolean,
        val place: ZonePlaceDto,
        val parent: Hu?,
        val items: List<ZoneItemDto>,
        val children: MutableList<Hu> = mutableListOf(),
    )

    /**
     * Filled once in init; iteration follows insertion order, so a scan search meets each pallet
     * before its boxes and earlier places before later ones.
     */
    private val hus: MutableMap<String, Hu> = mutableMapOf()

    /** skuId → строки листа. Строки без SKU пропускаем. */
    private val rowsBySku: Map<String, List<MobilePickRowDto>> =
        session.list.rows.filter { !it.skuId.isNullOrBlank() }.groupBy { it.skuId ?: "" }

    init {
        // Each pallet is registered before its boxes so that a box can point at it, and loose
        // boxes of a place come after all its pallets. A repeated huId replaces the earlier map
        // entry, while the earlier Hu stays in its parent's children.
        for (place in places) {
            for (p in place.pallets) {
                val pallet = Hu(p.huId, p.code.orEmpty(), p.barcode, true, place, null, p.items)
                hus[p.huId] = pallet
                for (b in p.boxes) addBox(b, place, pallet)
            }
            for (b in place.boxes) addBox(b, place, null)
        }
    }

    /**
     * Creates a box node and indexes it; when the box sits on a pallet, it is attached to that
     * pallet's children so huNode can recurse into it.
     */
    private fun addBox(b: ZoneBoxDto, place: ZonePlaceDto, parent: Hu?) {
        val hu = Hu(b.huId, b.code.orEmpty(), b.barcode, false, place, parent, b.items)
        hus[b.huId] = hu
        parent?.children?.add(hu)
    }

    // ---------- Нормализация кода ----------

    private fun key(raw: String): String =
        raw.normalizeScan().removePrefix("HU:").removePrefix("DENCO:")
            .removePrefix("HU:".lowercase()).removePrefix("DENCO:".lowercase())
            .trim().uppercase()

    /**
     * Compares a HU code or barcode with a key k that is already normalized. key applies
     * normalizeScan, strips one leading HU: and then one DENCO: prefix in upper- or lower-case
     * form, then trims and uppercases, so HU:DENCO:abc and abc both give ABC.
     */
    private fun matches(hu: Hu, k: String): Boolean =
        key(hu.code) == k || hu.barcode?.let { key(it) } == k

    /**
     * A place matches on code or barcode; a null field never matches because k is never null.
     */
    private fun matches(place: ZonePlaceDto, k: String): Boolean =
        place.code?.let { key(it) } == k || place.barcode?.let { key(it) } == k

    /**
     * Linear search over all handling units; the first match in insertion order wins.
     */
    private fun huByScan(raw: String): Hu? {
        val k = key(raw)
        return hus.values.firstOrNull { matches(it, k) }
    }

    private fun placeByScan(raw: String): ZonePlaceDto? {
        val k = key(raw)
        return places.firstOrNull { matches(it, k) }
    }

    // ---------- Ответы на поиск ----------

    fun locationByBarcode(raw: String): LocationOut? =
        placeByScan(raw)?.let { LocationOut(id = it.locationId, code = it.code, barcode = it.barcode) }

    /**
     * Builds the answer from snapshot data only: the type follows the pallet flag and the barcode
     * falls back to the code. Lifecycle, quality and content state are fixed values.
     */
    fun handlingUnitByCode(raw: String): HandlingUnitOut? =
        huByScan(raw)?.let {
            HandlingUnitOut(
                id = it.id, warehouseId = "", code = it.code, barcode = it.barcode ?: it.code,
                huType = if (it.pallet) "PALLET" else "BOX", lifecycle = "PLACED",
                quality = "OK", contentState = "FULL",
                locationId = it.place.locationId, parentId = it.parent?.id,
                locationCode = it.place.code,
            )
        }

    /**
     * A handling-unit id takes priority over a location id. An unknown id returns null without
     * trying the other argument, and two nulls also give null.
     */
    fun placeContents(locationId: String?, handlingUnitId: String?): PlaceContentsDto? {
        if (handlingUnitId != null) {
            val hu = hus[handlingUnitId] ?: return null
            return contents(hu.place, hu)
        }
        if (locationId != null) {
            val place = placeById[locationId] ?: return null
            return contents(place, null)
        }
        return null
    }

    /**
     * Resolves a scan in fixed order: place code, then handling-unit code, then SKU barcode. A
     * value that is both a place code and a product barcode is therefore reported as a location.
     */
    fun scanLookup(raw: String): ScanLookupDto? {
        placeByScan(raw)?.let { place ->
            return ScanLookupDto(
                barcode = raw, found = true, kind = "location",
                nodeCode = place.code,
                place = contents(place, null),
            )
        }
        huByScan(raw)?.let { hu ->
            return ScanLookupDto(
                barcode = raw, found = true, kind = "handling_unit",
                nodeCode = hu.code,
                place = contents(hu.place, hu),
            )
        }
        // The SKU step compares the normalizeScan result case-insensitively with barcodes, without
        // the HU:/DENCO: stripping that key applies.
        val bc = raw.normalizeScan()
        // A SKU from the pick list wins. Otherwise the first stock item in any place with that
        // barcode supplies the skuId, and with no match the lookup returns null.
        val matchSku = rowsBySku.entries
            .firstOrNull { (_, rows) -> rows.any { r -> allBarcodes(r).any { b -> b.equals(bc, true) } } }?.key
            ?: places.asSequence().flatMap { allItems(it) }.firstOrNull { it.barcode.equals(bc, true) }?.skuId
            ?: return null
        // Rows may be empty when the SKU was found only in stock; demand is then empty, totals are
        // zero and product fields are null.
        val rows = rowsBySku[matchSku].orEmpty()
        val first = rows.firstOrNull()
        // One demand per owner, with null owners grouped under an empty id. Only open, untaken
        // lines count, owners with none are dropped, and the first line supplies the ids shown.
        // Lines needing 2 and 3 give qtyRequired 5 and demandLines 2.
        val demands = rows.groupBy { it.ownerTenantId ?: "" }.mapNotNull { (owner, ownerRows) ->
            val lines = ownerRows.flatMap { openLines(it) }
            if (lines.isEmpty()) null else ScanDemandDto(
                lineId = lines.first().lineId, orderId = lines.first().orderId,
                orderNumber = label(lines.first()), qtyRequired = lines.sumOf { it.zoneNeed() },
                demandLines = lines.size, ownerTenantId = owner,
            )
        }
        return ScanLookupDto(
            barcode = raw, found = true, kind = "sku",
            skuId = matchSku, skuCode = first?.skuCode,
            productName = first?.skuName, variantToken = first?.variantToken,
            imageUrl = first?.imageUrl,
            barcodes = first?.let { allBarcodes(it) }.orEmpty(),
            demand = demands, qtyRequired = demands.sumOf { it.qtyRequired },
            demandOrders = demands.sumOf { it.demandLines },
            owners = rows.mapNotNull {
                // Rows without an owner are left out, and repeated owner entries are merged by
                // distinct.
                it.ownerTenantId?.let { o -> ScanOwnerDto(o, it.ownerName.orEmpty()) }
            }.distinct(),
        )
    }

    /**
     * Every item in a place: loose items, items in loose boxes, pallet items and items in boxes on
     * pallets.
     */
    private fun allItems(place: ZonePlaceDto): List<ZoneItemDto> =
        place.items + place.boxes.flatMap { it.items } + place.pallets.flatMap { pa -> pa.items + pa.boxes.flatMap { it.items } }

    /**
     * Appends the primary barcode to the list and drops duplicates.
     */
    private fun allBarcodes(row: MobilePickRowDto): List<String> =
        (row.barcodes + listOfNotNull(row.barcodePrimary)).distinct()

    // ---------- дерево контента + маппинг заказов ----------

    private fun openLines(row: MobilePickRowDto): List<MobilePickLineDto> =
        row.lines.filter { it.zoneOpen() && it.lineId !in taken }

    /**
     * Order label: a non-blank external id, else a non-blank marketplace id, else the internal
     * order id.
     */
    private fun label(line: MobilePickLineDto): String =
        line.orderExternalId?.takeIf { it.isNotBlank() }
            ?: line.marketplaceOrderId?.takeIf { it.isNotBlank() }
            ?: line.orderId

    /**
     * Open lines still free for allocation, each paired with its row and keyed by SKU id and owner
     * id.
     */
    private class Pool(val free: MutableMap<Pair<String, String>, MutableList<Pair<MobilePickRowDto, MobilePickLineDto>>>)

    /**
     * Gathers every open line not in taken from rows that have a SKU and groups them by SKU and
     * owner, with a null owner as an empty string. The lists are mutable because products removes
     * assigned pairs.
     */
    private fun pool(): Pool {
        val pairs = rowsBySku.values.flatten().flatMap { row ->
            openLines(row).map { row to it }
        }
        val free = pairs.groupBy { (row, _) -> row.skuId.orEmpty() to (row.ownerTenantId ?: "") }
            .mapValues { (_, l) -> l.toMutableList() }
        return Pool(free.toMutableMap())
    }

    /**
     * Owner of a stock item: its own owner, else the owner of the first pick row for that SKU,
     * else empty, so it lines up with the pool keys.
     */
    private fun owner(item: ZoneItemDto): String =
        item.ownerTenantId ?: rowsBySku[item.skuId]?.firstOrNull()?.ownerTenantId ?: ""

    /**
     * The tree is built first and uses up a fresh pool, so line allocation does not carry over
     * between calls.
     */
    private fun contents(place: ZonePlaceDto, root: Hu?): PlaceContentsDto {
        val pool = pool()
        val tree = if (root != null) huNode(root, pool) else locationNode(place, pool)
        // Counts BOX nodes below the tree root; the root itself is not counted.
        val boxCount = countBoxes(tree)
        // For a handling unit, the flat list covers the unit and its direct children. For a
        // location, it covers every unit registered there, plus the loose place items.
        val hus = if (root != null) listOf(root) + root.children
        else this.hus.values.filter { it.place.locationId == place.locationId }
        val items = hus.flatMap { h -> h.items.map { stockItem(it, place, h) } } +
            if (root == null) place.items.map { stockItem(it, place, null) } else emptyList()
        return PlaceContentsDto(
            locationId = place.locationId, locationCode = place.code, handlingUnitCode = root?.code, handlingUnitId = root?.id,
            totalLines = items.size,
            items = items,
            summary = PlaceSummaryDto(tree.orders, tree.qtyToTake, boxCount, 1),
            tree = tree,
        )
    }

    private fun stockItem(item: ZoneItemDto, place: ZonePlaceDto, hu: Hu?): PlaceContentItemDto {
        // Missing code, name, variant and image are filled from the first pick row of the same
        // SKU.
        val skuRow = rowsBySku[item.skuId]?.firstOrNull()
        // inventoryItemId joins the unit id, or the location id for a loose item, with the SKU id;
        // for example H1 and S9 give H1:S9.
        return PlaceContentItemDto(
            inventoryItemId = "${hu?.id ?: place.locationId}:${item.skuId}",
            skuId = item.skuId,
            skuCode = item.skuCode ?: skuRow?.skuCode ?: "",
            productName = item.productName ?: skuRow?.skuName ?: "",
            barcode = item.barcode,
            variantToken = item.variantToken ?: skuRow?.variantToken,
            barcodes = listOfNotNull(item.barcode),
            hasBarcode = item.barcode != null,
            imageUrl = item.imageUrl ?: skuRow?.imageUrl,
            qtyOnHand = item.qty,
            ownerTenantId = owner(item),
            locationCode = place.code ?: "",
            handlingUnitId = hu?.id,
            handlingUnitCode = hu?.code,
            handlingUnitType = hu?.let { if (it.pallet) "PALLET" else "BOX" },
            handlingUnitParentId = hu?.parent?.id,
            handlingUnitParentCode = hu?.parent?.code,
        )
    }

    /**
     * Recursive count of BOX nodes among all descendants.
     */
    private fun countBoxes(node: PlaceNodeDto): Int =
        node.children.sumOf { (if (it.huType == "BOX") 1 else 0) + countBoxes(it) }

    /**
     * Pallets, then loose boxes, then the place's own items are built in that order, each drawing
     * from the same pool.
     */
    private fun locationNode(place: ZonePlaceDto, pool: Pool): PlaceNodeDto {
        val pallets = place.pallets.mapNotNull { hus[it.huId] }
        val boxes = place.boxes.mapNotNull { hus[it.huId] }
        // Паллеты и короба разбирают пул раньше, чем товары самой ячейки.
        val children = pallets.map { huNode(it, pool) } + boxes.map { huNode(it, pool) }
        val own = products(place.items, place.locationId, null, pool)
        // orders is the number of assigned order lines: child totals plus the order entries of
        // each own product.
        return PlaceNodeDto(
            kind = "location", id = place.locationId, code = place.code,
            orders = children.sumOf { it.orders } + own.sumOf { it.orders.size },
            qtyToTake = children.sumOf { it.qtyToTake } + own.sumOf { it.qtyToTake },
            children = children, products = own,
        )
    }

    /**
     * Children are built before the unit's own items, so boxes on a pallet draw from the pool
     * before the pallet's loose stock does.
     */
    private fun huNode(hu: Hu, pool: Pool): PlaceNodeDto {
        val children = hu.children.map { huNode(it, pool) }
        val own = products(hu.items, hu.place.locationId, hu.id, pool)
        return PlaceNodeDto(
            kind = "handling_unit", id = hu.id, code = hu.code,
            huType = if (hu.pallet) "PALLET" else "BOX",
            orders = children.sumOf { it.orders } + own.sumOf { it.orders.size },
            qtyToTake = children.sumOf { it.qtyToTake } + own.sumOf { it.qtyToTake },
            children = children, products = own,
        )
    }

    /**
     * Распределяет свободные открытые строки пула по остатку товара: сначала строки,
     * привязанные к этой HU/ячейке, пока набранная потребность меньше остатка.
     * Назначенные строки убираются из пула.
     */
    private fun products(
        items: List<ZoneItemDto>,
        locationId: String,
        huId: String?,
        pool: Pool,
    ): List<PlaceTreeProductDto> =
        items.groupBy { it.skuId to owner(it) }.mapNotNull { (key, stock) ->
            val free = pool.free[key] ?: return@mapNotNull null
            // Items are grouped by SKU and owner; a group whose key has no list in the pool yields
            // no product.
            val stockQty = stock.sumOf { it.qty }
            // A line fits this node when its row names this handling unit. For a location node,
            // the row must name no unit and the same location.
            val isMatch: (MobilePickRowDto) -> Boolean = { r ->
                if (huId != null) r.handlingUnitId == huId
                else r.handlingUnitId == null && r.locationId == locationId
            }
            val assigned = mutableListOf<Pair<MobilePickRowDto, MobilePickLineDto>>()
            var sum = 0
            // The stable sort puts fitting rows first and otherwise keeps pool order. Lines are
            // added while the gathered need is below stock: with stock 5 and needs 3, 4, 2, the
            // first two are taken (sum 7) and the third stays free. Stock of zero or less takes
            // none.
            for (p in free.sortedBy { if (isMatch(it.first)) 0 else 1 }) {
                if (sum >= stockQty) break
                assigned += p; sum += p.second.zoneNeed()
            }
            if (assigned.isEmpty()) return@mapNotNull null
            // Assigned pairs leave the shared pool so that later nodes cannot reuse them.
            free.removeAll(assigned.toSet())
            // The first assigned row supplies the product text; when it has no barcodes, the first
            // stock item's barcode is used.
            val head = assigned.first().first
            // qtyToTake is capped at stock, here min(5, 7) = 5, while each order entry keeps its
            // full zoneNeed.
            PlaceTreeProductDto(
                skuId = key.first, ownerTenantId = key.second,
                skuCode = head.skuCode ?: "", productName = head.skuName ?: "",
                imageUrl = head.imageUrl, variantToken = head.variantToken,
                barcodes = allBarcodes(head).ifEmpty { listOfNotNull(stock.firstOrNull()?.barcode) },
                hasBarcode = head.hasBarcode || allBarcodes(head).isNotEmpty(),
                qtyOnHand = stockQty, qtyToTake = min(stockQty, sum),
                orders = assigned.map { (_, line) ->
                    PlaceTreeOrderDto(
                        lineId = line.lineId, orderId = line.orderId,
                        orderNumber = label(line), qty = line.zoneNeed(),
                    )
                },
            )
        }
}
