/*
 * Stand-in backend, zone area: the offline zone's snapshot, claiming pick lines and releasing the zone, and the
 * rozysk (search for missing order items) endpoints. Cells are seeded from stubs/data/zone_cells.json, rozysk
 * orders and their lines from zone_rozysk_orders.json / zone_rozysk_lines.json. Claims, the rozysk journal and
 * every change made by found / not here / release / escalate / declare live in memory; a "not here" at a listed place
 * puts that place's item to a stocktake hunt (kept here, one per place and SKU) and says so in its answer.
 */
package store.denco.stubs

import java.time.OffsetDateTime
import java.time.ZoneOffset
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import store.denco.stubs.StubData.text

class ZoneStub : StubArea {

    private val cells get() = StubData.table("zone_cells")
    private val orders get() = StubData.table("zone_rozysk_orders")
    private val lines get() = StubData.table("zone_rozysk_lines")
    private val pickLines get() = StubData.table("zone_picklines")

    /** Pick line id → id of the user who claimed it. */
    private val claims = mutableMapOf<String, Int>()
    /** "location id|SKU code" → number of the stocktake hunt a "not here" opened for that place's item. */
    private val hunts = mutableMapOf<String, Int>()
    /** Order id → its journal, oldest first. */
    private val journal = mutableMapOf<String, MutableList<JsonObject>>()

