/*
 * Stand-in backend, inventory area: spot inventory (stocktake-spots: start or resume a spot, count, search a
 * shortage, apply a loss or a surplus, close) and the stocktake hunt (stocktake-hunts: queue, next task, scan,
 * skip, interrupt, and the WMS count of a hunt task), found here (found elsewhere while an earlier find of the item is unchecked:
 * its units carried here move here, any other quantity is refused) and the check of its sources, and the client
 * stocktake (route, cells, scans, a container's lookup, close, finish). The warehouse is the one ReceivingStub seeds:
 * cells, SKUs, containers and stock rows of stubs/data/receiving_locations.json, receiving_skus.json,
 * receiving_units.json and receiving_stock.json (the same in-memory tables, so every area sees one stock). The
 * client stocktakes (one client's stock each) are seeded from inventory_stocktakes.json and the loss and surplus
 * reasons from inventory_reasons.json; spots, hunts, found-here sources and stocktake scans live in memory.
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
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import store.denco.stubs.StubData.int
import store.denco.stubs.StubData.str
import store.denco.stubs.StubData.text

class InventoryStub : StubArea {

    /** The warehouse's storage cells (the receiving buffer is not counted). */
    private val cells get() = StubData.table("receiving_locations").filter { it.str("zone") != "RCV" }
    private val skus get() = StubData.table("receiving_skus")
    private val stockRows get() = StubData.table("receiving_stock")

    private class Line(
        val id: String, val skuId: String, val skuCode: String, val name: String,
        var counted: Int? = null, var attempts: Int = 0, var state: String = "not_counted",
        var applied: JsonObject? = null, var huntId: String? = null,
    )

    private class Spot(val id: String, val number: String, val userId: Int, val cell: MutableMap<String, JsonElement>,
                       val lines: MutableList<Line>, val createdAt: String, var status: String = "in_progress",
                       var seen: Boolean = false)

    private class Task(val id: String, val cell: MutableMap<String, JsonElement>, var state: String = "open", var attempt: Int = 1)

    private class Hunt(val id: String, val number: String, val spotId: String, val lineId: String, val skuId: String,
                       val tasks: MutableList<Task>, var status: String = "in_progress")

    private val spots = mutableListOf<Spot>()
    private val hunts = mutableListOf<Hunt>()
    private val transfers = mutableListOf<JsonObject>()
    private var seq = 0

    override fun install(backend: StubBackend) {
        backend.on("GET", "api/v1/stocktake-spots") { req ->
            val user = AuthStub.user(req) ?: return@on unauthorized()
            val mine = spots.filter { it.userId == user.int("id") && (req.q("status") == null || it.status == req.q("status")) }
            val limit = req.q("limit")?.toIntOrNull() ?: 6
            StubBackend.ok(buildJsonObject {
                put("total", mine.size)
                put("items", JsonArray(mine.reversed().take(limit).map { spotJson(it) }))
            })
        }
        backend.on("POST", "api/v1/stocktake-spots") { req ->
            val user = AuthStub.user(req) ?: return@on unauthorized()
            val code = req.json.text("code").orEmpty().removePrefix("DENCO:").trim()
            val cell = cells.firstOrNull { it.str("code").equals(code, true) }
                ?: return@on if (skuIdOf(code) != null) refusal(422, "Это товар, а не место", "is_sku")
                else refusal(404, "Место $code не найдено", "not_found")
            val restart = req.json["restart"]?.jsonPrimitive?.content == "true"
            val open = spots.lastOrNull { it.cell === cell && it.status == "in_progress" && it.userId == user.int("id") }
            if (open != null && !restart) return@on StubBackend.ok(spotJson(open, resumed = true))
            open?.status = "cancelled"
            val n = ++seq
            val spot = Spot("spot-$n", "ИН-$n", user.int("id")!!, cell, items(cell).mapIndexed { i, it ->
                Line("line-$n-$i", it.str("sku_id")!!, it.str("sku_code")!!, it.str("name")!!)
            }.toMutableList(), now())
            spot.seen = req.json["seen_expected"]?.jsonPrimitive?.content == "true"
            spots += spot
            StubBackend.ok(spotJson(spot))
        }
        backend.on("GET", "api/v1/stocktake-spots/{id}") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val spot = spot(req) ?: return@on StubBackend.error(404, "нет такого пересчёта")
            StubBackend.ok(spotJson(spot))
        }
        backend.on("POST", "api/v1/stocktake-spots/{id}/counts") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val spot = spot(req) ?: return@on StubBackend.error(404, "нет такого пересчёта")
            val counted = mutableMapOf<Line, Int>()
            if (req.json["all_empty"]?.jsonPrimitive?.content == "true") spot.lines.forEach { counted[it] = 0 }
            for (item in req.json["items"]?.jsonArray.orEmpty().map { it.jsonObject }) {
                val qty = item["qty"]!!.jsonPrimitive.content.toInt()
                val line = item.text("line_id")?.let { id -> spot.lines.firstOrNull { it.id == id } }
                    ?: item.text("sku_id")?.let { sku -> spot.lines.firstOrNull { it.skuId == sku } ?: extraLine(spot, sku) }
                    ?: continue
                counted[line] = (counted[line] ?: 0) + qty
            }
            for ((line, qty) in counted) count(spot, line, qty)
            StubBackend.ok(spotJson(spot))
        }
        backend.on("POST", "api/v1/stocktake-spots/{id}/lines/{line}/apply") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val spot = spot(req) ?: return@on StubBackend.error(404, "нет такого пересчёта")
            val line = spot.lines.firstOrNull { it.id == req.params["line"] } ?: return@on StubBackend.error(404, "нет такой строки")
            val diff = diffOf(spot, line) ?: return@on StubBackend.error(409, "строка не посчитана")
            if (line.applied != null || diff == 0) return@on StubBackend.error(409, "расхождения нет")
            val action = req.json.text("action").orEmpty()
            val reason = StubData.table("inventory_reasons").firstOrNull { it.str("code") == req.json.text("reason") && it.str("action") == action }
                ?: return@on StubBackend.error(422, "нет такой причины")
            setStock(spot.cell, line, line.counted!!)
            line.applied = buildJsonObject {
                put("action", action)
                put("reason", reason.str("code"))
                put("reason_label", reason.str("label"))
                put("qty", kotlin.math.abs(diff))
            }
            StubBackend.ok(spotJson(spot))
        }
        backend.on("POST", "api/v1/stocktake-spots/{id}/lines/{line}/search") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val spot = spot(req) ?: return@on StubBackend.error(404, "нет такого пересчёта")
            val line = spot.lines.firstOrNull { it.id == req.params["line"] } ?: return@on StubBackend.error(404, "нет такой строки")
            if (line.huntId == null) {
                val n = ++seq
                val places = cells.filter { c -> c !== spot.cell && c.str("zone") == spot.cell.str("zone") }
                val hunt = Hunt("hunt-$n", "Р-$n", spot.id, line.id, line.skuId,
                    places.mapIndexed { i, c -> Task("task-$n-$i", c) }.toMutableList())
                hunts += hunt
                line.huntId = hunt.id
            }
            StubBackend.ok(spotJson(spot))
        }
        backend.on("POST", "api/v1/stocktake-spots/{id}/close") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val spot = spot(req) ?: return@on StubBackend.error(404, "нет такого пересчёта")
            spot.status = "done"
            StubBackend.ok(spotJson(spot))
        }

        // ── stocktake hunt ──
        backend.on("GET", "api/v1/stocktake-hunts/queue") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            StubBackend.ok(summary())
        }
        backend.on("POST", "api/v1/stocktake-hunts/next") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            StubBackend.ok(next(req.json.text("hunt_id")))
        }
        backend.on("POST", "api/v1/stocktake-hunts/tasks/{id}/skip") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val (hunt, task) = task(req.params["id"]) ?: return@on StubBackend.error(404, "нет такого задания")
            task.state = "skipped"
            StubBackend.ok(next(hunt.id))
        }
        backend.on("POST", "api/v1/stocktake-hunts/tasks/{id}/scan") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val (hunt, task) = task(req.params["id"]) ?: return@on StubBackend.error(404, "нет такого задания")
            val code = req.json.text("code").orEmpty().removePrefix("DENCO:")
            val at = cells.firstOrNull { it.str("code").equals(code, true) }
            val match = when {
                at === task.cell -> "location"
                barcodes(hunt.skuId).contains(code) -> "sku"
                at != null && req.json["switch"]?.jsonPrimitive?.content == "true" -> "location"
                else -> "wrong"
            }
            StubBackend.ok(buildJsonObject {
                put("match", match)
                putJsonObject("scanned") { put("code", code); put("location_code", at?.str("code")) }
                putJsonObject("need") { putJsonObject("location") { put("code", task.cell.str("code")) } }
                put("task", taskJson(hunt, task))
            })
        }
        backend.on("POST", "api/v1/stocktake-hunts/interrupt") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            StubBackend.ok(summary())
        }
        backend.on("POST", "api/v1/stocktake-hunts/tasks/{id}/count") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val (hunt, task) = task(req.params["id"]) ?: return@on StubBackend.error(404, "нет такого задания")
            val qty = req.json["qty"]!!.jsonPrimitive.content.toInt()
            val expected = stock(task.cell, hunt.skuId)
            val diff = qty - expected
            val found = mutableListOf<JsonObject>()
            val attempt = task.attempt
            val outcome = when {
                diff == 0 -> "accepted"
                task.attempt < 2 -> { task.attempt++; "recount" }
                else -> "accepted"
            }
            if (outcome == "accepted") {
                task.state = "done"
                if (diff > 0) found += transfer(hunt, task, diff)
                if (hunt.tasks.none { it.state == "open" }) hunt.status = "done"
            }
            StubBackend.ok(buildJsonObject {
                put("task_id", task.id)
                put("outcome", outcome)
                put("attempt", attempt)
                put("hunt", huntRef(hunt))
                put("found", JsonArray(found))
                put("queue_total", openTasks().size)
                put("accepted_by", if (outcome != "accepted") null else if (diff == 0) "matched" else "two_counts")
                put("expected", expected)
                put("counted", qty)
                put("diff", diff)
            })
        }

        // ── found here: stock found at a place moves here from where it was recorded; the sources are then checked ──
        backend.on("POST", "api/v1/inventory/found-here") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val code = req.json.text("code").orEmpty().removePrefix("DENCO:")
            val place = cells.firstOrNull { it.str("code").equals(code, true) } ?: return@on refusal(404, "Место $code не найдено", "not_found")
            val lines = req.json["lines"]?.jsonArray.orEmpty().map { it.jsonObject }.mapNotNull { line ->
                val skuId = line.text("sku_id") ?: line.text("barcode")?.let { skuIdOf(it) }
                    ?: return@mapNotNull null
                skuId to line["qty"]!!.jsonPrimitive.content.toInt()
            }
            // An item that an unchecked find has brought to another place is listed there: a second find answers
            // found elsewhere, unless it is an adjustment (the channel that the refusal's sheet opens).
            if (req.json.text("channel") != "adjust") {
                lines.firstOrNull { (skuId, _) -> sources.any { it.state == "open" && it.skuId == skuId && it.to !== place } }
                    ?.let { (skuId, qty) -> return@on elsewhere(place, skuId, qty) }
            }
            val results = lines.map { (skuId, qty) -> found(place, skuId, qty) }
            StubBackend.ok(buildJsonObject {
                put("location_id", place.str("id"))
                put("moved", results.sumOf { r -> r["moves"]!!.jsonArray.sumOf { it.jsonObject["qty"]!!.jsonPrimitive.content.toInt() } })
                put("found", results.sumOf { it["found"]!!.jsonPrimitive.content.toInt() })
                put("results", JsonArray(results))
            })
        }
        backend.on("GET", "api/v1/inventory/found-here/confirm-queue") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val open = sources.filter { it.state == "open" }
            StubBackend.ok(buildJsonObject {
                put("total", open.size)
                put("near", open.size)
                put("items", JsonArray(open.take(req.q("limit")?.toIntOrNull() ?: 200).map { it.json() }))
            })
        }
        backend.on("POST", "api/v1/inventory/found-here/{id}/sources/{index}/confirm") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val src = sources.firstOrNull { it.foundId == req.params["id"] && it.index.toString() == req.params["index"] }
                ?: return@on StubBackend.error(404, "нет такой проверки")
            if (src.state != "open") return@on StubBackend.error(409, "уже проверено")
            // A source that still holds the units it gave away was a wrong move: they go back there.
            val qty = req.json["qty"]?.jsonPrimitive?.content?.toIntOrNull()
            src.state = if (req.json["skip"]?.jsonPrimitive?.content == "true") "skipped" else "confirmed"
            if (src.state == "confirmed" && qty != null && qty > 0) {
                val back = minOf(qty, src.qty)
                setStock(src.place, src.skuId, src.skuCode, src.name, stock(src.place, src.skuId) + back)
                setStock(src.to, src.skuId, src.skuCode, src.name, (stock(src.to, src.skuId) - back).coerceAtLeast(0))
            }
            StubBackend.ok(buildJsonObject { put("found_here", buildJsonObject { put("id", src.foundId); put("qty", src.qty) }) })
        }

        // ── client stocktake: one client's stock counted cell by cell along a route ──
        backend.on("GET", "api/v1/stocktakes") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            StubBackend.ok(buildJsonObject { put("items", JsonArray(stocktakes.map { cardJson(it) })) })
        }
        backend.on("GET", "api/v1/stocktakes/{id}/cells") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val cs = stocktake(req) ?: return@on StubBackend.error(404, "нет такой инвентаризации")
            val route = routeCells(cs)
            StubBackend.ok(buildJsonObject {
                put("status", cs.str("status"))
                put("cells_total", route.size)
                put("cells_closed", route.count { csCell(cs, it).state == "closed" })
                put("units_counted", route.sumOf { csCell(cs, it).counted.values.sum() })
                put("next_location_code", route.firstOrNull { csCell(cs, it).state == "todo" }?.str("code"))
                put("cells", JsonArray(route.map { routeCellJson(cs, it) }))
            })
        }
        backend.on("POST", "api/v1/stocktakes/{id}/cells/open") { req ->
            val user = AuthStub.user(req) ?: return@on unauthorized()
            val cs = stocktake(req) ?: return@on StubBackend.error(404, "нет такой инвентаризации")
            val code = req.json.text("code").orEmpty().removePrefix("DENCO:")
            val cell = cells.firstOrNull { it.str("code").equals(code, true) } ?: return@on StubBackend.error(404, "ячейка $code не в маршруте")
            val st = csCell(cs, cell)
            val me = user.int("id")
            if (st.state == "open" && st.openedBy != me && req.json["takeover"]?.jsonPrimitive?.content != "true") {
                return@on StubBackend.ok(buildJsonObject {
                    put("detail", "ячейку считает другой сотрудник"); put("opened_by", st.openedBy.toString()); put("opened_by_name", st.openedByName)
                }, 409)
            }
            if (st.state != "closed") { st.state = "open"; st.openedBy = me; st.openedByName = user.str("name"); st.openedAt = now() }
            StubBackend.ok(cellJson(cs, cell))
        }
        backend.on("GET", "api/v1/stocktakes/{id}/cells/{location_id}") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val cs = stocktake(req) ?: return@on StubBackend.error(404, "нет такой инвентаризации")
            val cell = cells.firstOrNull { it.str("id") == req.params["location_id"] } ?: return@on StubBackend.error(404, "нет такой ячейки")
            StubBackend.ok(cellJson(cs, cell))
        }
        backend.on("POST", "api/v1/stocktakes/{id}/scans") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val cs = stocktake(req) ?: return@on StubBackend.error(404, "нет такой инвентаризации")
            val body = req.json
            val cell = cells.firstOrNull { it.str("id") == body.text("location_id") } ?: return@on StubBackend.error(404, "нет такой ячейки")
            val code = body.text("code")
            val skuId = body.text("sku_id") ?: code?.let { skuIdOf(it) }
            if (skuId == null) return@on StubBackend.ok(buildJsonObject { put("verdict", "unknown") })
            val qty = body["qty"]?.jsonPrimitive?.content?.toIntOrNull() ?: 1
            val st = csCell(cs, cell)
            st.counted[skuId] = (st.counted[skuId] ?: 0) + qty
            val scan = CsScan("scan-${++seq}", cs.str("id")!!, cell, skuId, code, qty, now(), body.text("handling_unit_id"))
            csScans += scan
            StubBackend.ok(scanOut(cs, scan, cell))
        }
        backend.on("POST", "api/v1/stocktakes/{id}/cells/close") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val cs = stocktake(req) ?: return@on StubBackend.error(404, "нет такой инвентаризации")
            val cell = cells.firstOrNull { it.str("id") == req.json.text("location_id") } ?: return@on StubBackend.error(404, "нет такой ячейки")
            csCell(cs, cell).state = "closed"
            StubBackend.ok(cellJson(cs, cell))
        }
        backend.on("POST", "api/v1/stocktakes/{id}/scans/{scan_id}/void") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val cs = stocktake(req) ?: return@on StubBackend.error(404, "нет такой инвентаризации")
            val scan = csScans.firstOrNull { it.id == req.params["scan_id"] && it.stocktake == cs.str("id") && !it.voided }
                ?: return@on StubBackend.error(404, "нет такого скана")
            scan.voided = true
            val st = csCell(cs, scan.cell)
            st.counted[scan.skuId] = ((st.counted[scan.skuId] ?: 0) - scan.qty).coerceAtLeast(0)
            StubBackend.ok(cellJson(cs, scan.cell))
        }
        backend.on("POST", "api/v1/stocktakes/{id}/cells/recount") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val cs = stocktake(req) ?: return@on StubBackend.error(404, "нет такой инвентаризации")
            val cell = cells.firstOrNull { it.str("id") == req.json.text("location_id") } ?: return@on StubBackend.error(404, "нет такой ячейки")
            // With a box, only the live scans that counted into it; without one, the whole cell.
            val hu = req.json.text("handling_unit_id")
            val st = csCell(cs, cell)
            live(cs, cell).filter { hu == null || it.hu == hu }.onEach { it.voided = true }.groupBy { it.skuId }.forEach { (sku, ss) ->
                st.counted[sku] = ((st.counted[sku] ?: 0) - ss.sumOf { it.qty }).coerceAtLeast(0)
            }
            if (hu == null) st.counted.clear()
            StubBackend.ok(cellJson(cs, cell))
        }
        backend.on("GET", "api/v1/stocktakes/{id}/scans") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val list = csScans.filter { sc ->
                sc.stocktake == req.params["id"] && (req.q("location_id") == null || sc.cell.str("id") == req.q("location_id")) &&
                    (req.q("sku_id") == null || sc.skuId == req.q("sku_id"))
            }
            StubBackend.ok(buildJsonObject { put("items", JsonArray(list.reversed().map { it.json() })) })
        }
        backend.on("GET", "api/v1/stocktakes/{id}/handling-units") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val cs = stocktake(req) ?: return@on StubBackend.error(404, "нет такой инвентаризации")
            // A container of the client's by its code (its label's barcode), with the cell it lies in.
            val hu = units.firstOrNull { it.int("owner_company_id") == owner(cs) && it.str("code").equals(req.q("code")?.trim(), true) }
            val at = hu?.let { u -> cells.firstOrNull { it.str("id") == unitCell(u) } }
            StubBackend.ok(buildJsonObject {
                put("found", hu != null)
                put("handling_unit_id", hu?.str("id"))
                put("code", hu?.str("code") ?: req.q("code"))
                put("units_expected", hu?.let { contents(it).values.sum() } ?: 0)
                put("location_id", at?.str("id"))
                put("location_code", at?.str("code"))
            })
        }
        backend.on("POST", "api/v1/stocktakes/{id}/finish") { req ->
            AuthStub.user(req) ?: return@on unauthorized()
            val cs = stocktake(req) ?: return@on StubBackend.error(404, "нет такой инвентаризации")
            cs["status"] = JsonPrimitive("review")
            StubBackend.ok(buildJsonObject { put("status", "review"); put("cells_not_closed", routeCells(cs).count { csCell(cs, it).state != "closed" }) })
        }
    }

    // ── spots ──

    private fun spot(req: StubRequest) = spots.firstOrNull { it.id == req.params["id"] }

    /** The stock of [cell] (of [owner] only, if given) by SKU: sku_id, sku_code, name, barcode, qty. */
    private fun items(cell: MutableMap<String, JsonElement>, owner: Int? = null): List<MutableMap<String, JsonElement>> =
        stockRows.filter { it.str("location_id") == cell.str("id") && (it.int("qty_on_hand") ?: 0) > 0 && (owner == null || it.int("owner_company_id") == owner) }
            .groupBy { it.str("sku_id")!! }
            .mapNotNull { (id, rows) -> skuInfo(id)?.also { it["qty"] = JsonPrimitive(rows.sumOf { r -> r.int("qty_on_hand") ?: 0 }) } }

    private fun skuInfo(skuId: String): MutableMap<String, JsonElement>? = skus.firstOrNull { it.str("id") == skuId }?.let { sku ->
        mutableMapOf(
            "sku_id" to JsonPrimitive(skuId), "sku_code" to JsonPrimitive(sku.str("sku_code")),
            "name" to JsonPrimitive(sku.str("name")), "barcode" to JsonPrimitive(barcodes(skuId).firstOrNull()),
        )
    }

    private fun skuIdOf(barcode: String): String? =
        skus.firstOrNull { sku -> barcodes(sku.str("id")!!).contains(barcode) || sku.str("sku_code") == barcode }?.str("id")

    private fun stock(cell: MutableMap<String, JsonElement>, skuId: String): Int =
        stockRows.filter { it.str("location_id") == cell.str("id") && it.str("sku_id") == skuId }.sumOf { it.int("qty_on_hand") ?: 0 }

    private fun setStock(cell: MutableMap<String, JsonElement>, line: Line, qty: Int) = setStock(cell, line.skuId, line.skuCode, line.name, qty)

    /** Sets the stock of [skuId] at [cell] to [qty]: the first row takes it, other rows there are emptied. */
    @Suppress("UNUSED_PARAMETER")
    private fun setStock(cell: MutableMap<String, JsonElement>, skuId: String, skuCode: String, name: String, qty: Int) {
        val rows = stockRows.filter { it.str("location_id") == cell.str("id") && it.str("sku_id") == skuId }
        rows.drop(1).forEach { it["qty_on_hand"] = JsonPrimitive(0) }
        val row = rows.firstOrNull() ?: mutableMapOf<String, JsonElement>(
            "id" to JsonPrimitive("inv-i${++seq}"), "sku_id" to JsonPrimitive(skuId), "location_id" to JsonPrimitive(cell.str("id")),
            "owner_company_id" to (skus.firstOrNull { it.str("id") == skuId }?.get("owner_company_id") ?: JsonPrimitive(null as Int?)),
            "qty_allocated" to JsonPrimitive(0),
        ).also { stockRows += it }
        row["qty_on_hand"] = JsonPrimitive(qty)
    }

    private fun barcodes(skuId: String): List<String> =
        skus.firstOrNull { it.str("id") == skuId }?.get("barcodes")?.jsonArray?.mapNotNull { it.text() }.orEmpty()

    private fun extraLine(spot: Spot, skuId: String): Line? {
        val sku = skuInfo(skuId) ?: return null
        return Line("${spot.id}-x${spot.lines.size}", skuId, sku.str("sku_code")!!, sku.str("name")!!).also { spot.lines += it }
    }

    private fun diffOf(spot: Spot, line: Line): Int? = line.counted?.let { it - stock(spot.cell, line.skuId) }

    /** A count: a match is final; a difference asks for a second count and is confirmed when that agrees. */
    private fun count(spot: Spot, line: Line, qty: Int) {
        if (line.applied != null) return
        val before = line.counted
        line.counted = qty
        line.attempts++
        val diff = qty - stock(spot.cell, line.skuId)
        line.state = when {
            diff == 0 -> "counted"
            line.attempts >= 2 && before == qty -> "confirmed"
            else -> "recount"
        }
    }

    private fun kindOf(spot: Spot, line: Line): String {
        val diff = diffOf(spot, line) ?: return "not_counted"
        return when { diff == 0 -> "matched"; diff < 0 -> "short"; else -> "surplus" }
    }

    private fun spotJson(spot: Spot, resumed: Boolean = false): JsonObject {
        val kinds = spot.lines.map { kindOf(spot, it) }
        return buildJsonObject {
            put("id", spot.id)
            put("number", spot.number)
            put("status", spot.status)
            putJsonObject("location") { put("id", spot.cell.str("id")); put("code", spot.cell.str("code")) }
            put("seen_expected", spot.seen)
            put("lines", JsonArray(spot.lines.map { l ->
                buildJsonObject {
                    put("id", l.id)
                    put("state", l.state)
                    put("kind", kindOf(spot, l))
                    put("attempts", l.attempts)
                    put("counted", l.counted)
                    if (spot.seen || l.counted != null) put("expected", stock(spot.cell, l.skuId))
                    put("diff", diffOf(spot, l))
                    put("can_apply", l.state == "confirmed" && l.applied == null)
                    putJsonObject("sku") { put("id", l.skuId); put("sku_code", l.skuCode); put("name", l.name) }
                    l.huntId?.let { id -> hunts.firstOrNull { it.id == id } }?.let { h ->
                        putJsonObject("hunt") { put("id", h.id); put("number", h.number); put("status", h.status) }
                    }
                    l.applied?.let { put("applied", it) }
                }
            }))
            putJsonObject("summary") {
                put("matched", kinds.count { it == "matched" })
                put("short", kinds.count { it == "short" })
                put("surplus", kinds.count { it == "surplus" })
                put("not_counted", kinds.count { it == "not_counted" })
            }
            put("total", spot.lines.size)
            put("created_at", spot.createdAt)
            put("resumed", resumed)
        }
    }

    // ── found here ──

    private class Source(val foundId: String, val index: Int, val place: MutableMap<String, JsonElement>,
                         var to: MutableMap<String, JsonElement>, val skuId: String, val skuCode: String, val name: String,
                         val qty: Int, var state: String = "open") {
        fun json() = buildJsonObject {
            put("found_id", foundId)
            put("source_index", index)
            put("location_id", place.str("id"))
            put("location_code", place.str("code"))
            putJsonObject("sku") { put("id", skuId); put("code", skuCode); put("name", name) }
            put("moved_qty", qty)
        }
    }

    private val sources = mutableListOf<Source>()

    /**
     * A find of [skuId] at [place] that unchecked finds have listed at other places. When it is just their units
     * (the same quantity, still held there), they have been carried here: they move here, and those finds' sources now
     * point here. Otherwise it is refused and nothing moves.
     */
    private fun elsewhere(place: MutableMap<String, JsonElement>, skuId: String, qty: Int): StubResponse {
        val sku = skuInfo(skuId)!!
        val listed = sources.filter { it.state == "open" && it.skuId == skuId && it.to !== place }
        val at = listed.groupBy { it.to }.mapValues { (_, ss) -> ss.sumOf { it.qty } }
        val carried = listed.sumOf { it.qty } == qty && at.all { (p, n) -> stock(p, skuId) >= n }
        val moves = if (!carried) emptyList() else at.map { (from, n) ->
            setStock(from, skuId, sku.str("sku_code")!!, sku.str("name")!!, stock(from, skuId) - n)
            buildJsonObject { put("location_id", from.str("id")); put("location_code", from.str("code")); put("qty", n) }
        }
        if (carried) {
            setStock(place, skuId, sku.str("sku_code")!!, sku.str("name")!!, stock(place, skuId) + qty)
            listed.forEach { it.to = place }
        }
        return StubBackend.ok(buildJsonObject {
            put("detail", "Товар числится в другом месте: ${at.keys.joinToString { it.str("code").orEmpty() }}")
            put("code", "found_elsewhere")
            putJsonObject("found_here") {
                putJsonObject("sku") { put("id", skuId); put("code", sku.str("sku_code")); put("name", sku.str("name")) }
                put("qty", qty)
                put("moves", JsonArray(moves))
                put("found", 0)
            }
        }, 409)
    }

    /** [qty] units of [skuId] found at [place]: taken from the places that record them, the rest is new stock. */
    private fun found(place: MutableMap<String, JsonElement>, skuId: String, qty: Int): JsonObject {
        val sku = skuInfo(skuId)!!
        val id = "fh-${++seq}"
        var left = qty
        val moves = mutableListOf<JsonObject>()
        for (from in cells.filter { it !== place && stock(it, skuId) > 0 }) {
            if (left == 0) break
            val take = minOf(left, stock(from, skuId))
            setStock(from, skuId, sku.str("sku_code")!!, sku.str("name")!!, stock(from, skuId) - take)
            left -= take
            sources += Source(id, sources.count { it.foundId == id }, from, place, skuId, sku.str("sku_code")!!, sku.str("name")!!, take)
            moves += buildJsonObject { put("location_id", from.str("id")); put("location_code", from.str("code")); put("qty", take) }
        }
        setStock(place, skuId, sku.str("sku_code")!!, sku.str("name")!!, stock(place, skuId) + qty)
        return buildJsonObject {
            put("id", id)
            put("number", "Н-${id.removePrefix("fh-")}")
            putJsonObject("sku") { put("id", skuId); put("code", sku.str("sku_code")); put("name", sku.str("name")) }
            put("qty", qty)
            put("moves", JsonArray(moves))
            put("found", left)
        }
    }

    // ── client stocktake ──

    private class CsCell(var state: String = "todo", var openedBy: Int? = null, var openedByName: String? = null,
                         var openedAt: String? = null, val counted: MutableMap<String, Int> = mutableMapOf())

    private inner class CsScan(val id: String, val stocktake: String, val cell: MutableMap<String, JsonElement>, val skuId: String,
                               val code: String?, val qty: Int, val at: String, val hu: String?, var voided: Boolean = false) {
        fun json() = buildJsonObject {
            put("scan_id", id)
            put("at", at)
            put("location_id", cell.str("id"))
            put("location_code", cell.str("code"))
            put("sku_id", skuId)
            put("sku_name", skuInfo(skuId)?.str("name"))
            put("kind", if (code != null) "barcode" else "step")
            put("code", code)
            put("qty", qty)
            put("outcome", if (voided) "voided" else "counted")
            put("voidable", !voided)
        }
    }

    /** Client stocktakes, seeded from stubs/data/inventory_stocktakes.json: each counts one client's (owner's) stock. */
    private val stocktakes get() = StubData.table("inventory_stocktakes")
    /** Cell state by stocktake and cell id. */
    private val csCells = mutableMapOf<String, CsCell>()
    private val csScans = mutableListOf<CsScan>()

    private fun stocktake(req: StubRequest) = stocktakes.firstOrNull { it.str("id") == req.params["id"] }

    private fun owner(cs: MutableMap<String, JsonElement>) = cs.int("owner_company_id")

    private fun csCell(cs: MutableMap<String, JsonElement>, cell: MutableMap<String, JsonElement>) =
        csCells.getOrPut("${cs.str("id")}|${cell.str("id")}") { CsCell() }

    /** Whether [cell] has held the client's stock: a stock row of it there, emptied or not, or a container of its there. */
    private fun held(cs: MutableMap<String, JsonElement>, cell: MutableMap<String, JsonElement>) =
        stockRows.any { it.str("location_id") == cell.str("id") && it.int("owner_company_id") == owner(cs) } || tares(cs, cell).isNotEmpty()

    /** Containers (receiving_units): boxes and pallets; their stock rows carry a handling_unit_id and no location. */
    private val units get() = StubData.table("receiving_units")

    /** The id of the cell container [u] lies in: its own, or that of the container it stands in. */
    private fun unitCell(u: MutableMap<String, JsonElement>): String? =
        u.str("location_id") ?: units.firstOrNull { it.str("id") == u.str("parent_id") }?.let { unitCell(it) }

    /** The client's containers in [cell], pallets and the boxes on them. */
    private fun tares(cs: MutableMap<String, JsonElement>, cell: MutableMap<String, JsonElement>) =
        units.filter { it.int("owner_company_id") == owner(cs) && unitCell(it) == cell.str("id") }

    /** What container [u] itself holds by SKU (an inner container's units are its own). */
    private fun contents(u: MutableMap<String, JsonElement>): Map<String, Int> =
        stockRows.filter { it.str("handling_unit_id") == u.str("id") && (it.int("qty_on_hand") ?: 0) > 0 }
            .groupBy { it.str("sku_id")!! }.mapValues { (_, rows) -> rows.sumOf { it.int("qty_on_hand") ?: 0 } }

    /** The client's loose stock in [cell] by SKU ([items] reads rows by location, so no container's). */
    private fun loose(cs: MutableMap<String, JsonElement>, cell: MutableMap<String, JsonElement>) =
        items(cell, owner(cs)).associate { it.str("sku_id")!! to (it.int("qty") ?: 0) }

    /** The client's stock in [cell] by SKU: loose and in its containers there. */
    private fun expected(cs: MutableMap<String, JsonElement>, cell: MutableMap<String, JsonElement>): Map<String, Int> =
        (loose(cs, cell).toList() + tares(cs, cell).flatMap { contents(it).toList() }).groupBy({ it.first }, { it.second }).mapValues { it.value.sum() }

    /** What the live scans in [cell] counted in container [hu] (null: loose), by SKU. */
    private fun countedIn(cs: MutableMap<String, JsonElement>, cell: MutableMap<String, JsonElement>, hu: String?): Map<String, Int> =
        live(cs, cell).filter { it.hu == hu }.groupBy { it.skuId }.mapValues { (_, ss) -> ss.sumOf { it.qty } }

    /** The stocktake's scans in [cell] that still count. */
    private fun live(cs: MutableMap<String, JsonElement>, cell: MutableMap<String, JsonElement>) =
        csScans.filter { !it.voided && it.stocktake == cs.str("id") && it.cell === cell }

    private fun tareLines(expected: Map<String, Int>, counted: Map<String, Int>) = JsonArray((expected.keys + counted.keys).map { id ->
        buildJsonObject { put("sku_id", id); put("expected", expected[id] ?: 0); put("counted", counted[id] ?: 0) }
    })

    /** The route: the cells that hold or held the client's stock, and any cell already opened. */
    private fun routeCells(cs: MutableMap<String, JsonElement>) =
        cells.filter { held(cs, it) || csCells.containsKey("${cs.str("id")}|${it.str("id")}") }

    private fun cardJson(cs: MutableMap<String, JsonElement>) = buildJsonObject {
        val route = routeCells(cs)
        put("id", cs.str("id"))
        put("number", cs.str("number"))
        put("status", cs.str("status"))
        put("client_name", StubData.table("receiving_clients").firstOrNull { it.int("company_id") == owner(cs) }?.str("name"))
        put("check_marking", cs.str("check_marking") == "true")
        put("cells_total", route.size)
        put("cells_closed", route.count { csCell(cs, it).state == "closed" })
        put("units_counted", route.sumOf { csCell(cs, it).counted.values.sum() })
    }

    private fun routeCellJson(cs: MutableMap<String, JsonElement>, cell: MutableMap<String, JsonElement>) = buildJsonObject {
        val st = csCell(cs, cell)
        put("location_id", cell.str("id"))
        put("location_code", cell.str("code"))
        // Stock now, stock before (emptied), or a cell the client never used, opened as extra.
        put("reason", when { loose(cs, cell).isNotEmpty() || tares(cs, cell).isNotEmpty() -> "stock"; held(cs, cell) -> "history"; else -> "extra" })
        put("state", st.state)
        put("opened_by", st.openedBy)
        put("opened_by_name", st.openedByName)
        put("opened_at", st.openedAt)
        put("units_expected", expected(cs, cell).values.sum())
        put("units_counted", st.counted.values.sum())
        put("pallets", tares(cs, cell).count { it.str("hu_type") == "PALLET" })
        put("boxes", tares(cs, cell).count { it.str("hu_type") != "PALLET" })
        put("loose_units", loose(cs, cell).values.sum())
    }

    private fun cellJson(cs: MutableMap<String, JsonElement>, cell: MutableMap<String, JsonElement>): JsonObject {
        val st = csCell(cs, cell)
        val expected = expected(cs, cell)
        val skus = (expected.keys + st.counted.keys).distinct()
        return buildJsonObject {
            for ((k, v) in routeCellJson(cs, cell)) if (k !in listOf("pallets", "boxes", "loose_units")) put(k, v)
            put("lines", JsonArray(skus.map { id ->
                val sku = skuInfo(id)!!
                buildJsonObject {
                    put("sku_id", id)
                    put("sku_code", sku.str("sku_code"))
                    put("name", sku.str("name"))
                    put("barcode", sku.str("barcode"))
                    put("expected", expected[id] ?: 0)
                    put("counted", st.counted[id] ?: 0)
                }
            }))
            // The client's containers that lie here, and any that live scans here counted into (found away from their cell).
            val named = live(cs, cell).mapNotNull { it.hu }.toSet()
            val here = tares(cs, cell)
            put("boxes", JsonArray((here + units.filter { u -> u !in here && u.str("id") in named && u.int("owner_company_id") == owner(cs) }).map { u ->
                val counted = countedIn(cs, cell, u.str("id"))
                val inside = if (u in here) contents(u) else emptyMap()
                buildJsonObject {
                    put("handling_unit_id", u.str("id"))
                    put("code", u.str("code"))
                    put("units_expected", inside.values.sum())
                    put("lines", tareLines(inside, counted))
                    put("hu_type", u.str("hu_type"))
                    put("parent_id", u.str("parent_id"))
                    put("units_counted", counted.values.sum())
                    if (u !in here) put("from_location_code", cells.firstOrNull { it.str("id") == unitCell(u) }?.str("code"))
                }
            }))
            val counted = countedIn(cs, cell, null)
            putJsonObject("loose") {
                put("units_expected", loose(cs, cell).values.sum())
                put("units_counted", counted.values.sum())
                put("lines", tareLines(loose(cs, cell), counted))
            }
        }
    }

    private fun scanOut(cs: MutableMap<String, JsonElement>, scan: CsScan, cell: MutableMap<String, JsonElement>): JsonObject {
        val expectedHere = expected(cs, cell)[scan.skuId] ?: 0
        return buildJsonObject {
            put("verdict", "counted")
            put("counted", true)
            put("qty", scan.qty)
            put("sku_id", scan.skuId)
            put("cell_counted", csCell(cs, cell).counted[scan.skuId] ?: 0)
            put("cell_expected", expectedHere)
            put("listed_cells", JsonArray(cells.filter { c -> c !== cell && expected(cs, c).containsKey(scan.skuId) }
                .map { JsonPrimitive(it.str("code")) }))
        }
    }

    // ── hunts ──

    private fun openTasks() = hunts.filter { it.status == "in_progress" }.flatMap { h -> h.tasks.filter { it.state == "open" }.map { h to it } }

    private fun task(id: String?) = hunts.flatMap { h -> h.tasks.map { h to it } }.firstOrNull { it.second.id == id }

    private fun huntRef(hunt: Hunt) = buildJsonObject { put("id", hunt.id); put("number", hunt.number.filter(Char::isDigit).toIntOrNull() ?: 0); put("status", hunt.status) }

    private fun taskJson(hunt: Hunt, task: Task): JsonObject {
        val sku = skuInfo(hunt.skuId)
        val open = hunt.tasks.filter { it.state == "open" }
        return buildJsonObject {
            put("task_id", task.id)
            put("hunt", huntRef(hunt))
            putJsonObject("location") { put("id", task.cell.str("id")); put("code", task.cell.str("code")) }
            putJsonObject("sku") { put("id", hunt.skuId); put("name", sku?.str("name")) }
            put("reason_kind", "short")
            put("barcodes", JsonArray(barcodes(hunt.skuId).map { JsonPrimitive(it) }))
            put("attempt", task.attempt)
            put("recount", task.attempt > 1)
            putJsonObject("of_sku") { put("index", hunt.tasks.indexOf(task) + 1); put("total", hunt.tasks.size) }
            put("queue_total", openTasks().size)
            put("next_up", JsonArray(open.filter { it !== task }.take(3).map { t ->
                buildJsonObject { putJsonObject("location") { put("code", t.cell.str("code")) } }
            }))
        }
    }

    private fun next(huntId: String?): JsonObject {
        val candidate = openTasks().firstOrNull { huntId == null || it.first.id == huntId } ?: openTasks().firstOrNull()
        return buildJsonObject {
            candidate?.let { (h, t) -> put("task", taskJson(h, t)) }
            put("skipped_only", candidate == null && hunts.any { h -> h.tasks.any { it.state == "skipped" } })
            put("summary", summary())
        }
    }

    /** Surplus at a hunt's place: the units move from the counted spot's cell to this place. */
    private fun transfer(hunt: Hunt, task: Task, surplus: Int): JsonObject {
        val spot = spots.first { it.id == hunt.spotId }
        val line = spot.lines.first { it.id == hunt.lineId }
        val from = spot.cell
        val fromBefore = stock(from, hunt.skuId)
        val toBefore = stock(task.cell, hunt.skuId)
        val qty = minOf(surplus, fromBefore)
        setStock(from, line, fromBefore - qty)
        setStock(task.cell, line.skuId, line.skuCode, line.name, toBefore + qty)
        val t = buildJsonObject {
            put("id", "tr-${++seq}")
            put("qty", qty)
            put("hunt_id", hunt.id)
            put("sku_name", line.name)
            put("from_location_code", from.str("code"))
            put("to_location_code", task.cell.str("code"))
            put("from_before", fromBefore)
            put("from_after", fromBefore - qty)
            put("to_before", toBefore)
            put("to_after", toBefore + qty)
        }
        transfers += t
        return t
    }

    private fun summary(): JsonObject = buildJsonObject {
        put("tasks_total", openTasks().size)
        openTasks().firstOrNull()?.let { (h, t) ->
            putJsonObject("nearest") {
                put("location_code", t.cell.str("code"))
                put("sku_name", skuInfo(h.skuId)?.str("name"))
            }
        }
        put("checked_today", hunts.sumOf { h -> h.tasks.count { it.state == "done" } })
        putJsonObject("applied") {
            put("confirmed_places", hunts.sumOf { h -> h.tasks.count { it.state == "done" } })
            put("units_transferred", transfers.sumOf { it["qty"]!!.jsonPrimitive.content.toInt() })
            put("transfers", JsonArray(transfers))
        }
        put("resume", false)
    }

    private fun unauthorized() = StubBackend.error(401, "unauthorized")

    private fun refusal(status: Int, message: String, code: String) =
        StubBackend.ok(buildJsonObject { put("detail", message); put("message", message); put("code", code) }, status)

    private fun now() = OffsetDateTime.now(ZoneOffset.UTC).withNano(0).toString()
}
