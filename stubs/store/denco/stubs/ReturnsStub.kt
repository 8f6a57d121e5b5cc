/*
 * Stand-in backend, returns area: returns receiving (scan, defect reasons, price, grade, defect media, put-away,
 * missing, sticker print, carts), driver pickup trips (list, start, act photo, close), marketplace supply boxes
 * (incoming list, card supplies, QR, snapshot, claim/release, delta, new box, changes) and the app update
 * (the published version, seeded as the app's own, and an APK of that version built here with aapt). State is seeded from
 * stubs/data/returns_*.json and changed by the requests; the cells and containers are the warehouse's (receiving_*.json).
 */
package store.denco.stubs

import java.io.File
import java.time.Instant
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import store.denco.stubs.StubData.int
import store.denco.stubs.StubData.str
import store.denco.stubs.StubData.text

class ReturnsStub : StubArea {

    private val cards = StubData.table("returns_cards")
    private val reasons = StubData.table("returns_reasons")
    private val trips = StubData.table("returns_trips")
    private val supplies = StubData.table("returns_supplies")
    private val prices = StubData.table("returns_prices")
    /** The published app version (one row); a test raises it to offer an update. */
    private val update = StubData.table("returns_update")
    /** The warehouse's cells and containers (receiving_*.json): a return goes to a cell, a new supply box is a container. */
    private val locations = StubData.table("receiving_locations")
    private val units = StubData.table("receiving_units")

    /** Open and closed carts: code → (warehouse, closed). */
    private val carts = linkedMapOf<String, Pair<String, Boolean>>()
    /** Boxes of each supply: supply id → boxes (id, code, claim user, product → qty). */
    private class Box(val id: String, val code: String, var claim: Int? = null, val items: MutableMap<String, Int> = linkedMapOf())
    private val boxes = mutableMapOf<String, MutableList<Box>>()
    private val versions = mutableMapOf<String, Int>()
    /** Return stickers sent to the station printer, by short code. */
    val printed = mutableListOf<String>()
    /** Act photos received per pickup request. */
    val actPhotos = mutableMapOf<String, Int>()
    private var shortSeq = 100

