/*
 * Stand-in backend, seller area: assembly of marketplace orders (claim, lines, Chestny Znak codes, ship, reward),
 * the order list, product by barcode, the order label (ZPL or PDF made from the order), supplies with their
 * barcode file, and the marking station. State is seeded from stubs/data/seller_products.json and
 * seller_orders.json (the marketplace's verdict on a code from seller_mp_codes.json, accepted if not listed) and
 * changed by the requests.
 */
package store.denco.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import store.denco.stubs.StubData.int
import store.denco.stubs.StubData.str
import store.denco.stubs.StubData.text

class SellerStub : StubArea {

    class Product(val id: Int, val name: String, val article: String, val barcodes: List<String>, val gtin: String?)

    class Line(val id: Int, val product: Product, val qty: Int, val marked: Boolean) {
        var assembled = false
        var shipped = false
        var refused: String? = null
        var skipped: String? = null
        val codes = mutableListOf<String>()
        val done get() = assembled || refused != null
    }

    class Order(
        val id: Int, val number: String, val marketplace: String, val base: Int, val seller: String, val scId: Int,
        val created: String, val shipment: String, val warehouse: String, val city: String, val lines: List<Line>,
    ) {
        var shipped = false
    }

    class Asm(val id: Int, val orderId: Int, val userId: Int, var active: Boolean = true)

    private val products: List<Product> = StubData.table("seller_products").map { p ->
        Product(p.int("id")!!, p.str("name")!!, p.str("article")!!,
            p["barcodes"]!!.jsonArray.map { it.text()!! }, p.str("gtin"))
    }
    private val seed = StubData.table("seller_orders")
    private val orders: List<Order> = seed.map { o ->
        Order(o.int("id")!!, o.str("number")!!, o.str("marketplace")!!, o.int("base")!!, o.str("seller")!!,
            o.int("sc_id")!!, o.str("created")!!, o.str("shipment")!!, o.str("warehouse")!!, o.str("city")!!,
            o["lines"]!!.jsonArray.map { l ->
                val m = (l as JsonObject)
                Line(m.text("id")!!.toInt(), products.first { it.id == m.text("product")!!.toInt() },
                    m.text("qty")!!.toInt(), m.text("marked") == "true").apply {
                    m["codes"]?.jsonArray?.forEach { c -> codes += c.text()!! }
                }
            }).apply {
                shipped = o.str("shipped") == "true"
                if (shipped) lines.forEach { it.assembled = true; it.shipped = true }
            }
    }
    private val assemblies = mutableListOf<Asm>()
    /** Orders added to the open supply of each marketplace, and the closed supplies by id. */
    private val openSupply = linkedMapOf<String, MutableList<Int>>().apply {
        seed.filter { it.str("in_supply") == "true" }.forEach { o ->
            val order = orders.first { it.id == o.int("id") }
            getOrPut(order.marketplace) { mutableListOf() } += order.id
        }
    }
    private val closedSupplies = linkedMapOf<Int, Pair<String, List<Int>>>()

