/*
 * Stand-in for the maker's WMS backend, warehouse-state area: one seeded warehouse (clients, cells, SKUs, stock
 * placements, handling units, open receipts with lines and supplier boxes) and the endpoints the receiving,
 * KIZ-check, stock, putaway, container and cell jobs call: lookups, receipt scans, box/pallet accept and bind,
 * unidentified goods, putaway tasks, handling-unit moves, inventory transfer/adjust/receipt, receipt batches and
 * storno, cell flags, handling-unit labels (station labels go to the printer stand-in). Every write records an
 * operation whose undo reverses it. State is seeded from stubs/data/receiving_*.json and changed by the requests.
 */
package store.denco.stubs

import java.net.Socket
import java.time.Instant
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import store.denco.stubs.StubData.int
import store.denco.stubs.StubData.str
import store.denco.stubs.StubData.text

private typealias Row = MutableMap<String, JsonElement>

class ReceivingStub : StubArea {

    private val clients = StubData.table("receiving_clients")
    private val locations = StubData.table("receiving_locations")
    private val skus = StubData.table("receiving_skus")
    private val stock = StubData.table("receiving_stock")
    private val units = StubData.table("receiving_units")
    private val receipts = StubData.table("receiving_receipts")
    private val lines = StubData.table("receiving_lines")
    private val boxes = StubData.table("receiving_boxes")
    private val stations = StubData.table("receiving_stations")

    private class Fail(val status: Int, message: String, val extra: Map<String, Any?> = emptyMap()) : RuntimeException(message)

    /** One write: what it changed (undo reverses it, checks say whether it still can). */
    private class Op(val id: String, val user: Int, val kind: String, val receiptId: String?, val at: String) {
        var summary = ""
        var undoText = ""
        var owner: Int? = null
        var qty = 0
        var undoneAt: String? = null
        val undo = mutableListOf<() -> Unit>()
        val checks = mutableListOf<() -> Boolean>()
        /** Stock rows a receipt-type write added to, with the quantity (receipt batches). */
        val received = mutableListOf<Pair<Row, Int>>()
    }

    private val ops = mutableListOf<Op>()
    private val events = mutableListOf<JsonObject>()
    private val replies = mutableMapOf<String, StubResponse>()
    private val putaway = mutableMapOf<String, Pair<String, Int?>>()
    private val flags = mutableListOf<JsonObject>()
    private val kizProblems = mutableListOf<JsonObject>()
    private val unidentified = mutableMapOf<String, MutableList<String>>()
    private val deviceQueues = mutableMapOf<String, JsonObject>()
    private var seq = 1000