    override fun install(backend: StubBackend) {
        val v1 = "api/v1/"
        cards.mapNotNull { it.str("cart_code")?.let { c -> c to (it.str("warehouse_id") ?: "1") } }
            .forEach { (c, wh) -> carts[c] = wh to false }

        // ── Returns receiving ──
        // The signed-in user's warehouses (the returns flow works on one of them).
        backend.on("GET", v1 + "warehouses") { req ->
            val user = AuthStub.user(req) ?: return@on StubBackend.error(401, "Не авторизован")
            val mine = user["warehouses"]?.jsonArray.orEmpty().map { it.jsonObject }
            StubBackend.ok(buildJsonObject {
                put("items", JsonArray(mine.map { w -> buildJsonObject {
                    put("id", w.text("id")); put("code", w.text("code")); put("name", w.text("name")); put("is_active", true)
                } }))
                put("total", mine.size)
            })
        }
        backend.on("POST", v1 + "returns/scan") { req -> auth(req) {
            val code = req.json.text("code")?.trim().orEmpty()
            val hits = cards.filter { it.str("scan_code").equals(code, true) || it.str("short_code").equals(code, true) }
            val chosen = req.json.text("order_id")?.let { o -> hits.filter { it.str("order_number") == o || it.str("id") == o } } ?: hits
            StubBackend.ok(buildJsonObject {
                when {
                    chosen.isEmpty() -> put("kind", "unidentified")
                    chosen.size > 1 -> {
                        put("kind", "ambiguous")
                        putJsonArray("candidates") {
                            chosen.forEach { c -> add(buildJsonObject {
                                put("marketplace", c.str("marketplace")); put("order_number", c.str("order_number"))
                                put("order_id", c.str("id")); put("sku_id", c.str("sku_id"))
                                put("sku_code", c.str("sku_code")); put("product_name", c.str("product_name")); put("qty", c.int("qty") ?: 1)
                            }) }
                        }
                    }
                    else -> { put("kind", "found"); put("receipt", card(chosen.single())) }
                }
            })
        } }
        backend.on("GET", v1 + "returns/defect-reasons") { req -> auth(req) {
            StubBackend.ok(JsonArray(reasons.map { r -> buildJsonObject { put("code", r.str("code")); put("label", r.str("label")) } }))
        } }
        backend.on("GET", v1 + "returns/{id}/price-preview") { req -> withCard(req) { c ->
            // The card's client's price list (stubs/data/returns_prices.json).
            val p = prices.firstOrNull { it.str("client_name") == c.str("client_name") } ?: return@withCard StubBackend.error(404, "Нет прайса клиента")
            StubBackend.ok(buildJsonObject {
                putJsonObject("grades") { put("good", p.str("good")); put("good_package", p.str("good_package")); put("defect", reasonPrice(c.str("defect_reason")).toString()) }
                put("extras", p["extras"]!!)
                put("extras_billed", p.str("extras_billed") == "true")
            })
        } }
        backend.on("POST", v1 + "returns/{id}/grade") { req -> withCard(req) { c ->
            val grade = req.json.text("grade") ?: return@withCard StubBackend.error(422, "Не указан грейд")
            if (c.str("status") in SETTLED) return@withCard StubBackend.error(409, "Возврат уже принят")
            val cart = req.json.text("cart_code")
            // A good return without a cart goes to the cell the app names (its id, else the scanned code) or the suggested one.
            val id = req.json.text("location_id")
            val code = if (id == null) req.json.text("place_code") ?: c.str("suggested_cell") else null
            val cell = cellOf(c, id, code)
            if (cart == null && grade != "defect" && cell == null) return@withCard noCell(code ?: id)
            c["grade"] = JsonPrimitive(grade)
            req.json.text("defect_reason")?.let { c["defect_reason"] = JsonPrimitive(it) }
            if (c.str("short_code") == null) c["short_code"] = JsonPrimitive("RT-%04d".format(++shortSeq))
            c["graded_at"] = JsonPrimitive(Instant.now().toString())
            when {
                cart != null -> {
                    if (carts[cart]?.second == true) return@withCard StubBackend.error(409, "Тележка закрыта")
                    carts.getOrPut(cart) { (c.str("warehouse_id") ?: "1") to false }
                    c["cart_code"] = JsonPrimitive(cart); c["status"] = JsonPrimitive("in_cart")
                }
                // The warehouse has no quarantine cell seeded: the app then names any quarantine cell.
                grade == "defect" -> { c["status"] = JsonPrimitive("quarantine"); c["location"] = JsonNull }
                else -> {
                    c["status"] = JsonPrimitive("stocked"); c["put_away_at"] = JsonPrimitive(Instant.now().toString())
                    c["location"] = cell!!
                }
            }
            StubBackend.ok(card(c))
        } }
        backend.on("POST", v1 + "returns/{id}/defect-media") { req -> withCard(req) { c ->
            val files = Regex("name=\"files\"").findAll(String(req.body, Charsets.ISO_8859_1)).count()
            if (files == 0) return@withCard StubBackend.error(422, "Нет файлов")
            c["media_count"] = JsonPrimitive((c.int("media_count") ?: 0) + files)
            StubBackend.ok(card(c))
        } }
        backend.on("POST", v1 + "returns/putaway") { req -> auth(req) {
            val code = req.json.text("code")
            val c = cards.firstOrNull { it.str("short_code") == code } ?: return@auth StubBackend.error(404, "Стикер не найден")
            if (c.str("status") != "in_cart" && c.str("status") != "missing") return@auth StubBackend.error(409, "Уже размещено")
            val place = req.json.text("place_code") ?: c.str("suggested_cell")
            c["location"] = cellOf(c, null, place) ?: return@auth noCell(place)
            c["status"] = JsonPrimitive("stocked"); c["put_away_at"] = JsonPrimitive(Instant.now().toString())
            StubBackend.ok(card(c))
        } }
        backend.on("POST", v1 + "returns/{id}/missing") { req -> withCard(req) { c ->
            c["status"] = JsonPrimitive("missing"); StubBackend.ok(card(c))
        } }
        backend.on("POST", v1 + "returns/{id}/print") { req -> withCard(req) { c ->
            val code = c.str("short_code") ?: return@withCard StubBackend.error(409, "У возврата нет стикера")
            printed += code
            c["sticker_printed"] = JsonPrimitive(true)
            StubBackend.ok(buildJsonObject { put("job_id", "job-$code"); put("status", "sent"); put("short_code", code) })
        } }
        backend.on("GET", v1 + "returns/carts") { req -> auth(req) {
            val wh = req.q("warehouse_id")
            StubBackend.ok(JsonArray(carts.filter { wh == null || it.value.first == wh }.map { (code, v) -> cartOf(code, v.second, false) }))
        } }
        backend.on("POST", v1 + "returns/carts") { req -> auth(req) {
            val code = "CART-%02d".format(carts.size + 1)
            carts[code] = (req.json.text("warehouse_id") ?: "1") to false
            StubBackend.ok(cartOf(code, false, false), 201)
        } }
        backend.on("GET", v1 + "returns/carts/{code}") { req -> auth(req) {
            val cart = carts[req.params["code"]] ?: return@auth StubBackend.error(404, "Тележка не найдена")
            StubBackend.ok(cartOf(req.params["code"]!!, cart.second, true))
        } }
        backend.on("POST", v1 + "returns/carts/{code}/close") { req -> auth(req) {
            val code = req.params["code"]!!
            val cart = carts[code] ?: return@auth StubBackend.error(404, "Тележка не найдена")
            carts[code] = cart.first to true
            StubBackend.ok(cartOf(code, true, true))
        } }

        // ── Driver trips ──
        backend.on("GET", v1 + "returns/driver/trips") { req -> auth(req) { uid ->
            StubBackend.ok(JsonArray(trips.filter { it.int("driver") == uid && it.str("status") != "closed" }.map { JsonObject(it - "driver") }))
        } }
        backend.on("POST", v1 + "returns/trips/{id}/start") { req -> withTrip(req) { t ->
            if (t.str("status") == "closed") return@withTrip StubBackend.error(409, "Рейс закрыт")
            t["status"] = JsonPrimitive("in_transit")
            StubBackend.ok(buildJsonObject { put("id", t.str("id")); put("status", "in_transit") })
        } }
        backend.on("POST", v1 + "returns/pickups/{id}/act-photo") { req -> auth(req) {
            val id = req.params["id"]!!
            if (trips.none { t -> t["points"]!!.jsonArray.any { it.jsonObject.text("request_id") == id } }) {
                return@auth StubBackend.error(404, "Заявка не найдена")
            }
            actPhotos[id] = (actPhotos[id] ?: 0) + 1
            StubBackend.ok(buildJsonObject { put("ok", true); put("photos", actPhotos[id]) })
        } }
        backend.on("POST", v1 + "returns/trips/{id}/close") { req -> withTrip(req) { t ->
            if (t.str("status") != "in_transit") return@withTrip StubBackend.error(409, "Рейс не начат")
            val actual = req.json["actuals"]?.jsonArray.orEmpty().associate { it.jsonObject.text("request_id") to it.jsonObject.text("places") }
            t["points"] = JsonArray(t["points"]!!.jsonArray.map { p ->
                val places = actual[p.jsonObject.text("request_id")]?.toIntOrNull() ?: 0
                JsonObject(p.jsonObject + mapOf("status" to JsonPrimitive(if (places > 0) "picked" else "declined"), "units" to JsonPrimitive(places)))
            })
            t["status"] = JsonPrimitive("closed")
            StubBackend.ok(buildJsonObject { put("id", t.str("id")); put("status", "closed") })
        } }

        // ── Marketplace supply boxes ──
        backend.on("GET", v1 + "mp-incoming-supplies") { req -> auth(req) {
            StubBackend.ok(buildJsonObject { put("items", JsonArray(supplies.map { s -> buildJsonObject {
                put("id", s.str("id")); put("client_name", s.str("client_name")); put("marketplace", s.str("marketplace"))
                put("supply_number", s.str("supply_number")); put("mp_warehouse_name", s.str("mp_warehouse_name"))
                put("supply_date", s.str("supply_date")); put("card_id", s.str("card_id"))
            } })) })
        } }
        backend.on("GET", v1 + "board-cards/{card}/mp-supplies") { req -> auth(req) {
            StubBackend.ok(buildJsonObject { put("supplies", JsonArray(supplies.filter { it.str("card_id") == req.params["card"] }.map { s ->
                buildJsonObject { put("id", s.str("id")); put("mp_supply_number", s.str("supply_number")) }
            })) })
        } }
        backend.on("GET", v1 + "board-card-mp-supplies/qr/resolve") { req -> auth(req) {
            // A supply's QR is "SUP:" and the supply's id or number.
            val payload = req.q("payload").orEmpty().trim()
            if (!payload.startsWith("SUP:", ignoreCase = true)) return@auth StubBackend.error(422, "Это не QR-код поставки")
            val key = payload.substring(4)
            val s = supplies.firstOrNull { key.equals(it.str("id"), true) || key.equals(it.str("supply_number"), true) }
                ?: return@auth StubBackend.error(404, "Поставка не найдена")
            StubBackend.ok(buildJsonObject { put("supply_id", s.str("id")); put("card_id", s.str("card_id")); put("version", version(s.str("id")!!)) })
        } }
        backend.on("GET", v1 + "board-card-mp-supplies/{id}/tsd-snapshot") { req -> withSupply(req) { s -> StubBackend.ok(snapshot(s)) } }
        backend.on("GET", v1 + "board-card-mp-supplies/{id}/layout/changes") { req -> withSupply(req) { s ->
            val v = version(s.str("id")!!)
            StubBackend.ok(buildJsonObject { put("version", v); put("changed", v > (req.q("since")?.toIntOrNull() ?: 0)) })
        } }
        backend.on("POST", v1 + "board-card-mp-supplies/{id}/boxes/{hu}/claim") { req -> withBox(req) { _, b, uid ->
            if (b.claim != null && b.claim != uid) StubBackend.error(409, "Короб занят: ${userName(b.claim!!)}")
            else { b.claim = uid; StubBackend.ok(buildJsonObject { put("ok", true) }) }
        } }
        backend.on("POST", v1 + "board-card-mp-supplies/{id}/boxes/{hu}/release") { req -> withBox(req) { _, b, uid ->
            if (b.claim == uid) b.claim = null
            StubBackend.ok(buildJsonObject { put("ok", true) })
        } }
        backend.on("POST", v1 + "board-card-mp-supplies/{id}/boxes/{hu}/delta") { req -> withBox(req) { s, b, uid ->
            if (s.str("locked") == "true") return@withBox StubBackend.error(423, "Поставка заблокирована")
            if (b.claim != null && b.claim != uid) return@withBox StubBackend.error(409, "Короб занят: ${userName(b.claim!!)}")
            val item = req.json.text("item") ?: return@withBox StubBackend.error(422, "Нет товара")
            val k = req.json.text("k")?.toIntOrNull() ?: 0
            val product = products(s).firstOrNull { it.text("product_id") == item } ?: return@withBox StubBackend.error(422, "Товара нет в поставке")
            val planned = product.text("planned")!!.toInt()
            val allocated = boxesOf(s).sumOf { it.items[item] ?: 0 }
            val now = (b.items[item] ?: 0) + k
            when {
                now < 0 -> StubBackend.error(422, "Нечего убирать")
                allocated + k > planned -> StubBackend.error(409, "Сверх плана: план $planned, разложено $allocated")
                else -> {
                    if (now == 0) b.items.remove(item) else b.items[item] = now
                    val v = bump(s.str("id")!!)
                    StubBackend.ok(buildJsonObject {
                        put("hu_id", b.id); put("product_id", item); put("quantity", now); put("box_total", b.items.values.sum())
                        put("allocated", allocated + k); put("planned", planned); put("free", planned - allocated - k); put("version", v)
                        put("ready", products(s).all { p -> boxesOf(s).sumOf { it.items[p.text("product_id")] ?: 0 } >= p.text("planned")!!.toInt() })
                    })
                }
            }
        } }
        backend.on("POST", v1 + "board-cards/{card}/handling-units") { req -> auth(req) {
            val s = supplies.firstOrNull { it.str("id") == req.json.text("supply_id") && it.str("card_id") == req.params["card"] }
                ?: return@auth StubBackend.error(404, "Поставка не найдена")
            val list = boxesOf(s)
            val n = list.size + 1
            val box = Box("hu-${s.str("id")}-$n", req.json.text("barcode") ?: "BOX-%03d".format(n)).also { list += it }
            units += (s.filterKeys { it == "warehouse_id" || it == "owner_company_id" } + mapOf("id" to JsonPrimitive(box.id),
                "code" to JsonPrimitive(box.code), "hu_type" to JsonPrimitive("BOX"), "lifecycle" to JsonPrimitive("CREATED"),
                "created_at" to JsonPrimitive(Instant.now().toString()))).toMutableMap()
            bump(s.str("id")!!)
            StubBackend.ok(buildJsonObject { put("ok", true) }, 201)
        } }

        // ── App update (public client, no auth) ──
        backend.on("GET", v1 + "assembly-proxy/assemblr/install/version") { _ ->
            val u = update.first()
            StubBackend.ok(buildJsonObject {
                put("versionCode", u.int("version_code")); put("versionName", u.str("version_name")); put("mandatory", u.str("mandatory") == "true")
            })
        }
        backend.on("GET", v1 + "assembly-proxy/assemblr/install/apk") { _ ->
            StubResponse(200, apk(update.first().int("version_code")!!, update.first().str("version_name")!!), "application/vnd.android.package-archive")
        }
    }

