/*
 * Stand-in backend, picking area: the mobile pick list by scope (all, rack, aisle, client, marketplace, zone),
 * the scope filters' counts, line progress and confirm, the hand-off to the packers, stop claims, the "is it there?" scan
 * lookup (a cell's or a placed container's code answers with its place, an item's with its cells and stock), the place contents (the lines of a cell, a box or a rack, and the stock that stands there) and suspect answers. Pick lines are
 * seeded from stubs/data/picking_lines.json (the zone scope reads zone_picklines.json, as the zone area does); the stock, SKUs,
 * units and cells are the receiving area's tables (receiving_stock, receiving_skus, receiving_units, receiving_locations).
 * Confirms, drafts, hand-offs and stop claims change that state in memory.
 */
package store.denco.stubs

import java.time.OffsetDateTime
import java.time.ZoneOffset
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import store.denco.stubs.StubData.int
import store.denco.stubs.StubData.str
import store.denco.stubs.StubData.text

/**
 * Registers the assembly routes on the backend in install, and every handler first resolves the
 * caller through AuthStub.user and answers 401 when there is none. Routes that read or change pick
 * lines lock the shared line table with synchronized, and confirm and handoff write pick_outcome,
 * qty_picked and handed_off_at directly into those row maps, so later list, filter and lookup
 * calls see the change. Open lines are grouped into stops by cell and SKU, and row turns each
 * group into the list's row shape, which the zone scope reuses. The scan lookup and place contents
 * follow a unit's parent_id chain through cellOf and inside to find the cell where stock stands.
 * Stock from the receiving tables is listed only for SKUs that no pick line at that place already
 * covers.
 */
class PickingStub : StubArea {

    private val lines get() = StubData.table("picking_lines")
    private val zoneLines get() = StubData.table("zone_picklines")
    private val stock get() = StubData.table("receiving_stock")
    private val skus get() = StubData.table("receiving_skus")
    private val units get() = StubData.table("receiving_units")
    private val cells get() = StubData.table("receiving_locations")

    /** client_op_id → the confirm answer already given, so a retried confirm is not counted twice. */
    private val confirmed = mutableMapOf<String, JsonObject>()
    /** Line id → units scanned but not yet confirmed. */
    private val drafts = mutableMapOf<String, Int>()
    /** "location|sku" → id of the user holding the stop. */
    private val stops = mutableMapOf<String, Int>()