    override fun install(backend: StubBackend) = with(backend) {
        // ── Reference data and lookups ──
        api("GET", "inventory/clients") { _, _ -> obj("items" to clients.map { JsonObject(it) }) }
        api("GET", "pack-stations") { req, _ -> stations.filter { it.str("warehouse_id") == req.q("warehouse_id") }.map { JsonObject(it) } }
        api("GET", "locations/by-barcode/{code}") { req, _ -> locOut(locByCode(req.params["code"]!!) ?: notFound("Место")) }
        api("GET", "locations/by-code/{code}") { req, _ -> locOut(locByCode(req.params["code"]!!) ?: notFound("Место")) }
        api("GET", "locations/{id}") { req, _ -> locOut(loc(req.params["id"]) ?: notFound("Место")) }
        api("GET", "skus/by-barcode/{code}") { req, _ -> skuOut(skuByBarcode(req.params["code"]!!) ?: notFound("Товар")) }
        api("POST", "skus/{id}/barcodes") { req, _ ->
            val s = sku(req.params["id"]) ?: notFound("Товар")
            val code = req.json.text("barcode")?.trim().orEmpty()
            val holder = skuByBarcode(code)
            when {
                code.isEmpty() -> throw Fail(422, "Пустой штрихкод")
                holder != null && holder !== s -> throw Fail(409, "Штрихкод уже у товара «${holder.str("name")}»", mapOf("sku_id" to holder.str("id"), "sku_code" to holder.str("sku_code"), "name" to holder.str("name")))
                holder == null -> s["barcodes"] = j(barcodes(s) + code)
            }
            obj("barcode" to code, "id" to "${s.str("id")}-$code", "is_primary" to (barcodes(s).first() == code))
        }
        api("GET", "inventory/sku/{id}/detail") { req, _ ->
            val s = sku(req.params["id"]) ?: notFound("Товар")
            obj("locations" to live().filter { it.str("sku_id") == s.str("id") }.map { r ->
                val l = loc(rowLoc(r))
                obj("location_barcode" to (hu(r.str("handling_unit_id"))?.str("code")?.let { "${l?.str("code")}/$it" } ?: l?.str("code")),
                    "warehouse_code" to warehouse(l?.str("warehouse_id"))?.str("code"), "zone_code" to l?.str("zone"),
                    "qty_on_hand" to qty(r), "qty_allocated" to alloc(r), "qty_available" to qty(r) - alloc(r), "owner_tenant_id" to r.str("owner_company_id"))
            })
        }
        api("GET", "inventory") { req, _ ->
            val rows = live().filter { it.str("sku_id") == req.q("sku_id") && (req.q("location_id") == null || rowLoc(it) == req.q("location_id")) }
            val items = rows.groupBy { it.int("owner_company_id") }.map { (owner, rs) ->
                val s = sku(rs.first().str("sku_id"))!!
                val codes = rs.mapNotNull { loc(rowLoc(it))?.str("code") }.distinct()
                obj("sku_id" to s.str("id"), "sku_code" to s.str("sku_code"), "sku_name" to s.str("name"),
                    "total_on_hand" to rs.sumOf(::qty), "total_allocated" to rs.sumOf(::alloc), "atp" to rs.sumOf { qty(it) - alloc(it) },
                    "locations_count" to codes.size, "locations_top" to codes.take(3), "base_article" to s.str("base_article"),
                    "variant_token" to s.str("variant_token"), "owner_tenant_id" to owner?.toString(), "owner_name" to clientName(owner), "owner_type" to "client")
            }
            obj("items" to items, "total" to items.size, "offset" to 0, "limit" to (req.q("limit")?.toIntOrNull() ?: 50))
        }
        api("GET", "inventory/placements") { req, _ ->
            val huId = req.q("handling_unit_id")
            val rows = live().filter { if (huId != null) it.str("handling_unit_id") == huId else it.str("handling_unit_id") == null && it.str("location_id") == req.q("location_id") }
            obj("items" to rows.map(::placementOut), "total" to rows.size)
        }
        api("GET", "inventory/search") { req, _ ->
            val q = req.q("q").orEmpty().trim().lowercase()
            val company = req.q("company_id")?.toIntOrNull()
            val found = skus.filter { s ->
                (company == null || s.int("owner_company_id") == company) && q.isNotEmpty() &&
                    (listOfNotNull(s.str("name"), s.str("sku_code"), s.str("base_article")) + barcodes(s)).any { q in it.lowercase() }
            }
            obj("items" to found.take(req.q("limit")?.toIntOrNull() ?: 20).map { s ->
                val rs = live().filter { it.str("sku_id") == s.str("id") }
                obj("sku_id" to s.str("id"), "sku_code" to s.str("sku_code"), "sku_name" to s.str("name"), "base_article" to s.str("base_article"),
                    "variant_token" to s.str("variant_token"), "source" to "wms", "already_in_wms" to true, "total_on_hand" to rs.sumOf(::qty),
                    "atp" to rs.sumOf { qty(it) - alloc(it) }, "barcodes" to barcodes(s))
            }, "total" to found.size)
        }

        // ── Receipts ──
        api("GET", "receipts") { req, _ ->
            val open = req.q("open") == "true"
            val list = receipts.filter { !open || it.str("status") in OPEN }
            obj("items" to list.take(req.q("limit")?.toIntOrNull() ?: 50).map(::receiptOut), "total" to list.size, "offset" to 0, "limit" to (req.q("limit")?.toIntOrNull() ?: 50))
        }
        api("GET", "receipts/{id}") { req, _ ->
            val r = receipt(req.params["id"]!!)
            JsonObject(receiptOut(r) + ("lines" to j(linesOf(r).map { l ->
                obj("id" to l.str("id"), "receipt_id" to r.str("id"), "sku_id" to l.str("sku_id"), "expected_qty" to l.int("expected_qty"),
                    "received_qty" to l.int("received_qty"), "status" to lineStatus(l), "created_at" to r.str("created_at"), "updated_at" to (r.str("updated_at") ?: r.str("created_at")))
            })))
        }
        api("GET", "receiving/lookup") { req, _ ->
            val code = req.q("code").orEmpty().trim()
            val byNumber = receipts.filter { it.str("receipt_number").equals(code, true) || it.str("id") == code }
            val box = boxByCode(code)
            val h = huByCode(code)
            val s = skuByBarcode(code)
            when {
                byNumber.isNotEmpty() -> obj("kind" to "receipt", "receipts" to byNumber.map(::brief))
                box != null -> obj("kind" to "supplier_box", "hu_type" to box.str("kind")?.uppercase(), "box_code" to box.str("box_code"), "receipts" to listOf(brief(receipt(box.str("receipt_id")!!))))
                h != null -> obj("kind" to "handling_unit", "handling_unit_id" to h.str("id"), "hu_type" to h.str("hu_type"),
                    "receipts" to listOfNotNull(h.str("receipt_id")?.let { brief(receipt(it)) }))
                locByCode(code) != null -> obj("kind" to "location")
                s != null -> obj("kind" to "sku", "sku_id" to s.str("id"), "receipts" to receipts.filter { r ->
                    r.str("status") in OPEN && linesOf(r).any { it.str("sku_id") == s.str("id") } }.map(::brief))
                else -> notFound("Код $code")
            }
        }
        api("PUT", "receipts/{id}/device-queue") { req, _ ->
            receipt(req.params["id"]!!); deviceQueues[req.json.text("device_id").orEmpty()] = req.json; obj()
        }
        api("GET", "receipts/{id}/bind-candidates") { req, _ ->
            val r = receipt(req.params["id"]!!)
            val q = req.q("q").orEmpty().lowercase()
            linesOf(r).mapNotNull { sku(it.str("sku_id")) }.filter { q.isEmpty() || q in "${it.str("name")} ${it.str("sku_code")}".lowercase() }.map { s ->
                obj("sku_id" to s.str("id"), "sku_code" to s.str("sku_code"), "article_head" to s.str("base_article"), "name" to s.str("name"),
                    "size" to s.str("variant_token"), "has_factory_code" to barcodes(s).isNotEmpty())
            }
        }
        api("POST", "receipts/{id}/scan") { req, uid ->
            val r = receipt(req.params["id"]!!)
            val b = req.json.text("barcode").orEmpty().trim()
            val q = req.json.text("quantity")?.toIntOrNull() ?: 1
            if (req.json["client_scan_id"] == null) {
                // The plain scan of the receipt list: into the receiving zone, listed SKUs only.
                val s = skuByBarcode(b) ?: notFound("Штрихкод $b")
                val line = write(uid, "scan", r) { o -> receiveInto(o, r, s, q, null, null, false) } ?: throw Fail(422, "Товара «${s.str("name")}» нет в поставке")
                obj("receipt_line_id" to line.str("id"), "sku_id" to s.str("id"), "barcode" to b, "expected_qty" to line.int("expected_qty"),
                    "received_qty" to line.int("received_qty"), "line_status" to lineStatus(line))
            } else linkedScan(uid, r, b, q, req.json, req.json.text("unlisted_policy") == "add_line", "barcode")
        }
        api("POST", "receipts/{id}/bind-barcode") { req, uid ->
            val r = receipt(req.params["id"]!!)
            val s = sku(req.json.text("sku_id")) ?: notFound("Товар")
            val b = req.json.text("barcode").orEmpty().trim()
            val holder = skuByBarcode(b)
            if (holder != null && holder !== s) throw Fail(409, "Штрихкод уже у товара «${holder.str("name")}»", mapOf("sku_id" to holder.str("id"), "name" to holder.str("name")))
            if (holder == null) s["barcodes"] = j(barcodes(s) + b)
            linkedScan(uid, r, b, req.json.text("quantity")?.toIntOrNull() ?: 1, req.json, true, "bound")
        }
        api("GET", "receipts/{id}/boxes") { req, uid ->
            val r = receipt(req.params["id"]!!)
            boxes.filter { it.str("receipt_id") == r.str("id") }.map { b ->
                obj("box_code" to b.str("box_code"), "kind" to b.str("kind"), "pallet_code" to b.str("pallet_code"), "total_qty" to boxQty(b),
                    "lines" to boxLines(b), "accepted_at" to b.str("accepted_at"), "damaged_at" to b.str("damaged_at"),
                    "handling_unit_code" to b.str("handling_unit_code"), "bound_by_me" to (b.int("bound_by") == uid))
            }
        }
        api("GET", "receiving/boxes/by-code") { req, _ -> boxCard(boxByCode(req.q("code").orEmpty()) ?: notFound("Короб")) }
        api("POST", "receipts/{id}/boxes/accept") { req, uid ->
            val r = receipt(req.params["id"]!!)
            val b = receiptBox(r, req.json.text("code"))
            if (b.str("accepted_at") != null) return@api boxResult(false, "Короб уже принят", null, b)
            val o = write(uid, "box_accept", r) { o ->
                // A box not yet in a container of ours gets one at the receiving cell, and its goods go into it:
                // the answer's card names it, and the app packs it onto a pallet by that id.
                val h = huByCode(b.str("handling_unit_code").orEmpty()) ?: if (b.str("kind") != "box") null else {
                    val n = (units.mapNotNull { it.str("code")?.removePrefix("BOX-")?.toIntOrNull() }.maxOrNull() ?: 0) + 1
                    mutableMapOf<String, JsonElement>("id" to j("hu-${++seq}"), "code" to j("BOX-" + n.toString().padStart(4, '0')), "hu_type" to j("BOX"),
                        "lifecycle" to j("PLACED"), "warehouse_id" to j(r.str("warehouse_id")), "location_id" to j(locations.first { it.str("buffer") == "true" }.str("id")),
                        "receipt_id" to j(r.str("id")), "owner_company_id" to j(r.int("owner_company_id")), "created_at" to j(now()))
                        .also { u -> units += u; o.undo += { units.remove(u) }; o.set(b, "handling_unit_code", u.str("code")); o.set(b, "bound_by", uid) }
                }
                // A pallet is accepted with the boxes on it that still wait.
                (listOf(b) + onPallet(b).filter { it.str("accepted_at") == null }).forEach { x ->
                    boxItems(x).forEach { (s, q) -> receiveInto(o, r, s, q, null, h?.str("id"), true) }
                    o.set(x, "accepted_at", now()); o.set(x, "status", "accepted")
                }
                o.summary = "Принят короб ${b.str("box_code")}: ${boxQty(b)} шт."; o.undoText = "Короб ${b.str("box_code")} снова ждёт приёмки"; o
            }
            // A line taken over its plan is said in the hint (the app shows it as a warning).
            val over = (boxItems(b) + onPallet(b).flatMap(::boxItems)).mapNotNull { (s, _) -> linesOf(r).firstOrNull { it.str("sku_id") == s.str("id") && lineStatus(it) == "over" }
                ?.let { "${s.str("name")}: ${it.int("received_qty")} из ${it.int("expected_qty")}" } }.distinct()
            boxResult(true, o.summary, o.id, b, over.takeIf { it.isNotEmpty() }?.joinToString(prefix = "Сверх плана — "))
        }
        api("POST", "receipts/{id}/boxes/counted") { req, uid ->
            val r = receipt(req.params["id"]!!)
            val b = receiptBox(r, req.json.text("code"))
            if (b.str("status") == "counted") return@api boxResult(false, "Короб уже пересчитан", null, b)
            val o = write(uid, "box_counted", r) { o ->
                o.set(b, "status", "counted"); o.summary = "Короб ${b.str("box_code")} пересчитан"; o.undoText = "Снять отметку пересчёта"; o
            }
            boxResult(true, o.summary, o.id, b)
        }
        api("POST", "receipts/{id}/boxes/damaged") { req, _ ->
            val b = receiptBox(receipt(req.params["id"]!!), req.json.text("box_code"))
            b["damaged_at"] = j(if (req.json.text("damaged") == "false") null else now()); obj()
        }
        api("POST", "receipts/{id}/boxes/bind") { req, uid ->
            val r = receipt(req.params["id"]!!)
            val b = receiptBox(r, req.json.text("box_code"))
            val h = hu(req.json.text("handling_unit_id")) ?: huByCode(req.json.text("handling_unit_id").orEmpty()) ?: notFound("Тара")
            val holder = huByCode(b.str("handling_unit_code").orEmpty())
            if (holder === h) return@api obj("applied" to false, "summary" to "Короб уже в ${h.str("code")}", "handling_unit" to huOut(h), "holder" to holderOut(h, b))
            if (holder != null && req.json.text("confirm_rebind") != "true")
                throw Fail(409, "Короб уже привязан к ${holder.str("code")}", mapOf("code" to "box_bound", "holder" to holderOut(holder, b)))
            val o = write(uid, "box_bind", r) { o ->
                o.set(b, "handling_unit_code", h.str("code")); o.set(b, "bound_by", uid); o.set(b, "bound_at", now())
                if (h.str("receipt_id") == null) o.set(h, "receipt_id", r.str("id"))
                if (h.int("owner_company_id") == null) o.set(h, "owner_company_id", r.int("owner_company_id"))
                event(h, "SUPPLIER_BOX_BOUND", uid, payload = obj("box_code" to b.str("box_code")))
                o.summary = "Короб ${b.str("box_code")} → ${h.str("code")}"; o.undoText = "Отвязать короб от ${h.str("code")}"; o
            }
            obj("applied" to true, "summary" to o.summary, "operation_id" to o.id, "handling_unit" to huOut(h), "holder" to holderOut(h, b))
        }
        api("POST", "receipts/{id}/pallets/bind") { req, uid ->
            // The app binds our own pallet label (`code`, a container of ours) to the receipt's supplier pallet (`pallet_code`).
            val r = receipt(req.params["id"]!!)
            val h = huByCode(req.json.text("code").orEmpty()) ?: notFound("Тара ${req.json.text("code")}")
            val pallet = receiptBox(r, req.json.text("pallet_code"))
            if (pallet.str("kind") != "pallet") throw Fail(422, "${pallet.str("box_code")} — не паллета")
            pallet.str("handling_unit_code")?.let { return@api boxResult(false, "Паллета уже привязана к $it", null, pallet) }
            val o = write(uid, "pallet_bind", r) { o ->
                o.set(pallet, "handling_unit_code", h.str("code")); o.set(pallet, "label", h.str("code")); o.set(pallet, "bound_by", uid); o.set(pallet, "bound_at", now())
                if (h.str("receipt_id") == null) o.set(h, "receipt_id", r.str("id"))
                if (h.int("owner_company_id") == null) o.set(h, "owner_company_id", r.int("owner_company_id"))
                event(h, "SUPPLIER_PALLET_BOUND", uid, payload = obj("box_code" to pallet.str("box_code")))
                o.summary = "Паллета ${pallet.str("box_code")} → ${h.str("code")}"; o.undoText = "Отвязать паллету от ${h.str("code")}"; o
            }
            boxResult(true, o.summary, o.id, pallet)
        }
        api("POST", "receipts/{id}/unidentified") { req, uid ->
            val r = receipt(req.params["id"]!!)
            val b = req.json.text("barcode").orEmpty().trim()
            val q = req.json.text("quantity")?.toIntOrNull() ?: 1
            val known = skuByBarcode(b)
            val (o, line) = write(uid, "unidentified", r) { o ->
                val s = known ?: mutableMapOf<String, JsonElement>("id" to j("sku-${++seq}"), "sku_code" to j("UNK-$seq"),
                    "name" to j("Неопознанный товар $b"), "owner_company_id" to j(r.int("owner_company_id")), "marking" to j(false), "barcodes" to j(listOf(b)))
                        .also { n -> skus += n; o.undo += { skus.remove(n) } }
                val line = receiveInto(o, r, s, q, req.json.text("location_id"), place(req.json)?.str("id"), true)!!
                o.summary = "Неопознанный товар $b ×$q"; o.undoText = "Убрать неопознанный товар $b ×$q"; o to line
            }
            val uidOut = "un-${o.id}".also { unidentified[it] = mutableListOf() }
            obj("outcome" to if (known == null) "created" else "matched", "unidentified_id" to uidOut, "sku_id" to line.str("sku_id"),
                "sku_name" to sku(line.str("sku_id"))?.str("name"), "receipt_line_id" to line.str("id"), "received_qty" to line.int("received_qty"), "operation_id" to o.id)
        }
        api("POST", "unidentified/{id}/photos") { req, _ ->
            val photos = unidentified[req.params["id"]] ?: notFound("Неопознанный товар")
            val id = Regex("name=\"photo_id\"\\r?\\n\\r?\\n([^\\r\\n]*)").find(String(req.body, Charsets.ISO_8859_1))?.groupValues?.get(1) ?: "p${photos.size + 1}"
            photos += id
            obj("photo_id" to id, "photos" to photos.size)
        }
        api("GET", "receiving/operations/mine") { req, uid ->
            ops.filter { it.user == uid && (req.q("receipt_id") == null || it.receiptId == req.q("receipt_id")) }.asReversed().map { o ->
                obj("id" to o.id, "kind" to o.kind, "summary" to o.summary, "undo_text" to o.undoText, "receipt_id" to o.receiptId, "created_at" to o.at, "undone_at" to o.undoneAt)
            }
        }
        api("POST", "receiving/operations/{id}/undo") { req, _ ->
            val o = undo(req.params["id"]!!)
            obj("operation_id" to o.id, "summary" to "Отменено: ${o.summary}", "instruction" to o.undoText)
        }
        api("POST", "inventory/operations/{id}/undo") { req, _ ->
            val o = undo(req.params["id"]!!)
            obj("kind" to o.kind, "lines" to maxOf(1, o.received.size), "qty" to o.qty, "reference_type" to if (o.receiptId != null) "receipt" else o.kind)
        }

        // ── KIZ check ──
        api("GET", "receipts/{id}/marking") { req, _ -> kizState(receipt(req.params["id"]!!)) }
        api("POST", "receipts/{id}/marking/scan") { req, _ ->
            val r = receipt(req.params["id"]!!)
            val line = linesOf(r).firstOrNull { it.str("id") == req.json.text("line_id") } ?: notFound("Строка")
            val code = req.json.text("code").orEmpty().filter { it.code >= 0x20 }.removePrefix("]d2")
            val gtin = if (code.startsWith("01") && code.length >= 16) code.substring(2, 16) else ""
            val target = linesOf(r).firstOrNull { l -> gtin.isNotEmpty() && sku(l.str("sku_id"))?.let { s -> barcodes(s).any { gtin.trimStart('0') == it.trimStart('0') } } == true }
            val result = when {
                target == null -> "foreign"
                linesOf(r).any { l -> code in kizCodes(l) } -> "repeat"
                target !== line -> "wrong_item"
                else -> "ok".also { line["kiz_codes"] = j(kizCodes(line) + code) }
            }
            if (result == "foreign") r["kiz_foreign"] = j((r.int("kiz_foreign") ?: 0) + 1)
            obj("result" to result, "verified" to kizCodes(line).size, "printed" to (line.int("kiz_printed") ?: 0), "line" to kizLine(r, line),
                "target_line_id" to target?.takeIf { it !== line }?.str("id"), "target_name" to target?.takeIf { it !== line }?.let { sku(it.str("sku_id"))?.str("name") })
        }
        api("POST", "receipts/{id}/marking/problem") { req, uid ->
            val r = receipt(req.params["id"]!!)
            linesOf(r).firstOrNull { it.str("id") == req.json.text("line_id") } ?: notFound("Строка")
            kizProblems += obj("receipt_id" to r.str("id"), "line_id" to req.json.text("line_id"), "kind" to req.json.text("kind"), "by" to uid, "at" to now()); obj()
        }

        // ── Stock writes ──
        api("POST", "inventory/receipt") { req, uid ->
            val s = sku(req.json.text("sku_id")) ?: notFound("Товар")
            val q = req.json.text("quantity")?.toIntOrNull() ?: 0
            // Mode "set" (a cell count) makes the quantity the place's stock, 0 included; any other mode adds it.
            val set = req.json.text("mode") == "set"
            if (q < 0 || q == 0 && !set) throw Fail(422, "Количество должно быть больше нуля")
            val h = hu(req.json.text("handling_unit_id"))
            val l = loc(req.json.text("location_id"))
            if (h == null && l == null) throw Fail(422, "Укажите место")
            val owner = req.json.text("owner_company_id")?.toIntOrNull() ?: s.int("owner_company_id")
            val row = write(uid, "receipt", null) { o ->
                val d = if (set) q - qty(o.add(s, l?.str("id"), h?.str("id"), owner, 0)) else q
                o.owner = owner; o.qty = d
                val row = o.add(s, l?.str("id"), h?.str("id"), owner, d).also { if (!set) o.received += it to q; stamp(it, uid) }
                o.summary = "${if (set) "Пересчитано" else "Оприходовано"}: ${s.str("name")} ×$q → ${h?.str("code") ?: l?.str("code")}"
                o.undoText = if (set) "Вернуть остаток ${q - d}" else "Убрать ${s.str("name")} ×$q"; row
            }
            itemOut(row)
        }
        api("POST", "inventory/receipt/undo") { req, _ ->
            val o = undo(req.json.text("receipt_op_id").orEmpty())
            itemOut(o.received.firstOrNull()?.first ?: throw Fail(422, "Это не оприходование"))
        }
        api("POST", "inventory/adjust") { req, uid ->
            val s = sku(req.json.text("sku_id")) ?: notFound("Товар")
            val d = req.json.text("quantity")?.toIntOrNull() ?: 0
            val h = hu(req.json.text("handling_unit_id"))
            val l = loc(req.json.text("location_id"))
            if (h == null && l == null) throw Fail(422, "Укажите место")
            val owner = req.json.text("owner_company_id")?.toIntOrNull() ?: ownerAt(s, l?.str("id"), h?.str("id"))
            write(uid, "adjust", null) { o ->
                o.qty = kotlin.math.abs(d)
                val row = o.add(s, l?.str("id"), h?.str("id"), owner, d).also { if (d < 0) keepReserve(it, -d) }
                o.summary = "Корректировка ${s.str("name")}: ${if (d > 0) "+" else ""}$d (${req.json.text("reason")})"; o.undoText = "Вернуть остаток ${qty(row) - d}"
                obj("transaction_id" to o.id, "before" to qty(row) - d, "after" to qty(row))
            }
        }
        api("POST", "inventory/transfer") { req, uid ->
            val s = sku(req.json.text("sku_id")) ?: notFound("Товар")
            val q = req.json.text("quantity")?.toIntOrNull() ?: 0
            if (q <= 0) throw Fail(422, "Количество должно быть больше нуля")
            val from = loc(req.json.text("from_location_id"))
            val fromHu = hu(req.json.text("handling_unit_id"))
            val to = loc(req.json.text("to_location_id")) ?: req.json.text("to_location_code")?.let(::locByCode)
            val toHu = hu(req.json.text("to_handling_unit_id"))
            if (fromHu == null && from == null) notFound("Место-источник")
            if (toHu == null && to == null) notFound("Место назначения")
            val owner = req.json.text("owner_company_id")?.toIntOrNull() ?: ownerAt(s, from?.str("id"), fromHu?.str("id"))
            write(uid, "transfer", null) { o ->
                val src = o.add(s, from?.str("id"), fromHu?.str("id"), owner, -q)
                if (req.json.text("move_reserved") != "true") keepReserve(src, q)
                // Taken from the reserve (move_reserved): the part of the reserve the source no longer holds goes with the units.
                val r = minOf(q, alloc(src) - qty(src)).coerceAtLeast(0)
                val dst = o.add(s, to?.str("id"), toHu?.str("id"), owner, q); o.qty = q
                if (r > 0) { o.set(src, "qty_allocated", alloc(src) - r); o.set(dst, "qty_allocated", alloc(dst) + r) }
                o.summary = "${s.str("name")} ×$q: ${fromHu?.str("code") ?: from?.str("code")} → ${toHu?.str("code") ?: to?.str("code")}"
                o.undoText = "Вернуть ${s.str("name")} ×$q в ${fromHu?.str("code") ?: from?.str("code")}"
                obj("status" to "done", "operation_id" to o.id, "summary" to o.summary)
            }
        }
        api("GET", "inventory/receipt-batches") { req, _ ->
            val since = req.q("since")
            obj("items" to batches().filter { (_, os) ->
                (req.q("location_id") == null || os.any { o -> o.received.any { rowLoc(it.first) == req.q("location_id") } }) && (since == null || os.last().at >= since)
            }.map { (key, os) -> batchOut(key, os) })
        }
        api("POST", "inventory/receipt-batches/storno") { req, uid ->
            val key = req.json.text("batch_key")
            val excluded = req.json["excluded_transaction_ids"]?.jsonArray?.mapNotNull { it.text() }.orEmpty()
            val os = batches()[key] ?: notFound("Партия")
            val take = os.filter { it.id !in excluded && it.checks.all { c -> c() } }
            if (take.isEmpty()) throw Fail(409, "Нечего сторнировать")
            val cells = take.flatMap { o -> o.received.mapNotNull { rowLoc(it.first) } }.toSet().size
            take.forEach { undo(it.id) }
            obj("operation_id" to "op-${++seq}", "removed_lines" to take.sumOf { it.received.size }, "removed_qty" to take.sumOf { o -> o.received.sumOf { it.second } }, "cells" to cells)
        }
        api("POST", "counting/flags") { req, uid ->
            val l = loc(req.json.text("location_id")) ?: notFound("Место")
            val s = sku(req.json.text("sku_id"))
            val f = obj("id" to "flag-${++seq}", "location_id" to l.str("id"), "location_code" to l.str("code"), "sku_code" to s?.str("sku_code"),
                "sku_name" to s?.str("name"), "created_at" to now(), "by" to uid)
            flags += f; obj("id" to f.text("id"))
        }
        api("GET", "counting/flags") { req, _ ->
            obj("items" to flags.drop(req.q("offset")?.toIntOrNull() ?: 0).take(req.q("limit")?.toIntOrNull() ?: 50), "total" to flags.size)
        }

        // ── Putaway tasks ──
        api("GET", "putaway-tasks") { _, _ -> units.filter(::awaiting).map { taskOut(it) } }
        api("POST", "putaway-tasks/by-container") { req, _ ->
            taskOut(huByCode(req.json.text("barcode").orEmpty())?.takeIf(::awaiting) ?: notFound("Задание на размещение"))
        }
        api("POST", "putaway-tasks/{id}/start") { req, uid ->
            val h = taskHu(req.params["id"]!!)
            putaway[h.str("id")!!] = "in_progress" to uid; taskOut(h)
        }
        api("POST", "putaway-tasks/{id}/complete") { req, uid ->
            val h = taskHu(req.params["id"]!!)
            val l = loc(req.json.text("location_id")) ?: locByCode(req.json.text("location_barcode").orEmpty()) ?: notFound("Место")
            val id = h.str("id")!!
            write(uid, "putaway", h.str("receipt_id")?.let(::receipt)) { o ->
                placeHu(o, h, l, uid)
                val prev = putaway.put(id, "completed" to uid)
                o.undo += { if (prev == null) putaway.remove(id) else putaway[id] = prev }
            }
            taskOut(h)
        }

        // ── Handling units ──
        api("GET", "handling-units/card") { req, _ ->
            val code = req.q("code").orEmpty().trim()
            val box = boxByCode(code)
            val h = huByCode(code) ?: box?.str("handling_unit_code")?.let(::huByCode) ?: notFound("Тара $code")
            val l = loc(huLoc(h))
            obj("unit" to huOut(h), "path" to ancestors(h).map(::shortOut), "location_id" to l?.str("id"), "location_code" to l?.str("code"),
                "children" to children(h).map(::shortOut),
                "supplier_boxes" to boxes.filter { it.str("handling_unit_code") == h.str("code") }.map {
                    obj("box_code" to it.str("box_code"), "qty" to boxQty(it), "accepted" to (it.str("accepted_at") != null), "damaged" to (it.str("damaged_at") != null))
                },
                "receipt" to h.str("receipt_id")?.let { brief(receipt(it)) }, "owner_names" to deep(h).mapNotNull { clientName(it.int("owner_company_id")) }.distinct(),
                "matched_box_code" to box?.str("box_code"))
        }
        api("GET", "handling-units") { req, _ ->
            fun flag(k: String) = req.q(k)?.let { it == "true" }
            val q = req.q("q")?.trim()?.lowercase()
            val list = units.filter { h ->
                (q.isNullOrEmpty() || q in h.str("code")!!.lowercase()) && (req.q("warehouse_id") == null || h.str("warehouse_id") == req.q("warehouse_id")) &&
                    (req.q("receipt_id") == null || h.str("receipt_id") == req.q("receipt_id")) &&
                    (req.q("lifecycle")?.let { it == h.str("lifecycle") } ?: (h.str("lifecycle") !in TERMINAL)) &&
                    (req.q("content_state") == null || req.q("content_state") == contentState(h)) && flag("overdue_only") != true &&
                    (flag("awaiting_putaway") == null || flag("awaiting_putaway") == awaiting(h)) &&
                    (req.q("location_id") == null || huLoc(h) == req.q("location_id")) && (flag("empty") == null || flag("empty") == deep(h).isEmpty())
            }
            val offset = req.q("offset")?.toIntOrNull() ?: 0
            val limit = req.q("limit")?.toIntOrNull() ?: 50
            val loose = if (flag("awaiting_putaway") == true) locations.filter { it.str("buffer") == "true" }.mapNotNull { l ->
                val rs = live().filter { it.str("handling_unit_id") == null && it.str("location_id") == l.str("id") }
                if (rs.isEmpty()) null else obj("location_id" to l.str("id"), "code" to l.str("code"), "rows" to rs.size, "qty" to rs.sumOf(::qty),
                    "owners" to rs.map { it.int("owner_company_id") }.distinct().size)
            } else emptyList()
            obj("items" to list.drop(offset).take(limit).map { huOut(it) }, "total" to list.size, "offset" to offset, "limit" to limit, "receiving_loose" to loose)
        }
        api("POST", "handling-units") { req, uid ->
            val type = req.json.text("hu_type")?.uppercase() ?: "BOX"
            val prefix = if (type == "PALLET") "PAL-" else "BOX-"
            val n = (units.mapNotNull { it.str("code")?.takeIf { c -> c.startsWith(prefix) }?.removePrefix(prefix)?.toIntOrNull() }.maxOrNull() ?: 0) + 1
            val h = mutableMapOf<String, JsonElement>("id" to j("hu-${++seq}"), "code" to j(prefix + n.toString().padStart(4, '0')), "hu_type" to j(type),
                "lifecycle" to j("CREATED"), "warehouse_id" to j(req.json.text("warehouse_id") ?: "1"), "owner_company_id" to j(req.json.text("owner_company_id")?.toIntOrNull()),
                "description" to j(req.json.text("description")), "created_at" to j(now()))
            units += h; event(h, "CREATED", uid)
            huOut(h)
        }
        api("GET", "handling-units/{id}") { req, _ -> huOut(huOf(req)) }
        api("GET", "handling-units/{id}/events") { req, _ -> huOf(req).let { h -> events.filter { it.text("hu_id") == h.str("id") }.asReversed() } }
        api("POST", "handling-units/{id}/place") { req, uid ->
            val h = huOf(req)
            val l = loc(req.json.text("location_id")) ?: locByCode(req.json.text("location_barcode").orEmpty()) ?: notFound("Место")
            val o = write(uid, "place", h.str("receipt_id")?.let(::receipt)) { o -> placeHu(o, h, l, uid); o }
            huOut(h, o)
        }
        api("POST", "handling-units/{id}/pack") { req, uid ->
            val h = huOf(req)
            val parent = req.json.text("parent_id")?.let { hu(it) ?: huByCode(it) ?: notFound("Тара") }
            if (parent === h || (parent != null && h.str("hu_type") == "PALLET")) throw Fail(422, "Нельзя вложить ${h.str("code")} в ${parent?.str("code")}")
            val o = write(uid, "pack", null) { o ->
                if (parent == null) {
                    o.set(h, "location_id", huLoc(h)); o.set(h, "parent_id", null); event(h, "UNPACKED", uid)
                    o.summary = "${h.str("code")} снят с паллеты"; o.undoText = "Вернуть ${h.str("code")} на паллету"
                } else {
                    val from = huLoc(h)
                    o.set(h, "parent_id", parent.str("id")); o.set(h, "location_id", null); event(h, "PACKED", uid, from, huLoc(parent))
                    o.summary = "${h.str("code")} → ${parent.str("code")}"; o.undoText = "Снять ${h.str("code")} с ${parent.str("code")}"
                }
                o
            }
            huOut(h, o)
        }
        api("POST", "handling-units/{id}/unpack-scan") { req, uid ->
            val h = huOf(req)
            val b = req.json.text("barcode").orEmpty().trim()
            val q = req.json.text("quantity")?.toIntOrNull() ?: 1
            val s = skuByBarcode(b) ?: return@api obj("kind" to "unknown", "barcode" to b, "matched_via" to "none", "applied" to false,
                "hint" to "Штрихкод не найден в каталоге", "handling_unit_id" to h.str("id"))
            val r = h.str("receipt_id")?.let(::receipt)
            val line = write(uid, "unpack_scan", r) { o ->
                if (h.str("lifecycle") == "CREATED") o.set(h, "lifecycle", "OPENED")
                event(h, "UNPACK_SCAN", uid, payload = obj("barcode" to b, "qty" to q))
                o.summary = "${s.str("name")} ×$q → ${h.str("code")}"; o.undoText = "Убрать ${s.str("name")} ×$q из ${h.str("code")}"
                if (r != null) receiveInto(o, r, s, q, null, h.str("id"), true)
                else {
                    if (h.int("owner_company_id") == null) o.set(h, "owner_company_id", s.int("owner_company_id"))
                    o.qty = q; o.add(s, null, h.str("id"), h.int("owner_company_id"), q); null
                }
            }
            obj("kind" to "sku", "barcode" to b, "matched_via" to "barcode", "applied" to true, "receipt_line_id" to line?.str("id"), "sku_id" to s.str("id"),
                "expected_qty" to line?.int("expected_qty"), "received_qty" to line?.int("received_qty"), "line_status" to line?.let(::lineStatus),
                "location_id" to huLoc(h), "handling_unit_id" to h.str("id"), "node_code" to h.str("code"))
        }
        api("POST", "handling-units/{id}/open") { req, uid ->
            val h = huOf(req); h["lifecycle"] = j("OPENED"); event(h, "OPENED", uid); huOut(h)
        }
        api("POST", "handling-units/{id}/close") { req, uid ->
            val h = huOf(req)
            val o = write(uid, "close", null) { o ->
                o.set(h, "lifecycle", if (huLoc(h) != null) "PLACED" else "CREATED"); event(h, "CLOSED", uid)
                o.summary = "${h.str("code")} закрыт"; o.undoText = "Открыть ${h.str("code")} снова"; o
            }
            huOut(h, o)
        }
        api("POST", "handling-units/{id}/move-all") { req, uid ->
            val h = huOf(req)
            val toHu = hu(req.json.text("to_handling_unit_id"))
            val to = loc(req.json.text("to_location_id"))
            if (toHu == null && to == null) notFound("Место назначения")
            if (toHu === h) throw Fail(422, "Нельзя переложить в ту же тару")
            write(uid, "move_all", null) { o ->
                val rows = live().filter { it.str("handling_unit_id") == h.str("id") }
                o.qty = rows.sumOf(::qty)
                rows.forEach { r -> val s = sku(r.str("sku_id"))!!; val q = qty(r)
                    o.add(s, null, h.str("id"), r.int("owner_company_id"), -q); o.add(s, to?.str("id"), toHu?.str("id"), r.int("owner_company_id"), q) }
                val kids = children(h).onEach { c ->
                    if (toHu != null) o.set(c, "parent_id", toHu.str("id")) else { o.set(c, "parent_id", null); o.set(c, "location_id", to!!.str("id")) }
                }
                event(h, "MOVED", uid, huLoc(h), toHu?.let(::huLoc) ?: to?.str("id"))
                o.summary = "Всё из ${h.str("code")} → ${toHu?.str("code") ?: to?.str("code")}: ${o.qty} шт., коробов ${kids.size}"
                o.undoText = "Вернуть всё в ${h.str("code")}"
                obj("operation_id" to o.id, "summary" to o.summary, "boxes" to kids.size, "qty" to o.qty)
            }
        }
        api("POST", "handling-units/{id}/take-out") { req, uid ->
            val h = huOf(req)
            val s = sku(req.json.text("sku_id")) ?: req.json.text("barcode")?.let(::skuByBarcode) ?: notFound("Товар")
            val l = loc(req.json.text("location_id")) ?: req.json.text("location_barcode")?.let(::locByCode) ?: loc(huLoc(h)) ?: throw Fail(422, "Укажите место")
            val rows = live().filter { it.str("handling_unit_id") == h.str("id") && it.str("sku_id") == s.str("id") }
            if (rows.isEmpty()) throw Fail(409, "В ${h.str("code")} нет товара «${s.str("name")}»")
            val q = req.json.text("quantity")?.toIntOrNull() ?: rows.sumOf(::qty)
            write(uid, "take_out", null) { o ->
                var left = q
                rows.forEach { r -> val t = minOf(left, qty(r)); if (t > 0) { left -= t
                    o.add(s, null, h.str("id"), r.int("owner_company_id"), -t); o.add(s, l.str("id"), null, r.int("owner_company_id"), t) } }
                if (left > 0) throw Fail(409, "В ${h.str("code")} только ${q - left} шт.")
                o.qty = q; o.summary = "${s.str("name")} ×$q: ${h.str("code")} → ${l.str("code")}"; o.undoText = "Вернуть ${s.str("name")} ×$q в ${h.str("code")}"
                val remaining = deep(h).sumOf(::qty)
                obj("operation_id" to o.id, "summary" to o.summary, "sku_id" to s.str("id"), "handling_unit_id" to h.str("id"),
                    "location_id" to l.str("id"), "remaining" to remaining, "closed" to false)
            }
        }
        api("POST", "handling-units/{id}/consume") { req, uid ->
            val h = huOf(req)
            val l = loc(huLoc(h)) ?: throw Fail(422, "${h.str("code")} не размещена — некуда выгрузить")
            write(uid, "consume", null) { o ->
                val rows = live().filter { it.str("handling_unit_id") == h.str("id") }
                o.qty = rows.sumOf(::qty)
                rows.forEach { r -> val s = sku(r.str("sku_id"))!!; val q = qty(r)
                    o.add(s, null, h.str("id"), r.int("owner_company_id"), -q); o.add(s, l.str("id"), null, r.int("owner_company_id"), q) }
                val kids = children(h).onEach { c -> o.set(c, "parent_id", null); o.set(c, "location_id", l.str("id")) }
                o.set(h, "lifecycle", "CONSUMED"); o.set(h, "location_id", null); o.set(h, "parent_id", null); event(h, "UNPACKED", uid, l.str("id"), l.str("id"))
                o.summary = "${h.str("code")} разобрана в ${l.str("code")}: ${o.qty} шт."; o.undoText = "Собрать ${h.str("code")} обратно"
                obj("operation_id" to o.id, "summary" to o.summary, "boxes" to kids.size, "qty" to o.qty)
            }
        }
        api("POST", "labels/handling-units") { req, _ ->
            val ids = req.json["handling_unit_ids"]?.jsonArray?.mapNotNull { it.text() }.orEmpty()
            val copies = req.json.text("copies")?.toIntOrNull() ?: 1
            val labels = ids.map { id -> hu(id) ?: notFound("Тара $id") }.flatMap { h -> List(copies) { zpl(h) } }
            val station = req.json.text("station_id")
            if (station == null || req.json.text("channel") == "zpl_raw") return@api obj("labels" to labels)
            val st = stations.firstOrNull { it.str("id") == station } ?: notFound("Станция")
            if (st.str("has_printer") != "true") throw Fail(422, "У станции «${st.str("name")}» нет принтера")
            obj("job_ids" to labels.map { zpl -> Socket("127.0.0.1", PrinterStub.PORT).use { it.getOutputStream().write(zpl.toByteArray()) }; "job-${++seq}" })
        }
    }