    // ── Shapes ──

    private fun card(c: MutableMap<String, JsonElement>): JsonObject =
        JsonObject(c.filterKeys { it != "warehouse_id" && it != "suggested_cell" && it != "media_count" } +
            ("location" to (c["location"] ?: cellOf(c, null, c.str("suggested_cell")) ?: JsonNull)))

    /** The cell of the card's warehouse with [id], or with [code] as a cell's code or barcode; null when there is none. */
    private fun cellOf(c: MutableMap<String, JsonElement>, id: String?, code: String?) = locations.firstOrNull { l ->
        l.str("warehouse_id") == (c.str("warehouse_id") ?: "1") &&
            (id != null && l.str("id") == id || code != null && (l.str("code").equals(code.trim(), true) || l.str("barcode").equals(code.trim(), true)))
    }?.let { l -> buildJsonObject { put("id", l.str("id")); put("code", l.str("code")) } }

    /** The refusal of a place that is no cell of the warehouse. */
    private fun noCell(code: String?) = StubBackend.error(422, code?.let { "Ячейка $it не найдена на складе" } ?: "Не указана ячейка")

    private fun cartOf(code: String, closed: Boolean, detail: Boolean): JsonObject {
        val items = cards.filter { it.str("cart_code") == code }
        return buildJsonObject {
            put("cart_code", code)
            put("pending", items.count { it.str("status") == "in_cart" })
            put("missing", items.count { it.str("status") == "missing" })
            put("closed", closed)
            if (detail) {
                put("done", items.count { it.str("put_away_at") != null && it.str("status") != "in_cart" && it.str("status") != "missing" })
                put("items", JsonArray(items.map { card(it) }))
            }
        }
    }