    override fun install(backend: StubBackend) {
        backend.on("GET", "api/v1/assembly/zone-snapshot") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val zone = req.q("zone_code").orEmpty()
            StubBackend.ok(buildJsonObject {
                put("zone_code", zone)
                put("generated_at", now())
                put("places", JsonArray(cells.filter { it.str("zone_code") == zone }.map { c ->
                    JsonObject(c.filterKeys { it != "zone_code" })
                }))
            })
        }
        // The zone's open lines (the download and the background refresh ask with zone_code); the picking
        // area answers the other scopes of this path.
        backend.on("GET", "api/v1/assembly/pick-list/mobile") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val zone = req.q("zone_code") ?: return@on StubBackend.error(404, "only zone scopes are served here")
            val open = pickLines.filter { it.str("zone_code") == zone && it.str("pick_outcome") == null }
            val rows = open.groupBy { it.str("location_id") to it.str("sku_id") }.map { (_, ls) ->
                val f = ls.first()
                buildJsonObject {
                    for (k in listOf("sku_id", "sku_code", "sku_name", "location_id", "location_code")) put(k, f.str(k))
                    put("barcode_primary", f.str("barcode"))
                    put("barcodes", JsonArray(listOf(JsonPrimitive(f.str("barcode")))))
                    put("has_barcode", true)
                    put("quantity", ls.sumOf { it.int("quantity") ?: 0 })
                    put("lines", JsonArray(ls.map { l ->
                        buildJsonObject {
                            for (k in listOf("line_id", "order_id", "marketplace_order_id")) put(k, l.str(k))
                            put("quantity", l.int("quantity")); put("qty_remaining", l.int("quantity"))
                        }
                    }))
                }
            }
            StubBackend.ok(buildJsonObject {
                put("scope", "zone")
                put("rows", JsonArray(rows))
                put("units_total", open.sumOf { it.int("quantity") ?: 0 })
                put("open_line_ids", JsonArray(open.map { JsonPrimitive(it.str("line_id")) }))
            })
        }
        backend.on("POST", "api/v1/assembly/pick-list/claim") { req ->
            val user = AuthStub.user(req) ?: return@on unauthorized()
            val me = user.int("id")!!
            val asked = req.json["line_ids"]?.jsonArray?.mapNotNull { it.text() }.orEmpty()
            val (free, taken) = synchronized(claims) {
                asked.partition { id -> pickLines.any { it.str("line_id") == id } && (claims[id] == null || claims[id] == me) }
                    .also { (f, _) -> f.forEach { claims[it] = me } }
            }
            StubBackend.ok(buildJsonObject {
                put("claimed", JsonArray(free.map { JsonPrimitive(it) }))
                put("refused", JsonArray(taken.map { buildJsonObject { put("line_id", it); put("reason", "claimed_by_other") } }))
                put("claim_expires_at", OffsetDateTime.now(ZoneOffset.UTC).plusHours(8).toString())
            })
        }
        backend.on("POST", "api/v1/assembly/pick-list/release-zone") { req ->
            val me = AuthStub.user(req)?.int("id") ?: return@on unauthorized()
            synchronized(claims) { claims.values.removeAll { it == me } }
            StubBackend.ok(buildJsonObject { put("ok", true) })
        }

        backend.on("GET", "api/v1/assembly/rozysk/queue") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val shown = ordersFor(req)
            page(req, shown.map(::queueItem)) { items, total ->
                put("counters", counters(ordersFor(req, filter = false)))
                put("counters_mp", countersMp(openOrders()))
                put("filter", req.q("filter") ?: "all")
                put("marketplace", req.q("marketplace") ?: "all")
                req.q("cabinet")?.let { put("cabinet", it) }
                put("counters_cabinet", cabinets(openOrders()))
                put("total", total)
                shown.maxOfOrNull { it.int("age_days") ?: 0 }?.let { put("oldest_age_days", it) }
                put("items", items)
            }
        }
        backend.on("GET", "api/v1/assembly/rozysk/places") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val open = openLines(ordersFor(req))
            val spots = open.flatMap { l -> places(l).map { it.str("location_id")!! to l } }
                .groupBy({ it.first }, { it.second }).map { (loc, ls) -> spot(loc, ls) }
            page(req, spots) { items, total ->
                put("counters", buildJsonObject {
                    put("places", spots.size)
                    put("lines", open.size)
                    put("orders", open.map { it.str("order_id") }.distinct().size)
                    put("no_place_lines", open.count { places(it).isEmpty() })
                })
                put("counters_mp", countersMp(openOrders()))
                put("counters_cabinet", cabinets(openOrders()))
                put("total", total)
                put("items", items)
            }
        }
        backend.on("GET", "api/v1/assembly/rozysk/places/orphans") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val orphans = openLines(ordersFor(req)).filter { places(it).isEmpty() }.map { l ->
                val o = order(l.str("order_id")!!)!!
                JsonObject(position(l) + mapOf(
                    "order_id" to JsonPrimitive(o.str("order_id")), "mp_order_number" to JsonPrimitive(o.str("mp_order_number")),
                    "marketplace" to JsonPrimitive(o.str("marketplace")), "age_days" to JsonPrimitive(o.int("age_days")),
                    "qty_needed" to JsonPrimitive(need(l)),
                ))
            }
            page(req, orphans) { items, total ->
                put("total", total)
                put("counters_cabinet", cabinets(openOrders()))
                put("items", items)
            }
        }
        backend.on("GET", "api/v1/assembly/rozysk/orders/{id}") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val o = order(req.params["id"]!!) ?: return@on StubBackend.error(404, "no such order")
            StubBackend.ok(JsonObject(o + mapOf(
                "status" to JsonPrimitive(if (linesOf(o).any { it.str("state") == "searching" }) "searching" else "done"),
                "can_supervise" to JsonPrimitive(true),
                "lines_total" to JsonPrimitive(linesOf(o).size),
                "positions" to JsonArray(linesOf(o).map { JsonObject(position(it)) }),
            )))
        }
        backend.on("GET", "api/v1/assembly/rozysk/orders/{id}/journal") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val events = synchronized(journal) { journal[req.params["id"]!!].orEmpty().reversed() }
            StubBackend.ok(buildJsonObject { put("items", JsonArray(events)) })
        }
        backend.on("GET", "api/v1/assembly/rozysk/lines/{id}/places") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val l = line(req.params["id"]!!) ?: return@on StubBackend.error(404, "no such line")
            StubBackend.ok(buildJsonObject {
                put("qty_needed", need(l))
                put("places", JsonArray(places(l).map { p -> JsonObject(p + ("kind" to JsonPrimitive("stock"))) }))
            })
        }
        backend.on("POST", "api/v1/assembly/rozysk/lines/{id}/found") { req ->
            val user = AuthStub.user(req) ?: return@on unauthorized()
            val l = line(req.params["id"]!!) ?: return@on StubBackend.error(404, "no such line")
            if (l.str("state") != "searching" && l.str("state") != "awaits_supervisor") return@on StubBackend.error(409, "line is not searched")
            val qty = (req.json["qty"]?.text()?.toIntOrNull() ?: 1).coerceIn(1, need(l))
            val at = req.json.text("location_code").orEmpty()
            val picked = (l.int("qty_picked") ?: 0) + qty
            l["qty_picked"] = JsonPrimitive(picked)
            if (picked >= (l.int("qty_ordered") ?: 1)) l["state"] = JsonPrimitive("found")
            log(l, user, "found", at, qty)
            StubBackend.ok(buildJsonObject {
                put("qty", qty)
                put("qty_picked", picked)
                put("line_state", l.str("state"))
                put("location_code", at)
                put("stock", "here")
                put("carry_to", "packing")
            })
        }
        backend.on("POST", "api/v1/assembly/rozysk/lines/{id}/nothere") { req ->
            val user = AuthStub.user(req) ?: return@on unauthorized()
            val l = line(req.params["id"]!!) ?: return@on StubBackend.error(404, "no such line")
            val loc = req.json.text("location_id")
            val ps = places(l)
            val gone = ps.firstOrNull { it.str("location_id") == loc }
            l["places"] = JsonArray(ps.filter { it !== gone }.map { JsonObject(it) })
            val e = log(l, user, "nothere", gone?.str("location_code"), null)
            if (gone == null) return@on ack(e)
            // The place's stock of the item is put to a stocktake hunt: a new one, or the open one of that place and SKU.
            val key = "$loc|${l.str("sku_code")}"
            val (number, added) = synchronized(hunts) { hunts[key]?.let { it to false } ?: (hunts.size + 1).let { n -> hunts[key] = n; n to true } }
            ack(e, buildJsonObject { put("added", added); put("already", !added); put("hunt_id", "hunt-r$number"); put("number", number) })
        }
        for ((op, state) in listOf("release" to "released", "escalate" to "awaits_supervisor")) {
            backend.on("POST", "api/v1/assembly/rozysk/lines/{id}/$op") { req ->
                val user = AuthStub.user(req) ?: return@on unauthorized()
                val l = line(req.params["id"]!!) ?: return@on StubBackend.error(404, "no such line")
                l["state"] = JsonPrimitive(state)
                ack(log(l, user, if (op == "release") "released" else "escalated", null, null))
            }
        }
        backend.on("POST", "api/v1/assembly/rozysk/orders/{id}/declare") { req ->
            val user = AuthStub.user(req) ?: return@on unauthorized()
            val o = order(req.params["id"]!!) ?: return@on StubBackend.error(404, "no such order")
            o["declared"] = JsonPrimitive(true)
            ack(event(o.str("order_id")!!, user, "declared", null, null, null))
        }
    }

    private fun unauthorized() = StubBackend.error(401, "not signed in")

    private fun now() = OffsetDateTime.now(ZoneOffset.UTC).withNano(0).toString()

    private fun order(id: String) = orders.firstOrNull { it.str("order_id") == id }
    private fun line(id: String) = lines.firstOrNull { it.str("line_id") == id }
    private fun linesOf(o: Map<String, JsonElement>) = lines.filter { it.str("order_id") == o.str("order_id") }
    private fun searching(l: Map<String, JsonElement>) = l.str("state") == "searching" || l.str("state") == "awaits_supervisor"
    private fun openOrders() = orders.filter { o -> linesOf(o).any(::searching) }
    private fun openLines(os: List<Map<String, JsonElement>>) = os.flatMap(::linesOf).filter(::searching)
    private fun places(l: Map<String, JsonElement>) = l["places"]?.jsonArray.orEmpty().map { it.jsonObject.toMutableMap() }
    private fun need(l: Map<String, JsonElement>) = ((l.int("qty_ordered") ?: 1) - (l.int("qty_picked") ?: 0)).coerceAtLeast(0)

    private fun Map<String, JsonElement>.str(key: String) = (this[key] as? JsonPrimitive)?.takeIf { it.toString() != "null" }?.content
    private fun Map<String, JsonElement>.int(key: String) = (this[key] as? JsonPrimitive)?.content?.toIntOrNull()

    /** Open orders matching the request's marketplace, cabinet and (unless [filter] is false) status filter. */
    private fun ordersFor(req: StubRequest, filter: Boolean = true) = openOrders().filter { o ->
        val mp = req.q("marketplace")?.takeIf { it != "all" }
        (mp == null || o.str("marketplace") == mp) &&
            (req.q("cabinet") == null || o.str("cabinet_name") == req.q("cabinet")) &&
            (!filter || when (req.q("filter")) {
                "declared" -> o["declared"]?.text() == "true"
                "older_7" -> (o.int("age_days") ?: 0) > 7
                else -> true
            })
    }

    private fun counters(os: List<Map<String, JsonElement>>) = buildJsonObject {
        put("all", os.size)
        put("declared", os.count { it["declared"]?.text() == "true" })
        put("older_7", os.count { (it.int("age_days") ?: 0) > 7 })
    }

    private fun countersMp(os: List<Map<String, JsonElement>>) = buildJsonObject {
        put("all", os.size)
        for (mp in listOf("wb", "ozon", "ym", "avito")) put(mp, os.count { it.str("marketplace") == mp })
    }

    private fun cabinets(os: List<Map<String, JsonElement>>) =
        JsonObject(os.groupingBy { it.str("cabinet_name").orEmpty() }.eachCount().mapValues { JsonPrimitive(it.value) })

    private fun position(l: Map<String, JsonElement>): Map<String, JsonElement> =
        l.filterKeys { it in setOf("line_id", "sku_code", "product_name", "barcodes", "size", "color", "qty_ordered", "qty_picked", "state") }

    private fun queueItem(o: Map<String, JsonElement>): JsonObject {
        val ls = linesOf(o)
        return JsonObject(o + mapOf(
            "status" to JsonPrimitive("searching"),
            "positions_total" to JsonPrimitive(ls.size),
            "positions_searching" to JsonPrimitive(ls.count(::searching)),
            "awaits_supervisor" to JsonPrimitive(ls.any { it.str("state") == "awaits_supervisor" }),
            "lead" to JsonObject(position(ls.first(::searching))),
        ))
    }

    /** One place of the spots list with the open lines that may lie there, grouped by SKU. */
    private fun spot(locationId: String, ls: List<Map<String, JsonElement>>): JsonObject {
        val here = places(ls.first()).first { it.str("location_id") == locationId }
        val os = ls.map { order(it.str("order_id")!!)!! }
        return buildJsonObject {
            put("location_id", locationId)
            put("location_code", here.str("location_code"))
            put("kind", "cell")
            here.str("zone_type")?.let { put("zone_type", it) }
            put("oldest_age_days", os.maxOf { it.int("age_days") ?: 0 })
            put("orders_count", os.map { it.str("order_id") }.distinct().size)
            put("lines_count", ls.size)
            put("skus", JsonArray(ls.groupBy { it.str("sku_code") }.map { (_, skuLines) ->
                val first = skuLines.first()
                JsonObject(first.filterKeys { it in setOf("sku_code", "product_name", "barcodes", "size", "color") } + mapOf(
                    "qty_on_hand" to JsonPrimitive(places(first).first { it.str("location_id") == locationId }.int("qty_on_hand")),
                    "qty_needed" to JsonPrimitive(skuLines.sumOf { need(it) }),
                    "lines" to JsonArray(skuLines.map { l ->
                        val o = order(l.str("order_id")!!)!!
                        buildJsonObject {
                            put("line_id", l.str("line_id")); put("order_id", o.str("order_id"))
                            put("mp_order_number", o.str("mp_order_number")); put("marketplace", o.str("marketplace"))
                            put("age_days", o.int("age_days")); put("qty_needed", need(l))
                        }
                    }),
                ))
            }))
        }
    }

    /** [limit]/[offset] page of [all], with the list's own fields added by [fields]. */
    private fun page(req: StubRequest, all: List<JsonObject>, fields: kotlinx.serialization.json.JsonObjectBuilder.(JsonArray, Int) -> Unit): StubResponse {
        val offset = req.q("offset")?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val limit = req.q("limit")?.toIntOrNull()?.coerceAtLeast(1) ?: 30
        return StubBackend.ok(buildJsonObject { fields(JsonArray(all.drop(offset).take(limit)), all.size) })
    }

    private fun log(l: Map<String, JsonElement>, user: Map<String, JsonElement>, kind: String, at: String?, qty: Int?) =
        event(l.str("order_id")!!, user, kind, l.str("sku_code"), at, qty)

    private fun event(orderId: String, user: Map<String, JsonElement>, kind: String, sku: String?, at: String?, qty: Int?): JsonObject {
        val e = buildJsonObject {
            put("id", "ev-${orderId}-${synchronized(journal) { journal[orderId]?.size ?: 0 } + 1}")
            put("kind", kind)
            put("at", now())
            put("actor_name", user.str("name"))
            sku?.let { put("sku_code", it) }
            at?.let { put("location_code", it) }
            qty?.let { put("qty", it) }
        }
        synchronized(journal) { journal.getOrPut(orderId) { mutableListOf() } += e }
        return e
    }

    private fun ack(e: JsonObject, signal: JsonObject? = null) =
        StubBackend.ok(buildJsonObject { put("event_id", e["id"]!!); put("kind", e["kind"]!!); signal?.let { put("inventory_signal", it) } })
}
