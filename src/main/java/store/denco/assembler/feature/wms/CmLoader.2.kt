package store.denco.assembler.feature.wms

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import store.denco.assembler.core.parseInstantMillis
import store.denco.assembler.data.net.dto.PlaceContentItemDto
import store.denco.assembler.data.wms.HandlingUnitCardOut
import store.denco.assembler.data.wms.HandlingUnitOut
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.awaitingPutawayPage
import store.denco.assembler.data.wms.handlingUnitsAt
import store.denco.assembler.feature.wms.receive.isPalletHu

/** Loads the WMS screen models from the repository (read-only). */
class CmLoader(private val repo: WmsRepository) {

    /** Non-empty content rows of a place (stock on hand). */
    private suspend fun contents(locationId: String? = null, huId: String? = null): List<PlaceContentItemDto> =
        (repo.placeContents(locationId = locationId, huId = huId) as? WmsResult.PlaceContentsLoaded)
            ?.place?.items.orEmpty()
            .filter { it.qtyOnHand > 0 }

    // ── HU card ─────────────────────────────────────────────────────────────
    suspend fun unit(card: HandlingUnitCardOut): CmUnit {
        val u = card.unit
        // Only pallets get child rows below; a box card yields an empty children list even when
        // card.children is not empty.
        val isPallet = isPalletHu(u.huType, u.code)
        // One contents call for the unit; children rows are filtered in-client.
        val cont = contents(huId = u.id)

        val children: List<CmHuRow> = if (!isPallet) emptyList() else card.children.map { c ->
            CmHuRow(
                id = c.id, code = c.code, isPallet = isPalletHu(c.huType, c.code), totalQty = c.qty,
                skus = itemsOf(cont.filter { it.handlingUnitId == c.id }),
            )
        }

        // Parent breadcrumb: second-to-last path segment.
        val parentSeg = card.path.getOrNull(card.path.size - 2)

        // Totals take the larger of declared and counted, e.g. qtyTotal 10 with items summing to
        // 12 gives 12, and childrenCount 3 with 5 listed children gives 5.
        return CmUnit(
            id = u.id, code = u.code, isPallet = isPallet,
            locationId = card.locationId, locationCode = card.locationCode,
            awaitingPutaway = u.awaitingPutaway,
            receivedDays = if (u.awaitingPutaway) daysSince(u.createdAt) else null,
            // Only when the card has no locationCode: first non-blank locationCode from the contents.
            pendingZoneHint = if (card.locationCode == null) cont.firstOrNull { it.locationCode.isNotBlank() }?.locationCode else null,
            parentId = parentSeg?.id,
            parentCode = parentSeg?.code,
            // Prefer the first of ownerNames; fall back to ownerName.
            ownerName = card.ownerNames.firstOrNull() ?: u.ownerName,
            ownerTenantId = u.ownerTenantId,
            // Max of declared total and summed item quantities.
            unitTotalQty = maxOf(u.qtyTotal, itemsOf(cont).sumOf { it.qty }),
            distinctSkuCount = itemsOf(cont).size,
            childrenCount = maxOf(u.childrenCount, card.children.size),
            inlineSkus = itemsOf(cont),
            children = children,
        )
    }

    // ── Address ─────────────────────────────────────────────────────────────
    suspend fun address(id: String, code: String, receivingHint: Boolean = false): CmAddress = coroutineScope {
        // Contents and HU tree are independent — run in parallel.
        val husDeferred = async { (repo.handlingUnitsAt(id) as? WmsResult.HandlingUnitsLoaded)?.units.orEmpty() }
        // Runs in this coroutine while the HU lookup runs in the async above; a failed or
        // unexpected result from either becomes an empty list, not an error.
        val cont = contents(locationId = id)
        val hus = husDeferred.await()
        // Only HUs with no parent become rows; nested HUs appear only through row().
        val top = hus.filter { it.parentId == null }
        // receivingHint forces true; otherwise any HU in the full list (children
        // included) that awaits putaway marks the cell as awaiting.
        val cellAwaiting = if (receivingHint) true else hus.any { it.awaitingPutaway }
        CmAddress(
            id = id, code = code, receiving = cellAwaiting,
            pallets = top.filter { isPalletHu(it.huType, it.code) }.map { row(cont, hus, it) },
            boxes = top.filter { !isPalletHu(it.huType, it.code) }.map { row(cont, hus, it) },
            loose = itemsOf(cont.filter { it.handlingUnitId == null }),
            qty = cont.sumOf { it.qtyOnHand },
            owners = cont.map { it.ownerTenantId }.filter { it.isNotBlank() }.distinct().size,
        )
    }

    /** A HU and its direct children, from one flat list (no N+1). */
    private fun subtree(all: List<HandlingUnitOut>, rootId: String): Set<String> =
        setOf(rootId) + all.filter { it.parentId == rootId }.map { it.id }