    private fun reasonPrice(code: String?) = reasons.firstOrNull { it.str("code") == code }?.int("price") ?: 150

    private fun products(s: MutableMap<String, JsonElement>) = s["products"]!!.jsonArray.map { it.jsonObject }

    private fun boxesOf(s: MutableMap<String, JsonElement>) = boxes.getOrPut(s.str("id")!!) { mutableListOf() }

    private fun version(id: String) = versions.getOrPut(id) { 1 }

    private fun bump(id: String) = (version(id) + 1).also { versions[id] = it }

    private fun snapshot(s: MutableMap<String, JsonElement>): JsonObject {
        val list = boxesOf(s)
        return buildJsonObject {
            put("version", version(s.str("id")!!))
            putJsonObject("supply") {
                put("id", s.str("id")); put("card_id", s.str("card_id")); put("marketplace", s.str("marketplace"))
                put("warehouse_name", s.str("mp_warehouse_name")); put("acceptance_at", s.str("supply_date"))
                put("box_type", s.str("box_type")); put("locked", s.str("locked") == "true")
            }
            put("products", JsonArray(products(s).map { p ->
                val id = p.text("product_id")
                JsonObject(p + ("allocated" to JsonPrimitive(list.sumOf { it.items[id] ?: 0 })))
            }))
            put("boxes", JsonArray(list.map { b -> buildJsonObject {
                put("id", b.id); put("code", b.code); put("barcode", b.code); put("hu_type", "BOX")
                b.claim?.let { u -> putJsonObject("claim") { put("user_id", u); put("user_name", userName(u)) } }
                putJsonArray("items") { b.items.forEach { (pid, q) -> add(buildJsonObject { put("product_id", pid); put("quantity", q) }) } }
            } }))
            putJsonObject("limits") { put("ozon_max_boxes", 30); put("ozon_max_sku_per_box", 5) }
        }
    }