    override fun install(backend: StubBackend) {
        val canon = "api.shop.example"
        val relay = "api/v1/assembly-proxy/assemblr/"

        // ── Assembly (CANON) ──
        backend.on("POST", "assembly/create", canon) { req -> auth(req) { uid ->
            val order = order(req.json.text("orderId")) ?: return@auth StubBackend.error(404, "Заказ не найден")
            val holder = assemblies.firstOrNull { it.active && it.orderId == order.id }
            when {
                order.shipped -> StubBackend.error(400, "Заказ уже отгружен")
                holder != null && holder.userId != uid -> StubBackend.ok(buildJsonObject {
                    put("ok", false); put("message", "Заказ собирает другой сотрудник")
                    put("owner_login", userName(holder.userId))
                }, 409)
                holder != null -> asmResult(holder)
                else -> Asm(assemblies.size + 1, order.id, uid).also { assemblies += it }.let(::asmResult)
            }
        } }
        backend.on("GET", "assembly/getActive", canon) { req -> auth(req) { uid ->
            assemblies.lastOrNull { it.active && it.userId == uid }?.let(::asmResult)
                ?: StubBackend.ok(buildJsonObject { put("ok", true) })
        } }
        backend.on("POST", "assembly/confirm", canon) { req -> withAsm(req) { asm ->
            val order = orders.first { it.id == asm.orderId }
            if (order.lines.any { !it.done }) {
                StubBackend.ok(buildJsonObject { put("ok", false); put("message", "Не все позиции собраны") })
            } else {
                order.shipped = true
                order.lines.forEach { it.shipped = it.refused == null }
                StubBackend.ok(buildJsonObject { put("ok", true); put("message", "Заказ отгружен") })
            }
        } }
        backend.on("POST", "assembly/close", canon) { req -> withAsm(req) { asm ->
            val order = orders.first { it.id == asm.orderId }
            if (!order.shipped) return@withAsm StubBackend.ok(buildJsonObject { put("ok", false) })
            asm.active = false
            // The reward is the packer's rate per unit of the shipped lines.
            val units = order.lines.filter { it.refused == null }.sumOf { it.qty }
            StubBackend.ok(buildJsonObject { put("ok", true); put("reward", units * rateFor(order.city).toDouble()) })
        } }
        backend.on("POST", "assembly/cancelById", canon) { req -> withAsm(req) { asm -> cancel(asm) } }
        backend.on("POST", "assembly/cancel", canon) { req -> auth(req) { uid ->
            assemblies.lastOrNull { it.active && it.userId == uid }?.let(::cancel)
                ?: StubBackend.error(404, "Нет активной сборки")
        } }

        // ── Label (CANON) ──
        backend.on("GET", "printing/getLabel", canon) { req -> auth(req) { _ ->
            val order = order(req.q("orderId")) ?: return@auth StubBackend.ok(buildJsonObject {
                put("ok", false); put("message", "Заказ не найден")
            }, 404)
            // The marketplace label exists unless every line was refused.
            val ready = order.lines.any { it.refused == null }
            val verdict = if (ready) "LABEL_OK" else "NOT_READY"
            if (req.q("format") == "pdf") {
                StubResponse(200, if (ready) pdf(labelText(order)) else ByteArray(0), "application/pdf", mapOf(
                    "X-Label-Verdict" to verdict, "X-Label-Ok" to ready.toString(), "X-Stickers-Total" to "1",
                    "X-Crpt-Relabel" to order.lines.any { it.marked }.toString(),
                ))
            } else {
                StubBackend.ok(buildJsonObject {
                    put("ok", true); put("label_ok", ready); put("label_verdict", verdict)
                    putJsonArray("labels") { if (ready) add(zpl(order)) }
                    put("crpt_relabel", order.lines.any { it.marked })
                    putJsonArray("stickers") {
                        add(buildJsonObject { put("index", 0); put("ready", ready); put("posting_number", order.number) })
                    }
                    put("all_stickers_ready", ready)
                })
            }
        } }

        // ── Supplies (CANON) ──
        backend.on("POST", "supplies/addOrder", canon) { req -> auth(req) { _ ->
            val order = order(req.json.text("orderId")) ?: return@auth StubBackend.error(404, "Заказ не найден")
            if (!order.shipped) return@auth StubBackend.ok(buildJsonObject { put("ok", false); put("message", "Заказ не отгружен") })
            val list = openSupply.getOrPut(order.marketplace) { mutableListOf() }
            if (order.id !in list) list += order.id
            StubBackend.ok(buildJsonObject { put("ok", true) })
        } }
        backend.on("POST", "supplies/close", canon) { req -> auth(req) { _ ->
            val ids = mutableListOf<Int>()
            val results = buildJsonArray {
                openSupply.filterValues { it.isNotEmpty() }.forEach { (mp, list) ->
                    val id = 900 + closedSupplies.size + 1
                    closedSupplies[id] = mp to list.toList()
                    ids += id
                    add(buildJsonObject {
                        put("marketplace", mp); put("base", baseSlug(mp)); put("status", "closed")
                        put("detail", "Поставка $id: заказов ${list.size}")
                    })
                }
            }
            openSupply.clear()
            StubBackend.ok(buildJsonObject {
                put("ok", true)
                put("message", if (ids.isEmpty()) "Нет заказов для закрытия на ${req.json.text("date")}" else "Поставки закрыты")
                put("results", results)
                put("closed_count", ids.size)
                put("barcodes_url", if (ids.isEmpty()) "" else "https://api.shop.example/supplies/barcodes?supply_ids=${ids.joinToString(",")}")
            })
        } }
        backend.on("GET", "supplies/barcodes", canon) { req -> auth(req) { _ ->
            val ids = req.q("supply_ids").orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }
            val found = ids.mapNotNull { id -> closedSupplies[id]?.let { id to it } }
            if (found.isEmpty()) StubBackend.error(404, "Поставки не найдены")
            else StubResponse(200, pdf(found.map { (id, s) -> "SUPPLY $id ${baseSlug(s.first).uppercase()} ORDERS ${s.second.size}" }), "application/pdf")
        } }