    // ── Routing ──

    /** Registers a WMS route: signed-in users only, one request at a time, errors as {detail,message}, replies kept per Idempotency-Key. */
    private fun StubBackend.api(method: String, path: String, h: (StubRequest, Int) -> Any?) = on(method, "api/v1/$path") { req ->
        val uid = AuthStub.user(req)?.int("id") ?: return@on StubBackend.error(401, "Не авторизован")
        synchronized(this@ReceivingStub) {
            val key = req.header("idempotency-key")?.let { "$it ${req.path}" }
            key?.let(replies::get) ?: try {
                when (val r = h(req, uid)) { is StubResponse -> r; else -> StubBackend.ok(j(r)) }
            } catch (f: Fail) {
                StubBackend.ok(j(mapOf("detail" to f.message, "message" to f.message) + f.extra), f.status)
            }.also { if (key != null && it.status < 300) replies[key] = it }
        }
    }

    private fun notFound(what: String): Nothing = throw Fail(404, "$what: не найдено")

    // ── Writes and undo ──

    private fun <T> write(uid: Int, kind: String, r: Row?, body: (Op) -> T): T {
        val o = Op("op-${++seq}", uid, kind, r?.str("id"), now()).apply { owner = r?.int("owner_company_id") }
        try {
            return body(o).also { if (o.undo.isNotEmpty()) ops += o }
        } catch (t: Throwable) {
            o.undo.asReversed().forEach { it() }
            throw t
        }
    }