    override fun install(backend: StubBackend) {
        backend.on("GET", "api/v1/assembly/pick-list/mobile") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            req.q("zone_code")?.let { return@on StubBackend.ok(zoneList(it)) }
            val ids = req.query["line_ids"].orEmpty().flatMap { it.split(',') }.filter { it.isNotBlank() }.toSet()
            val open = synchronized(lines) {
                lines.filter { l ->
                    l.str("pick_outcome").let { it == null || it == "deferred" } && l.str("handed_off_at") == null &&
                        (ids.isEmpty() || l.str("line_id") in ids) &&
                        req.q("rack_id").let { it == null || l.str("rack_id") == it } &&
                        req.q("aisle_code").let { it == null || l.str("aisle_code") == it } &&
                        req.q("company_id").let { it == null || l.int("company_id")?.toString() == it } &&
                        req.q("marketplace").let { it == null || l.str("marketplace") == it }
                }
            }
            val rows = open.groupBy { it.str("location_id") to it.str("sku_id") }.values
                .sortedBy { it.first().str("location_code") }
                .map { row(it) }
            StubBackend.ok(buildJsonObject {
                put("scope", if (ids.isEmpty()) "all" else "lines")
                put("rows", JsonArray(rows))
                put("list_no", "PL-${open.map { it.str("order_id") }.distinct().size}")
                put("racks_total", open.map { it.str("rack_id") }.distinct().size)
                put("stops_total", rows.size)
                put("units_total", open.sumOf { it.int("quantity") ?: 0 })
                put("totals", buildJsonObject {
                    put("groups", open.map { it.str("rack_id") }.distinct().size)
                    put("rows", rows.size)
                    put("units", open.sumOf { it.int("quantity") ?: 0 })
                    put("orders", open.map { it.str("order_id") }.distinct().size)
                })
                put("open_line_ids", JsonArray(open.map { JsonPrimitive(it.str("line_id")) }))
            })
        }
        // The scope pickers' counts: the open stops and units by client, rack, aisle and marketplace.
        backend.on("GET", "api/v1/assembly/filters") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val open = synchronized(lines) { lines.filter { it.str("pick_outcome") == null && it.str("handed_off_at") == null } }
            fun counts(key: String, extra: JsonObjectBuilder.(MutableMap<String, JsonElement>) -> Unit) =
                JsonArray(open.groupBy { it.str(key) }.values.map { ls ->
                    buildJsonObject {
                        extra(ls.first())
                        put("stops", ls.map { it.str("location_id") to it.str("sku_id") }.distinct().size)
                        put("units", ls.sumOf { it.int("quantity") ?: 0 })
                    }
                })
            StubBackend.ok(buildJsonObject {
                put("clients", counts("company_id") { l -> put("company_id", l.int("company_id")); put("name", l.str("client_name")) })
                put("racks", counts("rack_id") { l -> put("rack_id", l.str("rack_id")); put("code", l.str("rack_code")); put("label", l.str("rack_code")) })
                put("aisles", counts("aisle_code") { l -> put("aisle_code", l.str("aisle_code")); put("label", l.str("aisle_code")) })
                put("marketplaces", counts("marketplace") { l -> put("code", l.str("marketplace")) })
            })
        }
        backend.on("PUT", "api/v1/assembly/pick-list/lines/{line_id}/progress") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val id = req.params["line_id"]!!
            val line = find(id) ?: return@on StubBackend.error(404, "line not found")
            val draft = req.json["qty_draft"]?.text()?.toIntOrNull() ?: 0
            synchronized(drafts) { drafts[id] = draft }
            StubBackend.ok(buildJsonObject {
                put("line_id", id); put("qty_draft", draft)
                put("qty_remaining", (line.int("quantity") ?: 0) - (line.int("qty_picked") ?: 0) - draft)
            })
        }
        backend.on("POST", "api/v1/assembly/pick-list/lines/{line_id}/confirm") { req ->
            val user = AuthStub.user(req) ?: return@on unauthorized()
            val id = req.params["line_id"]!!
            val op = req.json.text("client_op_id") ?: req.header("Idempotency-Key").orEmpty()
            synchronized(confirmed) { confirmed[op] }?.let { return@on StubBackend.ok(it) }
            val line = find(id) ?: return@on StubBackend.error(404, "line not found")
            val outcome = req.json.text("outcome") ?: "picked"
            val qty = req.json["qty_picked"]?.text()?.toIntOrNull() ?: 0
            if (qty < 0) return@on StubBackend.error(422, "qty_picked out of range")
            // A confirm covers the whole stop: the quantity fills the stop's open lines in order, starting with
            // this one; what no line can take comes back as unaccounted.
            var left = qty
            val stop = synchronized(lines) {
                if (line.str("pick_outcome").let { it != null && it != "deferred" }) return@on StubBackend.error(409, "line already closed")
                val stop = listOf(line) + lines.filter {
                    it !== line && it.str("sku_id") == line.str("sku_id") && it.str("location_id") == line.str("location_id") &&
                        it.str("handed_off_at") == null && it.str("pick_outcome").let { o -> o == null || o == "deferred" }
                }
                for (l in stop) {
                    val take = minOf(left, l.int("quantity") ?: 0)
                    left -= take
                    l["qty_picked"] = JsonPrimitive(take)
                    l["pick_outcome"] = JsonPrimitive(if (outcome == "picked" && take < (l.int("quantity") ?: 0)) "partial" else outcome)
                    l["picked_by"] = JsonPrimitive(user.int("id"))
                    l["picked_at"] = JsonPrimitive(now())
                }
                stop
            }
            synchronized(drafts) { drafts.remove(id) }
            val answer = buildJsonObject {
                put("line_id", id)
                put("pick_outcome", outcome)
                put("outcome", outcome)
                put("qty_picked", qty - left)
                put("picked_by", user.int("id"))
                put("picked_at", line.str("picked_at"))
                put("picked_via", req.json.text("via"))
                put("place_confirmed", req.json.text("place_code") != null)
                put("unaccounted_qty", left)
            }
            synchronized(confirmed) { confirmed[op] = answer }
            StubBackend.ok(answer)
        }
        backend.on("POST", "api/v1/assembly/pick-list/handoff") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val ids = req.json["line_ids"]?.jsonArray?.mapNotNull { it.text() }.orEmpty().toSet()
            val at = now()
            val closed = synchronized(lines) {
                lines.filter { it.str("line_id") in ids && it.str("pick_outcome") != null && it.str("pick_outcome") != "deferred" }
            }
            // An order with lines still open in the list stays (reported deferred); the others go now.
            val openOf = closed.map { it.str("order_id") }.distinct()
                .associateWith { order -> lines.count { it.str("order_id") == order && it.str("pick_outcome") == null } }
            val handed = closed.filter { openOf[it.str("order_id")] == 0 }.onEach { it["handed_off_at"] = JsonPrimitive(at) }
            val deferred = openOf.filterValues { it > 0 }.map { (order, open) ->
                buildJsonObject {
                    put("order_id", order); put("external_id", externalOf(order)); put("reason", "open_lines"); put("open_lines", open)
                }
            }
            StubBackend.ok(buildJsonObject {
                put("handed_off", JsonArray(handed.map { it.str("order_id") }.distinct().map { order ->
                    buildJsonObject { put("order_id", order); put("external_id", externalOf(order)); put("handed_off_at", at) }
                }))
                put("deferred", JsonArray(deferred))
            })
        }
        for ((verb, claim) in listOf("stop-claim" to true, "stop-release" to false)) {
            backend.on("POST", "api/v1/assembly/pick-list/$verb") { req ->
                val me = AuthStub.user(req)?.int("id") ?: return@on unauthorized()
                val key = "${req.json.text("location_id") ?: req.json.text("handling_unit_id")}|${req.json.text("sku_id")}"
                synchronized(stops) {
                    val holder = stops[key]
                    if (claim) {
                        if (holder != null && holder != me) return@on StubBackend.error(409, "stop is held by another picker")
                        stops[key] = me
                    } else if (holder == me) stops.remove(key)
                    StubBackend.ok(buildJsonObject {
                        put("claimed_by", if (claim) me else 0)
                        put("released", if (!claim && holder == me) 1 else 0)
                    })
                }
            }
        }
        backend.on("GET", "api/v1/assembly/scan-lookup") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val code = req.q("barcode").orEmpty().trim()
            val sku = synchronized(lines) { lines.filter { it.str("barcode") == code || it.str("sku_code") == code } }
            // A cell's code or label: the place and what stands in it.
            cells.firstOrNull { it.str("code").equals(code, true) || it.str("barcode").equals(code, true) }?.let { c ->
                return@on StubBackend.ok(buildJsonObject {
                    put("barcode", code); put("found", true); put("kind", "location"); put("place", place(c.str("id"), null, null)!!)
                })
            }
            // A container's code: the unit, and where it stands with what is in it (a unit placed nowhere has no place).
            units.firstOrNull { it.str("code").equals(code, true) }?.let { u ->
                return@on StubBackend.ok(buildJsonObject {
                    put("barcode", code); put("found", true); put("kind", "handling_unit")
                    if (cellOf(u) != null) put("place", place(null, u.str("id"), null)!!)
                })
            }
            if (sku.isEmpty()) return@on StubBackend.ok(stockLookup(code, req))
            val f = sku.first()
            val open = sku.filter { it.str("pick_outcome") == null }
            val here = req.q("location_id")
            val demand = open.filter { here == null || it.str("location_id") == here }
            val cells = sku.groupBy { it.str("location_id") }.map { (loc, ls) ->
                buildJsonObject {
                    put("location_id", loc); put("location_code", ls.first().str("location_code"))
                    val onHand = ls.sumOf { (it.int("quantity") ?: 0) - (it.int("qty_picked") ?: 0) }
                    put("qty_on_hand", onHand); put("qty_available", onHand); put("owner_tenant_id", ls.first().str("owner_tenant_id"))
                }
            }
            StubBackend.ok(buildJsonObject {
                put("barcode", code); put("found", true); put("kind", "sku")
                for (k in listOf("sku_id", "sku_code", "base_article", "variant_token")) put(k, f.str(k))
                put("product_name", f.str("sku_name"))
                put("barcodes", JsonArray(listOf(JsonPrimitive(f.str("barcode")))))
                put("cells", JsonArray(cells)); put("cells_total", cells.size)
                put("demand", JsonArray(demand.map { l ->
                    buildJsonObject {
                        put("line_id", l.str("line_id")); put("order_id", l.str("order_id"))
                        put("order_number", l.str("marketplace_order_id"))
                        put("qty_required", (l.int("quantity") ?: 0) - (l.int("qty_picked") ?: 0))
                        put("location_id", l.str("location_id")); put("location_code", l.str("location_code"))
                    }
                }))
                put("qty_required", demand.sumOf { (it.int("quantity") ?: 0) - (it.int("qty_picked") ?: 0) })
                put("recommendation", if (demand.isNotEmpty()) "take" else "not_needed")
                put("recommended_location_id", open.firstOrNull()?.str("location_id"))
                put("recommended_location_code", open.firstOrNull()?.str("location_code"))
                put("demand_orders", open.map { it.str("order_id") }.distinct().size)
                put("demand_picked", sku.count { it.str("pick_outcome") != null })
                put("stock", stockOf(f.str("sku_id"), req))
            })
        }
        // A suspect ("is this unit still here?") answer: "no" writes the unit off.
        backend.on("POST", "api/v1/assembly/suspects/{id}/answer") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val id = req.params["id"]!!
            val answer = req.json.text("answer").orEmpty()
            StubBackend.ok(buildJsonObject {
                put("suspect_id", id)
                put("status", if (answer == "no") "written_off" else "confirmed")
                put("written_off", if (answer == "no") 1 else 0)
            })
        }
        backend.on("GET", "api/v1/assembly/place-contents") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            place(req.q("location_id"), req.q("handling_unit_id"), req.q("rack_id"))?.let { StubBackend.ok(it) }
                ?: StubBackend.error(404, "place not found")
        }
    }

    /** What stands in a cell, a unit or a rack: its pick lines and its stock; null when no such place. */
    private fun place(loc: String?, hu: String?, rack: String?): JsonObject? {
        val here = synchronized(lines) {
            lines.filter {
                loc != null && it.str("location_id") == loc || hu != null && it.str("handling_unit_id") == hu ||
                    rack?.let { r -> it.str("rack_id") == r } == true
            }
        }
        // The stock standing in the place: loose in the cell or in a unit there; for a unit, what is in it or in its inner units.
        val goods = synchronized(stock) {
            stock.filter { s ->
                val u = unit(s.str("handling_unit_id"))
                (s.int("qty_on_hand") ?: 0) > 0 &&
                    (loc != null && (s.str("location_id") ?: cellOf(u)) == loc || hu != null && inside(u, hu))
            }
        }.filter { s -> here.none { it.str("sku_id") == s.str("sku_id") } }
        val unit = unit(hu)
        val cell = cell(loc ?: cellOf(unit))
        if (here.isEmpty() && cell == null && unit == null) return null
        val f = here.firstOrNull()
        return buildJsonObject {
            put("location_id", loc ?: cell?.str("id") ?: f?.str("location_id")?.takeIf { hu != null })
            put("location_code", if (loc != null || hu != null) f?.str("location_code") ?: cell?.str("code") else f?.str("rack_code"))
            if (hu != null) { put("handling_unit_id", hu); put("handling_unit_code", unit?.str("code") ?: f?.str("handling_unit_code")) }
            put("rack_id", f?.str("rack_id")); put("rack_code", f?.str("rack_code"))
            put("total_lines", here.size + goods.size)
            // One item per SKU and owner at the place; its demand sums the open lines.
            put("items", JsonArray(goods.map { stockItem(it) } + here.groupBy { it.str("sku_id") to it.str("owner_tenant_id") }.values.map { ls ->
                val l = ls.first()
                val open = ls.filter { it.str("pick_outcome") == null }
                buildJsonObject {
                    put("inventory_item_id", "ii-${l.str("sku_id")}-${l.str("location_id")}")
                    for (k in listOf("sku_id", "sku_code", "base_article", "variant_token", "owner_tenant_id", "location_code")) put(k, l.str(k))
                    put("product_name", l.str("sku_name")); put("owner_name", l.str("client_name")); put("barcode", l.str("barcode"))
                    put("barcodes", codes(l)); put("has_barcode", l.str("barcode") != null)
                    put("qty_on_hand", ls.sumOf { it.int("quantity") ?: 0 })
                    put("demand", if (open.isEmpty()) JsonNull else buildJsonObject {
                        put("line_id", open.first().str("line_id")); put("order_id", open.first().str("order_id"))
                        put("order_number", open.first().str("marketplace_order_id"))
                        put("qty_required", open.sumOf { (it.int("quantity") ?: 0) - (it.int("qty_picked") ?: 0) })
                        put("demand_lines", open.size)
                    })
                }
            }))
        }
    }

    /** One stop: the open lines of one SKU at one cell. */
    private fun row(ls: List<MutableMap<String, JsonElement>>): JsonObject {
        val f = ls.first()
        return buildJsonObject {
            for (k in listOf("sku_id", "sku_code", "sku_name", "base_article", "variant_token", "location_id",
                "location_code", "rack_code", "aisle_code", "owner_tenant_id", "handling_unit_id", "handling_unit_code")) put(k, f.str(k))
            put("rack_label", f.str("rack_code"))
            put("location_label", f.str("location_code"))
            // A cell that asks for a place scan is proven by its own code.
            f.str("place_scan_required")?.let { put("place_scan_required", it); put("place_scan_code", f.str("location_code")) }
            put("barcode_primary", f.str("barcode"))
            put("barcodes", codes(f))
            put("has_barcode", f.str("barcode") != null)
            put("quantity", ls.sumOf { it.int("quantity") ?: 0 })
            put("pack_size", f.int("pack_size"))
            put("lines", JsonArray(ls.map { l ->
                buildJsonObject {
                    for (k in listOf("line_id", "order_id", "marketplace_order_id")) put(k, l.str(k))
                    put("quantity", l.int("quantity"))
                    put("qty_picked", l.int("qty_picked") ?: 0)
                    put("pick_outcome", l.str("pick_outcome"))
                    put("qty_draft", synchronized(drafts) { drafts[l.str("line_id").orEmpty()] } ?: 0)
                    put("qty_remaining", (l.int("quantity") ?: 0) - (l.int("qty_picked") ?: 0))
                }
            }))
        }
    }

    /** The zone scope, as the zone area answers it: the zone's open lines grouped by cell and SKU. */
    private fun zoneList(zone: String): JsonObject {
        val open = zoneLines.filter { it.str("zone_code") == zone && it.str("pick_outcome") == null }
        return buildJsonObject {
            put("scope", "zone")
            put("rows", JsonArray(open.groupBy { it.str("location_id") to it.str("sku_id") }.values.map { ls ->
                JsonObject(row(ls).toMutableMap().apply { this["barcode_primary"] = JsonPrimitive(ls.first().str("barcode")) })
            }))
            put("units_total", open.sumOf { it.int("quantity") ?: 0 })
            put("open_line_ids", JsonArray(open.map { JsonPrimitive(it.str("line_id")) }))
        }
    }

    private fun codes(l: Map<String, JsonElement>) = JsonArray(listOfNotNull((l["barcode"] as? JsonPrimitive)?.takeIf { it.isString }))

    private fun unit(id: String?) = id?.let { u -> units.firstOrNull { it.str("id") == u } }

    private fun cell(id: String?) = id?.let { c -> cells.firstOrNull { it.str("id") == c } }

    /** The cell a unit stands in: its own, or the one of the unit that holds it. */
    private fun cellOf(u: MutableMap<String, JsonElement>?): String? = u?.let { it.str("location_id") ?: cellOf(unit(it.str("parent_id"))) }

    /** Whether unit [u] is [hu] or stands inside it. */
    private fun inside(u: MutableMap<String, JsonElement>?, hu: String): Boolean =
        u != null && (u.str("id") == hu || inside(unit(u.str("parent_id")), hu))

    private fun owner(s: MutableMap<String, JsonElement>) = s.int("owner_company_id").let { id ->
        "t-$id" to StubData.table("receiving_clients").firstOrNull { it.int("company_id") == id }?.str("name").orEmpty()
    }

    /** One stock row of receiving_stock as a place item: no pick line asks for it, so it has no demand. */
    private fun stockItem(s: MutableMap<String, JsonElement>): JsonObject {
        val sku = skus.firstOrNull { it.str("id") == s.str("sku_id") }
        val u = unit(s.str("handling_unit_id"))
        val codes = sku?.get("barcodes") as? JsonArray ?: JsonArray(emptyList())
        return buildJsonObject {
            put("inventory_item_id", s.str("id"))
            put("sku_id", s.str("sku_id")); put("sku_code", sku?.str("sku_code").orEmpty()); put("product_name", sku?.str("name").orEmpty())
            put("base_article", sku?.str("base_article")); put("variant_token", sku?.str("variant_token"))
            put("barcodes", codes); put("barcode", codes.firstOrNull()?.text()); put("has_barcode", codes.isNotEmpty())
            put("qty_on_hand", s.int("qty_on_hand")); put("qty_allocated", s.int("qty_allocated") ?: 0)
            owner(s).let { (id, name) -> put("owner_tenant_id", id); put("owner_name", name) }
            put("location_code", cell(s.str("location_id") ?: cellOf(u))?.str("code").orEmpty())
            if (u != null) {
                put("handling_unit_id", u.str("id")); put("handling_unit_code", u.str("code")); put("handling_unit_type", u.str("hu_type"))
                put("handling_unit_parent_id", u.str("parent_id")); put("handling_unit_parent_code", unit(u.str("parent_id"))?.str("code"))
            }
        }
    }

    /** A scan of a SKU no pick line asks for: found by its barcode or code among receiving_skus, with the cells that hold it. */
    private fun stockLookup(code: String, req: StubRequest): JsonObject {
        val sku = skus.firstOrNull { s -> s.str("sku_code") == code || (s["barcodes"] as? JsonArray)?.any { it.text() == code } == true }
            ?: return buildJsonObject {
                put("barcode", code); put("found", false); put("kind", "unknown"); put("recommendation", "unknown_barcode")
            }
        val held = synchronized(stock) { stock.filter { it.str("sku_id") == sku.str("id") && (it.int("qty_on_hand") ?: 0) > 0 } }
            .groupBy { it.str("location_id") ?: cellOf(unit(it.str("handling_unit_id"))) }.filterKeys { it != null }
        return buildJsonObject {
            put("barcode", code); put("found", true); put("kind", "sku")
            put("sku_id", sku.str("id")); put("sku_code", sku.str("sku_code")); put("product_name", sku.str("name"))
            put("base_article", sku.str("base_article")); put("variant_token", sku.str("variant_token"))
            put("barcodes", sku["barcodes"] ?: JsonArray(emptyList()))
            put("cells", JsonArray(held.map { (loc, ss) ->
                buildJsonObject {
                    put("location_id", loc); put("location_code", cell(loc)?.str("code").orEmpty())
                    owner(ss.first()).let { (id, name) -> put("owner_tenant_id", id); put("owner_name", name) }
                    val onHand = ss.sumOf { it.int("qty_on_hand") ?: 0 }
                    val allocated = ss.sumOf { it.int("qty_allocated") ?: 0 }
                    put("qty_on_hand", onHand); put("qty_allocated", allocated); put("qty_available", onHand - allocated)
                }
            }))
            put("cells_total", held.size)
            put("recommendation", "not_needed")
            put("stock", stockOf(sku.str("id"), req))
        }
    }

    /** The stock block of [skuId]: at the request's place (if it names one), by the user's warehouses, in total. */
    private fun stockOf(skuId: String?, req: StubRequest): JsonObject {
        val rows = synchronized(stock) { stock.filter { it.str("sku_id") == skuId && (it.int("qty_on_hand") ?: 0) > 0 } }
        fun whereOf(s: MutableMap<String, JsonElement>) = cell(s.str("location_id") ?: cellOf(unit(s.str("handling_unit_id"))))
        val here = req.q("location_id")
        return buildJsonObject {
            if (here != null) put("here", rows.filter { whereOf(it)?.str("id") == here }.sumOf { it.int("qty_on_hand") ?: 0 })
            put("by_warehouse", JsonArray(AuthStub.user(req)?.get("warehouses")?.jsonArray.orEmpty().map { it.jsonObject }.map { w ->
                val at = rows.filter { whereOf(it)?.str("warehouse_id") == w.text("id") }
                val onHand = at.sumOf { it.int("qty_on_hand") ?: 0 }
                val allocated = at.sumOf { it.int("qty_allocated") ?: 0 }
                buildJsonObject {
                    put("warehouse_id", w.text("id")); put("warehouse_name", w.text("name"))
                    put("qty_on_hand", onHand); put("qty_allocated", allocated); put("qty_available", onHand - allocated)
                }
            }))
            put("total", rows.sumOf { it.int("qty_on_hand") ?: 0 })
        }
    }

    private fun find(id: String) = synchronized(lines) { lines.firstOrNull { it.str("line_id") == id } }
        ?: zoneLines.firstOrNull { it.str("line_id") == id }

    private fun externalOf(order: String?) = lines.firstOrNull { it.str("order_id") == order }?.str("marketplace_order_id").orEmpty()

    private fun unauthorized() = StubBackend.error(401, "not signed in")

    private fun now() = OffsetDateTime.now(ZoneOffset.UTC).toString()
}