        // ── Product by barcode (CANON) ──
        backend.on("GET", "barcode/getProducts", canon) { req -> auth(req) { _ ->
            val code = req.q("barcode").orEmpty().trim()
            StubBackend.ok(JsonArray(products.filter { code in it.barcodes }.map(::barcodeProduct)))
        } }

        // ── Orders (RELAY) ──
        backend.on("GET", relay + "orders/getOrderById") { req -> auth(req) { _ ->
            StubBackend.ok(JsonArray(listOfNotNull(order(req.q("orderId"))).map(::orderJson)))
        } }
        backend.on("POST", relay + "orders/markAssembled") { req -> auth(req) { _ ->
            val line = line(req.json.text("orderProductId")) ?: return@auth StubBackend.error(404, "Позиция не найдена")
            line.assembled = req.json.text("assembled") == "true"
            StubBackend.ok(buildJsonObject { put("ok", true) })
        } }
        backend.on("POST", relay + "orders/refuseProduct") { req -> auth(req) { _ ->
            val line = line(req.json.text("orderProductId")) ?: return@auth StubBackend.error(404, "Позиция не найдена")
            line.refused = req.json.text("reason") ?: "refused"
            StubBackend.ok(buildJsonObject { put("ok", true) })
        } }
        backend.on("GET", relay + "orders/needCrpt") { req -> auth(req) { _ ->
            val line = line(req.q("orderProductId")) ?: return@auth StubBackend.error(404, "Позиция не найдена")
            StubBackend.ok(buildJsonObject { put("needCrpt", line.marked && line.codes.size < line.qty && line.skipped == null) })
        } }
        backend.on("POST", relay + "orders/attachCrpt") { req -> auth(req) { _ ->
            val line = line(req.json.text("orderProductId")) ?: return@auth StubBackend.error(404, "Позиция не найдена")
            attach(line, req.json.text("crpt").orEmpty())
                ?: StubBackend.ok(buildJsonObject { put("ok", true); put("message", "Код привязан") })
        } }
        backend.on("POST", relay + "orders/skipCrpt") { req -> auth(req) { _ ->
            val line = line(req.json.text("orderProductId")) ?: return@auth StubBackend.error(404, "Позиция не найдена")
            line.skipped = req.json.text("reason") ?: "skipped"
            StubBackend.ok(buildJsonObject { put("ok", true) })
        } }

        // ── Scan-first queue (RELAY) ──
        backend.on("GET", relay + "scan/orders-by-barcode") { req -> auth(req) { _ ->
            val code = req.q("barcode").orEmpty().trim()
            val product = products.firstOrNull { code in it.barcodes }
                ?: return@auth StubBackend.error(404, "Товар с кодом $code не найден")
            val sc = req.q("selectedSc")?.toIntOrNull()
            val queue = orders.filter { o ->
                !o.shipped && (sc == null || o.scId == sc) && o.lines.any { it.product == product && !it.done }
            }
            StubBackend.ok(buildJsonObject {
                putJsonObject("product") {
                    put("name", product.name); put("totalOrders", queue.size)
                    putJsonArray("products") { add(barcodeProduct(product)) }
                }
                put("orders", JsonArray(queue.map(::orderJson)))
            })
        } }