    private fun Op.set(row: Row, key: String, v: Any?) {
        val old = row[key]
        row[key] = j(v)
        undo += { row.remove(key); if (old != null) row[key] = old }
    }

    /** Changes the stock of [s] at a cell (loose) or in a handling unit by [delta]; the row is made when absent. */
    private fun Op.add(s: Row, locId: String?, huId: String?, owner: Int?, delta: Int): Row {
        val row = stock.firstOrNull {
            it.str("sku_id") == s.str("id") && it.str("handling_unit_id") == huId && (huId != null || it.str("location_id") == locId) && it.int("owner_company_id") == owner
        } ?: mutableMapOf<String, JsonElement>("id" to j("inv-${++seq}"), "sku_id" to j(s.str("id")), "location_id" to j(if (huId == null) locId else null),
            "handling_unit_id" to j(huId), "owner_company_id" to j(owner), "qty_on_hand" to j(0), "qty_allocated" to j(0), "created_at" to j(now())).also { stock += it }
        if (qty(row) + delta < 0) throw Fail(409, "Недостаточно товара «${s.str("name")}»: есть ${qty(row)}")
        row["qty_on_hand"] = j(qty(row) + delta)
        row["last_transaction_id"] = j(id)
        row["updated_at"] = j(now())
        undo += { row["qty_on_hand"] = j(qty(row) - delta) }
        checks += { qty(row) - delta >= 0 }
        return row
    }

