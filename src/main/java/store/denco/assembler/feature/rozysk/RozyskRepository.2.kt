/*
 * Repository for the search screens, covering reads plus the actions taken on them. Reads go
 * through `cached`, which wraps the API call with `call` into a `RozyskResult`. While a zone
 * session is active, `cached` also stores each success as JSON under a string key, and on an
 * Offline failure it serves that stored copy instead. `found` and `nothere` go through `queued`,
 * which on an Offline failure parks the operation in the outbox and returns a synthetic success;
 * escalate, release and declare only go online. `prefetchZone` fills the cache, and `places` can
 * then rebuild a place map from the zone snapshot using positions decoded from cached orders.
 */
package store.denco.assembler.feature.rozysk

import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import store.denco.assembler.core.InventorySignalBus
import store.denco.assembler.core.SignalSource
import store.denco.assembler.data.net.HttpFailure
import store.denco.assembler.data.net.apiCall
import store.denco.assembler.data.net.dto.ZoneItemDto
import store.denco.assembler.data.offline.zone.ZoneStore
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.OutboxOp
import store.denco.assembler.data.outbox.RozyskFoundOp
import store.denco.assembler.data.outbox.RozyskNotHereOp

/** Репозиторий розыска: чтение + действия экрана. */
@Singleton
class RozyskRepository @Inject constructor(
    private val api: RozyskApi,
    private val zone: ZoneStore = ZoneStore.NONE,
    private val outbox: Outbox? = null,
) {

    /** Очередь розыска (бэклог). */
    suspend fun queue(
        filter: RzFilter,
        mp: RzMp,
        cabinet: String?,
        offset: Int,
        limit: Int = PAGE,
    ): RozyskResult<RozyskQueue> {
        // Offset and limit are part of the key, so each page is cached on its own; a null cabinet
        // is interpolated as the text "null", e.g. "queue:<filter>:<mp>:null:0:30".
        val key = "queue:${filter.wire}:${mp.wire}:$cabinet:$offset:$limit"
        // The API takes limit before offset, the reverse of this method's parameter order.
        return cached(key) { api.queue(filter.wire, mp.wire, cabinet, limit, offset) }
    }

    /** «Где искать» по кабинетам. */
    suspend fun spots(
        filter: RzFilter,
        mp: RzMp,
        cabinet: String?,
        offset: Int,
        limit: Int = PAGE,
    ): RozyskResult<RozyskSpots> {
        val key = "spots:${filter.wire}:${mp.wire}:$cabinet:$offset:$limit"
        // Same keying and argument order as `queue`, under the "spots:" prefix.
        return cached(key) { api.spots(filter.wire, mp.wire, cabinet, limit, offset) }
    }

    /** Находки поиска, ждущие привязки к заказу. */
    suspend fun orphans(
        filter: RzFilter,
        mp: RzMp,
        cabinet: String?,
        offset: Int,
        limit: Int = PAGE,
    ): RozyskResult<RozyskOrphans> {
        val key = "orphans:${filter.wire}:${mp.wire}:$cabinet:$offset:$limit"
        // Same keying and argument order as `queue`, under the "orphans:" prefix.
        return cached(key) { api.orphans(filter.wire, mp.wire, cabinet, limit, offset) }
    }

    /** Маршрут «Забрать» по заказу. */
    suspend fun order(orderId: String): RozyskResult<RozyskOrder> =
        cached("order:$orderId") { api.order(orderId) }

    /** Журнал действий по заказу. */
    suspend fun journal(orderId: String): RozyskResult<RozyskJournal> =
        cached("journal:$orderId") { api.journal(orderId) }

    /** Карта «где лежит»: сервер онлайн, офлайн — кэш активной зоны. */
    suspend fun places(lineId: String): RozyskResult<RozyskPlaces> {
        // `cached` has already tried the per-key copy, so the zone snapshot is a second fallback.
        val result = cached("places:$lineId") { api.places(lineId) }
        // Only an Offline failure falls back; Session, Unavailable, Refused and Other are returned
        // unchanged.
        if (result is RozyskResult.Fail && result.failure.kind == RozyskFailure.Kind.Offline) {
            zonePlaces(lineId)?.let { return RozyskResult.Ok(it) }
        }
        return result
    }

    // — Действия. Оптимистично-сериализованные: найдено/not-here идут через
    // Outbox при обрыве связи; эскалация/возврат/объявление — сервер онлайн. —

    /** Найдено: расход + списание + движение по позиции. */
    suspend fun found(
        lineId: String,
        body: RozyskFoundRequest,
    ): RozyskResult<RozyskFoundResult> {
        // Only qty and locationCode come from the request; every other field of the synthetic
        // result keeps its constructor default.
        val optimistic = RozyskFoundResult(
            qty = body.qty,
            locationCode = body.locationCode,
        )
        // The request's clientOpId becomes both the outbox id and its idempotency key.
        return queued(body.clientOpId, RozyskFoundOp(lineId, body), optimistic) {
            sendFound(lineId, body)
        }
    }

    /** Нет тут: счётчики упоминаний. */
    suspend fun nothere(
        lineId: String,
        opId: String,
        locationId: String,
        code: String? = null,
        name: String? = null,
    ): RozyskResult<RozyskAck> {
        // The same opId goes into the outbox op and the live request, and a default `RozyskAck`
        // stands in if the call is queued.
        val result = queued(opId, RozyskNotHereOp(lineId, RozyskNotHereRequest(opId, locationId)), RozyskAck()) {
            sendNotHere(lineId, RozyskNotHereRequest(opId, locationId))
        }
        if (result is RozyskResult.Ok) {
            // This also runs for the synthetic ack of a queued call, so the signal then comes from
            // a default `RozyskAck`; code and name may be null.
            InventorySignalBus.emit(result.value.inventorySignal, SignalSource.Rozysk, code, name)
        }
        return result
    }

    /** Эскалация на уровень МП. */
    suspend fun escalate(lineId: String, opId: String): RozyskResult<RozyskAck> =
        call { api.escalate(lineId, RozyskOpRequest(opId)) }

    /** Возврат в общий бэклог. */
    suspend fun release(lineId: String, opId: String): RozyskResult<RozyskAck> =
        call { api.release(lineId, RozyskOpRequest(opId)) }

    /** Объявление дефицита по заказу. */
    suspend fun declare(orderId: String, opId: String): RozyskResult<RozyskAck> =
        call { api.declare(orderId, RozyskOpRequest(opId)) }

    // — Прямые действия онлайн-очереди —

    /** Прямая отметка «найдено» онлайн-очереди. */
    suspend fun sendFound(lineId: String, body: RozyskFoundRequest): RozyskResult<RozyskFoundResult> =
        call { api.found(lineId, body) }

    /** Прямая отметка «нет тут» онлайн-очереди. */
    suspend fun sendNotHere(lineId: String, body: RozyskNotHereRequest): RozyskResult<RozyskAck> =
        call { api.nothere(lineId, body) }

    // — Розыск через активную зону: кэш экранов + поиск по снимку зоны —

    /**
     * Прогреть кэш розыска для активной зоны: «где искать», очередь и заказы
     * бэклога. Вне зоны — no-op.
     */
    suspend fun prefetchZone() {
        if (zone.active() == null) return
        // The spots result is discarded, because the call is made only so that `cached` stores it.
        spots(RzFilter.All, RzMp.All, null, 0)
        // Only the first page (offset 0, `PAGE` items) is walked, and a failed queue ends
        // prefetching after spots.
        val queue = (queue(RzFilter.All, RzMp.All, null, 0) as? RozyskResult.Ok)?.value ?: return
        for (pos in queue.items) {
            // A position with no lead is always fetched, while one with a lead is fetched only if
            // that lead lies in the active zone.
            if (pos.lead != null && !inZone(pos.lead)) continue
            // Orders are fetched one after another; each result is kept only through the zone
            // cache.
            order(pos.orderId)
        }
    }

    /** Лежит ли позиция на местах активной зоны (SKU, затем баркоды). */
    private fun inZone(p: RozyskPosition): Boolean {
        // With no active session the list is empty, so every position counts as outside the zone.
        val places = zone.activeNow()?.snapshot?.places ?: emptyList()
        // The scan covers loose items, items in boxes, items on pallets and items in boxes on
        // pallets.
        return places.any { pl ->
            val all = pl.items + pl.boxes.flatMap { it.items } +
                pl.pallets.flatMap { it.items + it.boxes.flatMap { b -> b.items } }
            // A SKU match wins, but a barcode match via `sameBarcode` also counts even when the
            // SKUs differ.
            all.any { matches(it, p) }
        }
    }

    /** Совпадение строки снимка с позицией: SKU, иначе любой баркод. */
    private fun matches(item: ZoneItemDto, p: RozyskPosition): Boolean =
        (item.skuCode != null && item.skuCode == p.skuCode)
            ||
            (item.barcode != null && p.barcodes.any { sameBarcode(it, item.barcode) })

    /** Карта лежки — только места зоны, где лежит вопрос (либо null). */
    private fun zonePlaces(lineId: String): RozyskPlaces? {
        // This returns null when there is no session or the line is not among positions from
        // cached orders, and `places` then keeps its Offline failure.
        val session = zone.activeNow() ?: return null
        val pos = cachedPositions().firstOrNull { it.lineId == lineId } ?: return null
        // Places with no matching unit are dropped, and a box on a pallet records the pallet's
        // code as its parent.
        val places = session.snapshot.places.mapNotNull { pl ->
            val units = pl.items.filter { matches(it, pos) }.map { i ->
                RozyskUnit(qtyOnHand = i.qty, loose = true)
            } + pl.boxes.flatMap { b ->
                b.items.filter { matches(it, pos) }.map { i ->
                    RozyskUnit(handlingUnitId = b.huId, handlingUnitCode = b.code, handlingUnitBarcode = b.barcode,
                        parentHandlingUnitCode = null, qtyOnHand = i.qty)
                }
            } + pl.pallets.flatMap { pallet ->
                pallet.items.filter { matches(it, pos) }.map { i ->
                    RozyskUnit(handlingUnitId = pallet.huId, handlingUnitCode = pallet.code, handlingUnitBarcode = pallet.barcode,
                        parentHandlingUnitCode = null, qtyOnHand = i.qty)
                } + pallet.boxes.flatMap { b ->
                    b.items.filter { matches(it, pos) }.map { i ->
                        RozyskUnit(handlingUnitId = b.huId, handlingUnitCode = b.code, handlingUnitBarcode = b.barcode,
                            parentHandlingUnitCode = pallet.code, qtyOnHand = i.qty)
                    }
                }
            }
            // The location code falls back from code to barcode to an empty string; e.g. 2 loose
            // plus 3 in a box gives qtyOnHand 5.
            if (units.isEmpty()) null else RozyskPlace(
                locationId = pl.locationId, locationCode = pl.code ?: pl.barcode ?: "",
                locationBarcode = pl.barcode, qtyOnHand = units.sumOf { it.qtyOnHand },
                units = units,
            )
        }
        // The needed quantity is the cached position's qtyLeft, which is not recomputed from the
        // snapshot.
        return RozyskPlaces(qtyNeeded = pos.qtyLeft, places = places)
    }

    /** Позиции из кэшированных заказов «Забрать» — для поиска по зоне. */
    private fun cachedPositions(): List<RozyskPosition> =
        zone.rozyskOrders()
            .mapNotNull { runCatching { json.decodeFromString<RozyskOrder>(it) }.getOrNull() }
            .flatMap { it.positions }

    /** Сервер онлайн, при обрыве — кэш экрана; вне зоны — как есть. */
    private suspend inline fun <reified T> cached(
        key: String,
        crossinline block: suspend () -> T,
    ): RozyskResult<T> {
        // The network is always tried first, and `reified T` lets the serializer be looked up
        // here.
        val r = call { block() }
        // Outside a zone nothing is stored or read back.
        if (zone.activeNow() == null) return r
        // A success overwrites the stored copy for this key.
        when (r) {
            is RozyskResult.Ok -> zone.putRozysk(key, json.encodeToString(json.serializersModule.serializer<T>(), r.value))
            is RozyskResult.Fail -> if (r.failure.kind == RozyskFailure.Kind.Offline) {
                // If the stored copy is missing or fails to decode, the original Offline failure
                // is returned.
                zone.rozyskCached(key)?.let { raw ->
                    runCatching { json.decodeFromString(json.serializersModule.serializer<T>(), raw) }
                        .getOrNull()?.let { return RozyskResult.Ok(it) }
                }
            }
        }
        return r
    }

    /** Оптимистичная очередь: обрыв → Outbox + синтетический успех. */
    private suspend fun <T> queued(
        id: String,
        op: OutboxOp,
        optimistic: T,
        block: suspend () -> RozyskResult<T>,
    ): RozyskResult<T> {
        // The live call always runs first, and the op is queued only after it has failed.
        val r = block()
        // Queuing needs both an outbox and an active zone; otherwise the failure goes back
        // unchanged.
        if (outbox == null || zone.activeNow() == null) return r
        val offline = r is RozyskResult.Fail && r.failure.kind == RozyskFailure.Kind.Offline
        if (!offline) return r
        // Reusing the id as the idempotency key lets a retried send be recognised as the same
        // operation.
        outbox.enqueue(id = id, idempotencyKey = id, op = op, label = "Розыск: отметка без связи")
        return RozyskResult.Ok(optimistic)
    }

    /**
     * HTTP failures are mapped by `failureOf`; a thrown IOException becomes Offline and any other
     * exception becomes Other.
     */
    private suspend fun <T> call(block: suspend () -> T): RozyskResult<T> =
        apiCall<RozyskResult<T>>(
            { RozyskResult.Fail(failureOf(it)) },
            { e ->
                RozyskResult.Fail(
                    if (e is IOException) RozyskFailure(RozyskFailure.Kind.Offline)
                    else RozyskFailure(RozyskFailure.Kind.Other),
                )
            },
        ) { RozyskResult.Ok(block()) }

    /**
     * 401 maps to Session and 502–504 map to Unavailable; every other code, e.g. 500 or 404,
     * becomes Refused carrying the server detail.
     */
    private fun failureOf(f: HttpFailure): RozyskFailure = when (f.code) {
        401 -> RozyskFailure(RozyskFailure.Kind.Session)
        in 502..504 -> RozyskFailure(RozyskFailure.Kind.Unavailable)
        else -> RozyskFailure(RozyskFailure.Kind.Refused, f.detail())
    }

    companion object {
        /** Объём страницы. */
        const val PAGE = 30

        /**
         * Unknown keys are ignored, so cached or server JSON with extra fields still decodes.
         */
        private val json = Json { ignoreUnknownKeys = true }
    }
}