        // ── Marking station (RELAY) ──
        backend.on("GET", relay + "scan/resolve-order") { req -> auth(req) { _ ->
            val payload = req.q("payload").orEmpty().trim()
            val found = orders.filter { it.number.equals(payload, true) || it.id.toString() == payload }
            StubBackend.ok(buildJsonObject {
                put("found", found.size)
                putJsonArray("orders") {
                    found.forEach { o ->
                        add(buildJsonObject {
                            put("databaseId", o.id); put("orderNumber", o.number); put("marketplaceName", o.marketplace)
                            putJsonObject("marking") { mp(o) }
                        })
                    }
                }
                if (found.isEmpty()) put("reason", "not_found")
            })
        } }
        backend.on("GET", relay + "orders/crptOrderState") { req -> auth(req) { _ ->
            val order = order(req.q("orderId")) ?: return@auth StubBackend.error(404, "Заказ не найден")
            val required = order.lines.filter { it.marked }.sumOf { it.qty }
            val attached = order.lines.filter { it.marked }.sumOf { it.codes.size }
            StubBackend.ok(buildJsonObject {
                put("ok", true); put("required", required); put("attached", attached); put("ready", attached >= required)
            })
        } }
        backend.on("GET", relay + "orders/crptMpStatus") { req -> auth(req) { _ ->
            val order = order(req.q("orderId")) ?: return@auth StubBackend.error(404, "Заказ не найден")
            StubBackend.ok(buildJsonObject { put("ok", true); mp(order) })
        } }
        backend.on("POST", relay + "orders/attachCrptByOrder") { req -> auth(req) { _ ->
            val order = order(req.json.text("orderId")) ?: return@auth StubBackend.error(404, "Заказ не найден")
            val crpt = req.json.text("crpt").orEmpty()
            val marked = order.lines.filter { it.marked }
            val gtin = gtinOf(crpt) ?: return@auth malformed()
            if (marked.isEmpty()) return@auth refusal("crpt_order_empty", "В заказе нет маркируемых товаров")
            val line = marked.firstOrNull { it.product.gtin == gtin && it.codes.size < it.qty }
                ?: marked.firstOrNull { it.product.gtin == gtin }
                ?: return@auth refusal("crpt_gtin_mismatch", "Код не относится к товарам заказа")
            attach(line, crpt)?.let { return@auth it }
            val required = marked.sumOf { it.qty }
            val attached = marked.sumOf { it.codes.size }
            StubBackend.ok(buildJsonObject {
                put("ok", true); put("ready", attached >= required); put("required", required)
                put("attachedTotal", attached); put("orderProductId", line.id)
                put("marketplacePush", "ok"); put("markingConfirm", verdict(crpt)?.str("mp_status") ?: "confirmed")
                mp(order)
            })
        } }
        backend.on("POST", relay + "orders/detachCrpt") { req -> auth(req) { _ ->
            val line = line(req.json.text("orderProductId")) ?: return@auth StubBackend.error(404, "Позиция не найдена")
            if (!line.codes.remove(req.json.text("crpt").orEmpty())) return@auth refusal("crpt_not_attached", "Код не привязан")
            StubBackend.ok(buildJsonObject { put("ok", true); put("attached", line.codes.size) })
        } }
        backend.on("POST", relay + "orders/replaceCrpt") { req -> auth(req) { _ ->
            val order = order(req.json.text("orderId")) ?: return@auth StubBackend.error(404, "Заказ не найден")
            val old = req.json.text("oldCrpt").orEmpty()
            val line = order.lines.firstOrNull { old in it.codes } ?: return@auth refusal("crpt_not_attached", "Заменяемый код не найден")
            val crpt = req.json.text("crpt").orEmpty()
            val gtin = gtinOf(crpt) ?: return@auth malformed()
            if (gtin != line.product.gtin) return@auth refusal("crpt_gtin_mismatch", "Код другого товара")
            if (orders.any { o -> o.lines.any { crpt in it.codes } }) return@auth refusal("crpt_duplicate", "Код уже использован")
            line.codes[line.codes.indexOf(old)] = crpt
            StubBackend.ok(buildJsonObject { put("ok", true); put("attachedTotal", line.codes.size); mp(order) })
        } }