    private fun undo(id: String): Op {
        val o = ops.firstOrNull { it.id == id } ?: notFound("Операция")
        if (o.undoneAt != null) throw Fail(409, "Операция уже отменена")
        if (!o.checks.all { it() }) throw Fail(409, "Товар уже перемещён — отменить нельзя")
        o.undo.asReversed().forEach { it() }
        o.undoneAt = now()
        return o
    }

    /** Receives [q] of [s] into receipt [r] at a cell or handling unit (the receiving zone when neither); null when the SKU is not listed and [addLine] is false. */
    private fun receiveInto(o: Op, r: Row, s: Row, q: Int, locId: String?, huId: String?, addLine: Boolean): Row? {
        val line = linesOf(r).firstOrNull { it.str("sku_id") == s.str("id") } ?: if (!addLine) return null else
            mutableMapOf<String, JsonElement>("id" to j("rl-${++seq}"), "receipt_id" to j(r.str("id")), "sku_id" to j(s.str("id")),
                "expected_qty" to j(0), "received_qty" to j(0), "kiz_codes" to JsonArray(emptyList())).also { l -> lines += l; o.undo += { lines.remove(l) } }
        line["received_qty"] = j(line.int("received_qty")!! + q)
        o.undo += { line["received_qty"] = j(line.int("received_qty")!! - q) }
        if (r.str("status") == "new") o.set(r, "status", "in_progress")
        r["updated_at"] = j(now())
        huId?.let(::hu)?.let { h ->
            if (h.str("receipt_id") == null) o.set(h, "receipt_id", r.str("id"))
            if (h.int("owner_company_id") == null) o.set(h, "owner_company_id", r.int("owner_company_id"))
            if (h.str("lifecycle") == "CREATED") o.set(h, "lifecycle", "OPENED")
        }
        val cell = locId ?: if (huId == null) locations.first { it.str("buffer") == "true" }.str("id") else null
        val row = o.add(s, cell, huId, r.int("owner_company_id"), q)
        stamp(row, o.user)
        o.received += row to q
        o.qty += q
        return line
    }

