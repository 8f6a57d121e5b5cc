/*
 * Stand-in backend, shell area: the packer's balance and its movement log (api.shop.example), the UI flags of
 * seen hints and the crash-report upload (wms.shop.example). Balance rows are seeded from
 * stubs/data/shell_balance.json (type 0 a top-up, as the app reads it); the balance is the sum of the user's rows.
 * Flags and received crash reports live in memory, from one reseed to the next.
 */
package store.denco.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import store.denco.stubs.StubData.int
import store.denco.stubs.StubData.str
import store.denco.stubs.StubData.text

class ShellStub : StubArea {

    private val flags = mutableMapOf<Int, MutableSet<String>>()
    private val received: MutableList<JsonObject> = java.util.concurrent.CopyOnWriteArrayList()

    override fun install(backend: StubBackend) {
        current = this
        backend.on("GET", "assembly/balance/info") { req ->
            val user = AuthStub.user(req) ?: return@on StubBackend.error(401, "not signed in")
            val kopecks = rowsOf(user.int("id")!!).sumOf { it.int("amount_kopecks")!!.toLong() }
            StubBackend.ok(buildJsonObject {
                put("ok", true)
                put("balance_kopecks", kopecks)
                put("balance_rub", kopecks / 100.0)
            })
        }
        backend.on("GET", "assembly/balance/transactions") { req ->
            val user = AuthStub.user(req) ?: return@on StubBackend.error(401, "not signed in")
            val page = req.q("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            // Newest first, PER_PAGE a page.
            val all = rowsOf(user.int("id")!!).sortedByDescending { it.str("created_at") }
            StubBackend.ok(buildJsonObject {
                put("ok", true)
                put("total", all.size)
                put("page", page)
                put("per_page", PER_PAGE)
                put("transactions", JsonArray(all.drop((page - 1) * PER_PAGE).take(PER_PAGE).map { row ->
                    val k = row.int("amount_kopecks")!!.toLong()
                    buildJsonObject {
                        put("id", row.int("id"))
                        put("type", row.int("type"))
                        put("amount_kopecks", k)
                        put("amount_rub", kotlin.math.abs(k) / 100.0)
                        put("description", row.str("description"))
                        put("created_at", row.str("created_at"))
                    }
                }))
            })
        }
        backend.on("GET", "api/v1/me/ui-flags") { req ->
            val user = AuthStub.user(req) ?: return@on StubBackend.error(401, "not signed in")
            flagsOf(user.int("id")!!)
        }
        backend.on("POST", "api/v1/me/ui-flags") { req ->
            val user = AuthStub.user(req) ?: return@on StubBackend.error(401, "not signed in")
            val key = req.json.text("key") ?: return@on StubBackend.error(422, "key is required")
            synchronized(flags) { flags.getOrPut(user.int("id")!!) { linkedSetOf() } += key }
            flagsOf(user.int("id")!!)
        }
        backend.on("POST", "api/v1/device/crash-reports") { req ->
            val reports = req.json["reports"]?.jsonArray ?: return@on StubBackend.error(422, "reports are required")
            received += reports.map { it as JsonObject }
            StubBackend.ok(buildJsonObject { put("accepted", reports.size) })
        }
    }

    private fun rowsOf(userId: Int) = StubData.table("shell_balance").filter { it.int("user_id") == userId }

    private fun flagsOf(userId: Int) = StubBackend.ok(buildJsonObject {
        putJsonArray("shown") { synchronized(flags) { flags[userId].orEmpty().forEach { add(JsonPrimitive(it)) } } }
    })

    companion object {
        private const val PER_PAGE = 20
        /** The area of the running backend: a reseed installs a new one. */
        @Volatile private var current = ShellStub()

        /** Crash reports received since the last reseed, oldest first: tests read them. */
        val crashReports: List<JsonObject> get() = current.received
    }
}