        // ── Order list (WMS assembly tasks) ──
        backend.on("GET", "api/v1/assembly/tasks", "wms.shop.example") { req -> auth(req) { _ ->
            val state = req.q("state")?.toIntOrNull()
            val productId = req.q("product_id")?.toIntOrNull()
            var rows = orders.filter { state == null || status(it) == state }
                .flatMap { o -> o.lines.map { o to it } }
                .filter { (_, l) -> productId == null || l.product.id == productId }
            rows = when (req.q("sort_by")) {
                "shipmentDate" -> rows.sortedBy { it.first.shipment }
                else -> rows.sortedBy { it.first.created }
            }
            if (req.q("sort_order") == "desc") rows = rows.reversed()
            val offset = req.q("offset")?.toIntOrNull() ?: 0
            val limit = req.q("limit")?.toIntOrNull() ?: 50
            StubBackend.ok(buildJsonObject {
                put("items", JsonArray(rows.drop(offset).take(limit).map { (o, l) -> taskJson(o, l) }))
                put("total", rows.size)
                putJsonArray("unavailable_params") {}
            })
        } }
    }

    // ── State helpers ──

    private fun auth(req: StubRequest, block: (Int) -> StubResponse): StubResponse {
        val uid = AuthStub.user(req)?.int("id") ?: return StubBackend.error(401, "Не авторизован")
        return synchronized(this) { block(uid) }
    }

    private fun withAsm(req: StubRequest, block: (Asm) -> StubResponse): StubResponse = auth(req) { uid ->
        val asm = assemblies.firstOrNull { it.id == req.json.text("assemblyId")?.toIntOrNull() }
        when {
            asm == null -> StubBackend.error(404, "Сборка не найдена")
            asm.userId != uid -> StubBackend.error(403, "Сборка другого сотрудника")
            else -> block(asm)
        }
    }

    private fun cancel(asm: Asm): StubResponse {
        val order = orders.first { it.id == asm.orderId }
        if (order.shipped) return StubBackend.ok(buildJsonObject { put("ok", false); put("message", "Заказ уже отгружен") })
        asm.active = false
        order.lines.forEach { it.assembled = false }
        return StubBackend.ok(buildJsonObject { put("ok", true) })
    }

    /** Binds [crpt] to [line]; the refusal, or null once bound. */
    private fun attach(line: Line, crpt: String): StubResponse? {
        val gtin = gtinOf(crpt) ?: return malformed()
        return when {
            !line.marked -> refusal("crpt_not_required", "Товар не маркируется")
            gtin != line.product.gtin -> refusal("crpt_gtin_mismatch", "Код другого товара")
            orders.any { o -> o.lines.any { crpt in it.codes } } -> refusal("crpt_duplicate", "Код уже отсканирован")
            line.codes.size >= line.qty -> refusal("crpt_product_full", "Для позиции уже есть все коды")
            else -> { line.codes += crpt; null }
        }
    }

    private fun refusal(code: String, message: String) =
        StubBackend.ok(buildJsonObject { put("ok", false); put("code", code); put("message", message) })

    private fun malformed() = refusal("crpt_malformed", "Неверный формат кода маркировки")

    private fun order(id: String?) = id?.trim()?.toIntOrNull()?.let { i -> orders.firstOrNull { it.id == i } }
    private fun line(id: String?) = id?.toIntOrNull()?.let { i -> orders.flatMap { it.lines }.firstOrNull { it.id == i } }
    private fun userName(id: Int) = AuthStub.users().firstOrNull { it.int("id") == id }?.str("name") ?: id.toString()

    /** 0 new, 1 assembling, 2 assembled, 4 shipped. */
    private fun status(o: Order): Int = when {
        o.shipped -> 4
        o.lines.all { it.done } -> 2
        assemblies.any { it.active && it.orderId == o.id } -> 1
        else -> 0
    }

    private fun rateFor(city: String) = when (city) { "Екатеринбург" -> 35; "Рязань" -> 41; else -> 30 }
    private fun baseSlug(mp: String) = when (mp) { "Wildberries" -> "wb"; "Ozon" -> "ozon"; else -> "ym" }

    /** The GTIN of a GS1 Chestny Znak code ("01" + 14 digits + "21" + serial …), or null when malformed. */
    private fun gtinOf(code: String): String? {
        val c = code.trimStart('\u001D')
        if (!c.startsWith("01") || c.length < 19 || c.substring(16, 18) != "21") return null
        return c.substring(2, 16).takeIf { g -> g.all(Char::isDigit) }
    }

    // ── JSON ──

    private fun asmResult(a: Asm) = StubBackend.ok(buildJsonObject {
        put("ok", true)
        putJsonObject("assembly") { put("id", a.id); put("orderId", a.orderId); put("active", a.active) }
    })

    private fun barcodeProduct(p: Product) = buildJsonObject {
        put("productId", p.id); put("productName", p.name); put("dencoArticle", p.article)
        put("ordersCount", orders.count { o -> !o.shipped && o.lines.any { it.product == p } })
    }

    private fun orderJson(o: Order) = buildJsonObject {
        put("databaseId", o.id); put("orderNumber", o.number); put("marketplaceName", o.marketplace)
        put("sellerName", o.seller); put("baseMarketplace", o.base); put("status", status(o))
        put("createdOn", o.created); put("shipmentDate", o.shipment); put("shippingWarehouse", o.warehouse)
        put("city", o.city); put("is_canceled", false)
        putJsonArray("products") {
            o.lines.filter { it.refused == null }.forEach { l ->
                add(buildJsonObject {
                    put("databaseId", l.id); put("dencoArticle", l.product.article); put("productName", l.product.name)
                    put("assembled", l.assembled); put("packed", o.shipped); put("shipped", l.shipped)
                    put("quantity", l.qty); put("barcode", l.product.barcodes.first()); put("isMarked", l.marked)
                    putJsonArray("markingCodes") { l.codes.forEach { add(it) } }
                })
            }
        }
    }

    private fun taskJson(o: Order, l: Line) = buildJsonObject {
        put("order_id", o.id.toString()); put("order_number", o.number); put("marketplace_name", o.marketplace)
        put("seller_name", o.seller); put("base_marketplace", o.base); put("date_created", o.created)
        put("shipment_date", o.shipment); put("shipping_warehouse", o.warehouse); put("city_name", o.city)
        put("is_canceled", false); put("order_product_id", l.id); put("denco_article", l.product.article)
        put("product_name", l.product.name); put("quantity", l.qty); put("barcode", l.product.barcodes.first())
        put("is_assembled", l.assembled); put("is_packed", o.shipped); put("is_departed", l.shipped)
        put("need_crpt", if (l.marked) 1 else 0)
    }

    /** The marketplace's verdict on [code]: a row of stubs/data/seller_mp_codes.json, or accepted. */
    private fun verdict(code: String) = StubData.table("seller_mp_codes").firstOrNull { it.str("code")?.filter { c -> c != '\u001D' } == code.filter { it != '\u001D' } }

    private fun kotlinx.serialization.json.JsonObjectBuilder.mp(o: Order) {
        val codes = o.lines.filter { it.marked }.flatMap { l -> l.codes.map { l to it } }
        val rejected = codes.firstNotNullOfOrNull { (_, c) -> verdict(c)?.takeIf { it.str("mp_status") == "rejected" } }
        if (codes.isNotEmpty()) put("mp_marking_status", rejected?.str("mp_status") ?: "accepted")
        rejected?.let { put("mp_marking_reason", it.str("mp_reason")) }
        put("mp_edit_open", !o.shipped)
        putJsonArray("codes") {
            codes.forEach { (l, c) ->
                add(buildJsonObject {
                    put("order_product_id", l.id); put("code", c)
                    put("mp_status", verdict(c)?.str("mp_status") ?: "accepted"); put("mp_reason", verdict(c)?.str("mp_reason"))
                })
            }
        }
    }

    // ── Labels ──

    private fun labelText(o: Order) = listOf(o.number, baseSlug(o.marketplace).uppercase(), "ITEMS ${o.lines.sumOf { it.qty }}")

    private fun zpl(o: Order): String =
        "^XA^CI28^FO40,40^A0N,48,48^FD${o.number}^FS^FO40,110^A0N,32,32^FD${o.marketplace}^FS" +
            "^FO40,170^BCN,100,Y,N,N^FD${o.number}^FS^XZ"

    /** A one-page PDF that shows [lines] (ASCII) in Helvetica. */
    private fun pdf(lines: List<String>): ByteArray {
        val text = lines.mapIndexed { i, s -> "BT /F1 18 Tf 40 ${780 - i * 28} Td (${s.replace("(", "").replace(")", "")}) Tj ET" }
            .joinToString("\n")
        val objs = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${text.length} >>\nstream\n$text\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        )
        val sb = StringBuilder("%PDF-1.4\n")
        val offsets = objs.mapIndexed { i, o -> sb.length.also { sb.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = sb.length
        sb.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { sb.append(String.format("%010d 00000 n \n", it)) }
        sb.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return sb.toString().toByteArray(Charsets.ISO_8859_1)
    }
}