    private fun linkedScan(uid: Int, r: Row, b: String, q: Int, body: JsonObject, addLine: Boolean, via: String): JsonObject {
        val s = skuByBarcode(b) ?: return obj("kind" to "unknown", "barcode" to b, "matched_via" to "none", "applied" to false, "hint" to "Штрихкод не найден в каталоге")
        val h = place(body)
        val l = loc(body.text("location_id"))
        val where = h?.str("code") ?: l?.str("code") ?: "зона приёмки"
        val res = write(uid, "scan", r) { o ->
            val line = receiveInto(o, r, s, q, l?.str("id"), h?.str("id"), addLine) ?: return@write null
            o.summary = "${s.str("name")} ×$q → $where"; o.undoText = "Убрать ${s.str("name")} ×$q из $where"
            o to line
        }
        val (o, line) = res ?: return obj("kind" to "sku", "barcode" to b, "matched_via" to via, "applied" to false, "sku_id" to s.str("id"),
            "hint" to "Товара «${s.str("name")}» нет в поставке", "warning" to "unlisted")
        val over = line.int("received_qty")!! > line.int("expected_qty")!!
        return obj("kind" to "sku", "barcode" to b, "matched_via" to via, "applied" to true, "sku_id" to s.str("id"), "expected_qty" to line.int("expected_qty"),
            "received_qty" to line.int("received_qty"), "line_status" to lineStatus(line), "location_id" to (l?.str("id") ?: h?.let(::huLoc)),
            "handling_unit_id" to h?.str("id"), "node_code" to where, "discrepancy_reason" to body.text("discrepancy_reason"),
            "warning" to if (over) "over_receipt" else null, "operation_id" to o.id, "summary" to o.summary)
    }

    private fun placeHu(o: Op, h: Row, l: Row, uid: Int) {
        val from = huLoc(h)
        o.set(h, "location_id", l.str("id")); o.set(h, "parent_id", null); o.set(h, "lifecycle", "PLACED"); o.set(h, "updated_at", now())
        event(h, "PLACED", uid, from, l.str("id"))
        o.summary = "${h.str("code")} → ${l.str("code")}"; o.undoText = "Вернуть ${h.str("code")} в ${loc(from)?.str("code") ?: "прежнее место"}"
    }

    private fun event(h: Row, type: String, uid: Int, from: String? = null, to: String? = null, payload: JsonObject? = null) {
        events += obj("id" to "ev-${++seq}", "hu_id" to h.str("id"), "event_type" to type, "from_location_id" to from, "to_location_id" to to,
            "actor_user_id" to uid, "ts" to now(), "payload" to payload)
    }

    private fun stamp(row: Row, uid: Int) {
        row["last_by_name"] = j(AuthStub.users().firstOrNull { it.int("id") == uid }?.str("name"))
        row["last_at"] = j(now())
    }

    // ── State lookups ──