    /**
     * Covers the HU and its direct children only, so contents of a grandchild (a box inside a box
     * on a pallet) are not counted here.
     */
    private fun row(cont: List<PlaceContentItemDto>, all: List<HandlingUnitOut>, h: HandlingUnitOut): CmHuRow {
        val tree = subtree(all, h.id)
        // Rows with a null handlingUnitId never match, so loose cell stock stays in inlineSkus and
        // is not counted twice.
        val skus = cont.filter { it.handlingUnitId in tree }
        return CmHuRow(
            id = h.id, code = h.code, isPallet = isPalletHu(h.huType, h.code),
            // HU's own declared total vs summed contents; use whichever is larger.
            totalQty = maxOf(h.qtyTotal, skus.sumOf { it.qtyOnHand }),
            skus = itemsOf(skus),
            // totalChildrenCount comes from the HU itself (no need to re-derive from flat list).
            totalChildrenCount = h.childrenCount,
        )
    }

    // ── Zone awaiting (queue) ───────────────────────────────────────────────
    suspend fun queue(): CmQueue = coroutineScope {
        // Loose count runs alongside the main page; a failed or unexpected result counts as 0.
        val totalDeferred = async {
            (repo.awaitingPutawayPage(looseOnly = true, page = 1) as? WmsResult.HandlingUnitsLoaded)?.total ?: 0
        }
        val first = repo.awaitingPutawayPage() as? WmsResult.HandlingUnitsLoaded
        // Even when the main page fails, the loose total is still reported.
        if (first == null) return@coroutineScope CmQueue(totalAwaitingHus = totalDeferred.await(), queueLoadFailed = true)

        // Eager first batch: fetch top-20 content lookups in parallel.
        val firstBatch = first.units.take(20)
        // At most 20 parallel content calls; eagerRows.size is min(20, units.size), so the drop
        // below yields exactly the rest.
        val eagerRows = firstBatch.map { u ->
            async {
                // A failed contents call gives no sample, so the name and article stay null.
                val sample = itemsOf(contents(huId = u.id)).firstOrNull()
                queueRow(u, sampleSkuName = sample?.name, sampleArticle = sample?.article)
            }
        }.awaitAll()

        // Lazy remainder: synchronous, sampleSkuName = null.
        val remainder = first.units.drop(eagerRows.size).map { u -> queueRow(u, sampleSkuName = null, sampleArticle = null) }
        // Keeps page order: the first 20 rows, then the rest.
        val waiting = eagerRows + remainder

        // Total is never below the rows shown, e.g. total 15 with 18 rows gives 18.
        val totalAwaitingHus = maxOf(first.total, waiting.size)
        CmQueue(
            waiting,
            totalAwaitingHus,
            first.loose.map { CmLoose(it.locationId, it.code, it.rows, it.qty, it.owners) },
            totalDeferred.await(),
            true,
        )
    }

    /**
     * A null daysSince result shows as 0 days; a HU with no locationId counts as root.
     */
    private fun queueRow(u: HandlingUnitOut, sampleSkuName: String?, sampleArticle: String?) = CmQueueRow(
        id = u.id, code = u.code, isPallet = isPalletHu(u.huType, u.code),
        ownerName = u.ownerName, receivedDays = daysSince(u.createdAt) ?: 0,
        qty = u.qtyTotal, skus = u.skuCount, children = u.childrenCount,
        isRoot = u.locationId == null, fromZoneCode = u.locationCode,
        sampleSkuName = sampleSkuName,
        sampleArticle = sampleArticle,
    )

    // ── HU History (read-only event feed) ───────────────────────────────────
    suspend fun events(huId: String): CmEvents {
        val ev = repo.handlingUnitEvents(huId) as? WmsResult.HandlingUnitEvents
            ?: return CmEvents(false, failed = true)
        // Resolve location ids → codes in parallel.
        val ids = ev.events.flatMap { listOfNotNull(it.fromLocationId, it.toLocationId) }.distinct()
        // One lookup per distinct id, all awaited together; a failed lookup maps to a null code,
        // and a missing code falls back to the barcode.
        val codes = coroutineScope {
            ids.map { id ->
                async {
                    val code = (repo.locationById(id) as? WmsResult.LocationResolved)
                        ?.location?.let { it.code ?: it.barcode }
                    id to code
                }
            }.awaitAll().toMap()
        }
        // Null from/to ids give null codes. Newest first; a null timestamp sorts as 0, so those
        // events go last in feed order.
        val rows = ev.events.map { e ->
            CmEvent(
                type = e.eventType,
                from = codes[e.fromLocationId],
                to = codes[e.toLocationId],
                actor = e.actorUserId,
                at = parseInstantMillis(e.ts),
            )
        }.sortedByDescending { it.at ?: 0L }
        return CmEvents(false, rows)
    }
}