    /** An APK of this app with the published version code, made by aapt from a bare manifest. */
    private fun apk(code: Int, name: String): ByteArray = synchronized(this) {
        val dir = File(System.getProperty("java.io.tmpdir"), "returns-stub-apk").apply { mkdirs() }
        val out = File(dir, "update-$code.apk")
        if (!out.isFile) {
            File(dir, "AndroidManifest.xml").writeText(
                """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="store.denco.assembler" """ +
                    """android:versionCode="$code" android:versionName="$name"><application/></manifest>""",
            )
            ProcessBuilder("aapt", "package", "-f", "-M", File(dir, "AndroidManifest.xml").path,
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.path)
                .redirectErrorStream(true).start().waitFor()
        }
        out.readBytes()
    }

    // ── Guards ──

    private fun auth(req: StubRequest, block: (Int) -> StubResponse): StubResponse {
        val uid = AuthStub.user(req)?.int("id") ?: return StubBackend.error(401, "Не авторизован")
        return synchronized(this) { block(uid) }
    }

    private fun withCard(req: StubRequest, block: (MutableMap<String, JsonElement>) -> StubResponse) = auth(req) {
        cards.firstOrNull { it.str("id") == req.params["id"] }?.let(block) ?: StubBackend.error(404, "Возврат не найден")
    }