    private fun loc(id: String?) = locations.firstOrNull { it.str("id") == id }
    private fun locByCode(c: String) = locations.firstOrNull { it.str("code").equals(c.trim(), true) || it.str("barcode").equals(c.trim(), true) }
    private fun sku(id: String?) = skus.firstOrNull { it.str("id") == id }
    private fun barcodes(s: Row) = s["barcodes"]?.jsonArray?.mapNotNull { it.text() }.orEmpty()
    private fun skuByBarcode(b: String) = skus.firstOrNull { b.trim() in barcodes(it) }
    private fun hu(id: String?) = units.firstOrNull { it.str("id") == id }
    /** A warehouse of the seeded users' (users.json) by its id. */
    private fun warehouse(id: String?) = AuthStub.users().flatMap { it["warehouses"]?.jsonArray.orEmpty() }.map { it.jsonObject.toMutableMap() }.firstOrNull { it.str("id") == id }
    private fun huByCode(c: String) = units.firstOrNull { it.str("code").equals(c.trim(), true) || it.str("id") == c.trim() }
    private fun huOf(req: StubRequest) = hu(req.params["id"]) ?: notFound("Тара")
    private fun place(body: JsonObject) = hu(body.text("handling_unit_id")) ?: body.text("handling_unit_code")?.let(::huByCode)
    private fun huLoc(h: Row): String? = hu(h.str("parent_id"))?.let(::huLoc) ?: h.str("location_id")
    private fun rowLoc(r: Row) = hu(r.str("handling_unit_id"))?.let(::huLoc) ?: r.str("location_id")
    private fun children(h: Row) = units.filter { it.str("parent_id") == h.str("id") }
    private fun ancestors(h: Row): List<Row> = hu(h.str("parent_id"))?.let { ancestors(it) + it }.orEmpty()
    private fun deep(h: Row): List<Row> = live().filter { it.str("handling_unit_id") == h.str("id") } + children(h).flatMap(::deep)
    private fun live() = stock.filter { qty(it) > 0 }
    private fun qty(r: Row) = r.int("qty_on_hand") ?: 0
    private fun alloc(r: Row) = r.int("qty_allocated") ?: 0
    /** Refuses taking [q] off [r] (already taken) when it leaves less than the row's reserve: a transfer and a write-off alike. */
    private fun keepReserve(r: Row, q: Int) { if (qty(r) < alloc(r)) throw Fail(409, "Товар в резерве: свободно ${qty(r) + q - alloc(r)}") }
    private fun clientName(id: Int?) = clients.firstOrNull { it.int("company_id") == id }?.str("name")
    private fun ownerAt(s: Row, locId: String?, huId: String?) = live().firstOrNull {
        it.str("sku_id") == s.str("id") && if (huId != null) it.str("handling_unit_id") == huId else it.str("handling_unit_id") == null && it.str("location_id") == locId
    }?.int("owner_company_id") ?: s.int("owner_company_id")
    private fun awaiting(h: Row) = h.str("parent_id") == null && h.str("lifecycle") !in TERMINAL &&
        (huLoc(h)?.let { loc(it)?.str("buffer") == "true" } ?: true) && deep(h).isNotEmpty()
    private fun taskHu(id: String) = hu(id.removePrefix("pt-"))?.takeIf { awaiting(it) || putaway[it.str("id")] != null } ?: notFound("Задание")
    private fun receipt(id: String) = receipts.firstOrNull { it.str("id") == id } ?: notFound("Поставка")
    private fun linesOf(r: Row) = lines.filter { it.str("receipt_id") == r.str("id") }
    private fun lineStatus(l: Row): String {
        val got = l.int("received_qty") ?: 0
        val want = l.int("expected_qty") ?: 0
        return when { got == 0 -> "pending"; got < want -> "partial"; got == want -> "received"; else -> "over" }
    }
    private fun boxByCode(c: String): Row? {
        val k = c.trim().filter { it.code >= 0x20 }
        // A box is found by its supplier code (SSCC, with or without "00") or by the warehouse's own label on it.
        return boxes.firstOrNull { b -> b.str("box_code").let { it == k || it == "00$k" || it?.removePrefix("00") == k } || b.str("label").equals(k, true) }
    }
    private fun receiptBox(r: Row, code: String?) = boxByCode(code.orEmpty())?.takeIf { it.str("receipt_id") == r.str("id") } ?: notFound("Короб $code в поставке")
    private fun boxItems(b: Row) = b["lines"]?.jsonArray.orEmpty().map { it as JsonObject }.mapNotNull { l -> sku(l.text("sku_id"))?.let { it to (l.text("qty")?.toIntOrNull() ?: 0) } }
    private fun boxQty(b: Row): Int = boxItems(b).sumOf { it.second } + onPallet(b).sumOf(::boxQty)
    /** The boxes on [b] when it is a pallet (none otherwise). */
    private fun onPallet(b: Row) = boxes.filter { b.str("kind") == "pallet" && it.str("pallet_code") == b.str("box_code") }
    private fun boxLines(b: Row) = boxItems(b).map { (s, q) -> obj("sku_code" to s.str("sku_code"), "name" to s.str("name"), "qty" to q) }
    private fun kizCodes(l: Row) = l["kiz_codes"]?.jsonArray?.mapNotNull { it.text() }.orEmpty()
    private fun batches() = ops.filter { it.undoneAt == null && it.received.isNotEmpty() }
        .groupBy { "${it.user}-${it.owner ?: 0}" }

    // ── Wire shapes (field names as in the app's @SerialName) ──

    private fun locOut(l: Row) = obj("id" to l.str("id"), "code" to l.str("code"), "name" to l.str("name"), "warehouse_id" to l.str("warehouse_id"), "barcode" to l.str("barcode"))

    private fun skuOut(s: Row) = obj("id" to s.str("id"), "sku_code" to s.str("sku_code"), "name" to s.str("name"), "base_article" to s.str("base_article"),
        "variant_token" to s.str("variant_token"), "barcodes" to barcodes(s).mapIndexed { i, b -> obj("barcode" to b, "id" to "${s.str("id")}-$b", "is_primary" to (i == 0)) })

    private fun placementOut(r: Row): JsonObject {
        val s = sku(r.str("sku_id"))!!
        val l = loc(rowLoc(r))
        return obj("inventory_item_id" to r.str("id"), "location_id" to l?.str("id"), "location_code" to l?.str("code"), "sku_id" to s.str("id"),
            "sku_code" to s.str("sku_code"), "product_name" to s.str("name"), "barcode" to barcodes(s).firstOrNull(), "qty_on_hand" to qty(r),
            "qty_allocated" to alloc(r), "qty_available" to qty(r) - alloc(r), "owner_tenant_id" to r.str("owner_company_id"),
            "owner_name" to clientName(r.int("owner_company_id")),
            "last_receipt" to r.str("last_at")?.let { obj("by_name" to r.str("last_by_name"), "at" to it) })
    }

    private fun itemOut(r: Row) = obj("id" to r.str("id"), "sku_id" to r.str("sku_id"), "location_id" to (rowLoc(r) ?: ""), "qty_on_hand" to qty(r),
        "qty_allocated" to alloc(r), "qty_available" to qty(r) - alloc(r), "created_at" to (r.str("created_at") ?: SEEDED), "updated_at" to (r.str("updated_at") ?: SEEDED),
        "owner_tenant_id" to r.str("owner_company_id"), "owner_name" to clientName(r.int("owner_company_id")), "owner_type" to "client",
        "last_transaction_id" to r.str("last_transaction_id"))

    private fun receiptOut(r: Row): JsonObject {
        val ls = linesOf(r)
        return obj("id" to r.str("id"), "warehouse_id" to r.str("warehouse_id"), "owner_company_id" to r.int("owner_company_id"), "receipt_number" to r.str("receipt_number"),
            "status" to r.str("status"), "supplier_name" to r.str("supplier_name"), "expected_date" to r.str("expected_date"), "created_at" to r.str("created_at"),
            "updated_at" to (r.str("updated_at") ?: r.str("created_at")), "expected_qty" to ls.sumOf { it.int("expected_qty") ?: 0 },
            "received_qty" to ls.sumOf { it.int("received_qty") ?: 0 }, "boxes_total" to boxes.count { it.str("receipt_id") == r.str("id") && it.str("kind") == "box" },
            "owner_name" to clientName(r.int("owner_company_id")))
    }

    /** ReceiptBriefOut: its quantities are camelCase on the wire (no @SerialName in the app). */
    private fun brief(r: Row): JsonObject {
        val ls = linesOf(r)
        return obj("id" to r.str("id"), "receipt_number" to r.str("receipt_number"), "status" to r.str("status"), "owner_tenant_id" to r.str("owner_company_id"),
            "owner_name" to clientName(r.int("owner_company_id")), "created_at" to r.str("created_at"), "expected_date" to r.str("expected_date"),
            "expectedQty" to ls.sumOf { it.int("expected_qty") ?: 0 }, "receivedQty" to ls.sumOf { it.int("received_qty") ?: 0 },
            "boxesTotal" to boxes.count { it.str("receipt_id") == r.str("id") && it.str("kind") == "box" }, "ownerCompanyId" to r.int("owner_company_id"))
    }

    private fun boxCard(b: Row): JsonObject {
        val r = receipt(b.str("receipt_id")!!)
        val same = boxes.filter { it.str("receipt_id") == r.str("id") && it.str("kind") == b.str("kind") }
        val inPallet = boxes.filter { it.str("pallet_code") == b.str("box_code") }
        val receiptBoxes = boxes.filter { it.str("receipt_id") == r.str("id") && it.str("kind") == "box" }
        val h = huByCode(b.str("handling_unit_code").orEmpty())
        return obj("box_code" to b.str("box_code"), "kind" to b.str("kind"), "index" to same.indexOf(b) + 1, "total" to same.size, "pallet_code" to b.str("pallet_code"),
            "parent_index" to boxes.filter { it.str("kind") == "pallet" && it.str("receipt_id") == r.str("id") }.indexOfFirst { it.str("box_code") == b.str("pallet_code") }.takeIf { it >= 0 }?.plus(1),
            "boxes_count" to inPallet.size, "box_range" to inPallet.takeIf { it.isNotEmpty() }?.let { ps -> receiptBoxes.let { "${it.indexOf(ps.first()) + 1}–${it.indexOf(ps.last()) + 1}" } },
            "handling_unit_id" to h?.str("id"), "handling_unit_code" to h?.str("code"), "status" to (b.str("status") ?: "waiting"), "accepted_at" to b.str("accepted_at"),
            "total_qty" to boxQty(b), "lines" to boxLines(b), "receipt_id" to r.str("id"), "receipt_number" to r.str("receipt_number"), "expected_date" to r.str("expected_date"),
            "owner_name" to clientName(r.int("owner_company_id")), "warehouse_name" to warehouse(r.str("warehouse_id"))?.str("name"))
    }

    private fun boxResult(applied: Boolean, summary: String, opId: String?, b: Row, hint: String? = null) =
        obj("applied" to applied, "summary" to summary, "operation_id" to opId, "hint" to if (applied) hint else summary, "box" to boxCard(b))

    private fun holderOut(h: Row, b: Row) = obj("handling_unit_id" to h.str("id"), "handling_unit_code" to h.str("code"), "location" to loc(huLoc(h))?.str("code"),
        "receipt_id" to h.str("receipt_id"), "receipt_number" to h.str("receipt_id")?.let { receipt(it).str("receipt_number") }, "bound_at" to b.str("bound_at"),
        "bound_by_user_id" to b.int("bound_by"))

    private fun huOut(h: Row, o: Op? = null): JsonObject {
        val all = deep(h)
        val l = loc(huLoc(h))
        return obj("id" to h.str("id"), "warehouse_id" to (h.str("warehouse_id") ?: "1"), "code" to h.str("code"), "barcode" to h.str("code"), "hu_type" to h.str("hu_type"),
            "lifecycle" to h.str("lifecycle"), "quality" to "OK", "content_state" to contentState(h), "owner_tenant_id" to h.str("owner_company_id"),
            "location_id" to l?.str("id"), "parent_id" to h.str("parent_id"), "depth" to ancestors(h).size, "receipt_id" to h.str("receipt_id"),
            "description" to h.str("description"), "sku_count" to all.map { it.str("sku_id") }.distinct().size, "qty_total" to all.sumOf(::qty),
            "children_count" to children(h).size, "location_code" to l?.str("code"), "owner_name" to clientName(h.int("owner_company_id")),
            "operation_id" to o?.id, "summary" to o?.summary, "awaiting_putaway" to awaiting(h), "created_at" to h.str("created_at"),
            "updated_at" to (h.str("updated_at") ?: h.str("created_at")))
    }

    /** KNOWN when the unit (or a unit inside it) holds recorded stock, else UNKNOWN. */
    private fun contentState(h: Row) = if (deep(h).isEmpty()) "UNKNOWN" else "KNOWN"

    private fun shortOut(h: Row) = obj("id" to h.str("id"), "code" to h.str("code"), "hu_type" to h.str("hu_type"), "qty" to deep(h).sumOf(::qty))

    private fun taskOut(h: Row): JsonObject {
        val content = deep(h)
        val skuId = content.firstOrNull()?.str("sku_id")
        // Suggested cell: one already holding the SKU loose, else the first empty storage cell.
        val target = live().firstOrNull { it.str("sku_id") == skuId && it.str("handling_unit_id") == null && loc(it.str("location_id"))?.str("buffer") == null }?.str("location_id")
            ?: locations.firstOrNull { l -> l.str("buffer") == null && stock.none { rowLoc(it) == l.str("id") && qty(it) > 0 } && units.none { huLoc(it) == l.str("id") } }?.str("id")
        val (status, who) = putaway[h.str("id")] ?: ("pending" to null)
        return obj("id" to "pt-${h.str("id")}", "receipt_id" to h.str("receipt_id"), "sku_id" to skuId, "from_location_id" to huLoc(h), "to_location_id" to if (status == "completed") huLoc(h) else target,
            "quantity" to content.sumOf(::qty), "handling_unit_id" to h.str("id"), "handling_unit_code" to h.str("code"), "status" to status, "assigned_to" to who,
            "completed_at" to if (status == "completed") h.str("updated_at") else null, "created_at" to h.str("created_at"), "updated_at" to (h.str("updated_at") ?: h.str("created_at")))
    }

    private fun kizLine(r: Row, l: Row): JsonObject {
        val s = sku(l.str("sku_id"))!!
        val need = l.int("received_qty") ?: 0
        val done = kizCodes(l).size
        return obj("line_id" to l.str("id"), "name" to s.str("name"), "barcode" to barcodes(s).firstOrNull(), "need" to need, "codes" to need,
            "to_apply" to (need - done).coerceAtLeast(0), "printed" to (l.int("kiz_printed") ?: 0), "marked" to done, "marked_scan" to done, "mode" to r.str("mode"),
            "status" to if (need > 0 && done >= need) "done" else "open")
    }

    private fun kizState(r: Row) = obj("receipt_id" to r.str("id"), "mode" to r.str("mode"), "foreign" to (r.int("kiz_foreign") ?: 0),
        "lines" to linesOf(r).filter { sku(it.str("sku_id"))?.str("marking") == "true" }.map { kizLine(r, it) })

    private fun batchOut(key: String, os: List<Op>): JsonObject {
        val rows = os.flatMap { it.received }
        val removable = rows.filter { (row, q) -> qty(row) >= q }
        return obj("batch_key" to key, "performed_by" to os.first().user, "performed_by_name" to AuthStub.users().firstOrNull { it.int("id") == os.first().user }?.str("name"),
            "owner_tenant_id" to os.first().owner?.toString(), "owner_name" to clientName(os.first().owner), "started_at" to os.first().at, "ended_at" to os.last().at,
            "lines" to rows.size, "qty" to rows.sumOf { it.second }, "cells" to rows.mapNotNull { rowLoc(it.first) }.distinct().size,
            "can_remove_lines" to removable.size, "can_remove_qty" to removable.sumOf { it.second }, "can_storno" to removable.isNotEmpty())
    }

    private fun zpl(h: Row) = "^XA^CI28^PW464^LL320^FO20,20^A0N,40,40^FD${h.str("code")}^FS" +
        "^FO20,70^A0N,24,24^FD${clientName(h.int("owner_company_id")) ?: warehouse(h.str("warehouse_id"))?.str("name")}^FS^FO20,110^BCN,120,Y,N,N^FD${h.str("code")}^FS^XZ"

    private companion object {
        const val SEEDED = "2026-12-01T00:00:00Z"
        val OPEN = setOf("new", "in_progress")
        val TERMINAL = setOf("CONSUMED", "SHIPPED", "CANCELLED", "REJECTED")

        fun now(): String = Instant.now().toString()

        /** Kotlin values → JSON (maps, lists, strings, numbers, booleans; null stays null). */
        fun j(v: Any?): JsonElement = when (v) {
            null -> JsonNull
            is JsonElement -> v
            is String -> JsonPrimitive(v)
            is Number -> JsonPrimitive(v)
            is Boolean -> JsonPrimitive(v)
            is Map<*, *> -> JsonObject(v.entries.filter { it.value != null }.associate { it.key.toString() to j(it.value) })
            is Iterable<*> -> JsonArray(v.map(::j))
            else -> JsonPrimitive(v.toString())
        }

        /** An object without its null fields (the app's non-null fields with defaults then take the default). */
        fun obj(vararg p: Pair<String, Any?>) = JsonObject(p.filter { it.second != null }.associate { it.first to j(it.second) })
    }
}