    private fun withTrip(req: StubRequest, block: (MutableMap<String, JsonElement>) -> StubResponse) = auth(req) { uid ->
        trips.firstOrNull { it.str("id") == req.params["id"] && it.int("driver") == uid }?.let(block)
            ?: StubBackend.error(404, "Рейс не найден")
    }

    private fun withSupply(req: StubRequest, block: (MutableMap<String, JsonElement>) -> StubResponse) = auth(req) {
        supplies.firstOrNull { it.str("id") == req.params["id"] }?.let(block) ?: StubBackend.error(404, "Поставка не найдена")
    }

    private fun withBox(req: StubRequest, block: (MutableMap<String, JsonElement>, Box, Int) -> StubResponse) = auth(req) { uid ->
        val s = supplies.firstOrNull { it.str("id") == req.params["id"] } ?: return@auth StubBackend.error(404, "Поставка не найдена")
        val b = boxesOf(s).firstOrNull { it.id == req.params["hu"] } ?: return@auth StubBackend.error(404, "Короб не найден")
        block(s, b, uid)
    }

    private fun userName(id: Int) = AuthStub.users().firstOrNull { it.int("id") == id }?.str("name") ?: id.toString()

    private companion object {
        val SETTLED = setOf("in_cart", "stocked", "quarantine", "disposed", "missing")
    }
}
