/*
 * Stand-in for the app maker's REST backend (wms.shop.example, api.shop.example, auth.shop.example), which
 * can't be had. One HTTPS server on 127.0.0.1:443 (the JVM's hosts file, stubs/hosts, points the three hosts
 * here; stubs/stub-truststore.p12 makes its certificate trusted). Each area adds its endpoints in its own
 * StubArea file; every answer is computed from the in-memory state (seeded from stubs/data/) and the request.
 */
package store.denco.stubs

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** One area of the backend (auth, assembly, receiving …): registers its routes. */
fun interface StubArea {
    fun install(backend: StubBackend)
}

class StubRequest(
    val method: String,
    val host: String,
    val path: String,
    val query: Map<String, List<String>>,
    val headers: Map<String, String>,
    val body: ByteArray,
    val params: Map<String, String>,
) {
    val json: JsonObject by lazy {
        if (body.isEmpty()) JsonObject(emptyMap()) else StubBackend.json.parseToJsonElement(String(body)).jsonObject
    }
    fun q(name: String): String? = query[name]?.firstOrNull()
    fun header(name: String): String? = headers[name.lowercase()]
    /** The bearer token of the request, if any. */
    val token: String? get() = header("authorization")?.removePrefix("Bearer ")?.trim()
}

class StubResponse(
    val status: Int,
    val body: ByteArray,
    val contentType: String = "application/json",
    val headers: Map<String, String> = emptyMap(),
)

class StubBackend private constructor() {

    private class Route(val method: String, val host: String?, val regex: Regex, val names: List<String>, val handler: (StubRequest) -> StubResponse)

    private val routes = mutableListOf<Route>()
    /** Every request handled, "METHOD host/path", newest last: tests read it. */
    val log: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    /** An outage, set by tests: while set, requests whose path contains it ("" = all) are answered 503. */
    @Volatile var outage: String? = null
    /** A lost answer, set by tests: while set, requests whose path contains it are handled, but answered 504 (the gateway lost the answer). */
    @Volatile var lost: String? = null

    /** Registers [handler] for [method] on [path] ("api/v1/receipts/{id}"); [host] null = any host. */
    fun on(method: String, path: String, host: String? = null, handler: (StubRequest) -> StubResponse) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val regex = Regex("/?" + path.trim('/').split(Regex("\\{\\w+}")).joinToString("([^/]+)") { Regex.escape(it) } + "/?")
        synchronized(routes) { routes += Route(method, host, regex, names, handler) }
    }

    /**
     * Answers to writes, kept per op key (the Idempotency-Key header, else the body's client_op_id) and path, as the
     * backend keeps them: an op sent twice (the screen's own send and the outbox drain's) is applied once, and the
     * second send, waiting for the first, gets its answer.
     */
    private val replies = java.util.concurrent.ConcurrentHashMap<String, StubResponse>()
    private val opLocks = java.util.concurrent.ConcurrentHashMap<String, Any>()

    /** Fresh seed tables and fresh area instances (their routes and state). */
    private fun install() {
        replies.clear()
        StubData.clear()
        PrinterStub.jobs.clear()
        synchronized(routes) { routes.clear() }
        for (name in AREAS) {
            val area = runCatching { Class.forName("store.denco.stubs.$name") }.getOrNull() ?: continue
            (area.getDeclaredConstructor().newInstance() as StubArea).install(this)
        }
    }

    private fun once(req: StubRequest): StubResponse {
        val op = req.header("idempotency-key") ?: runCatching { req.json["client_op_id"]?.jsonPrimitive?.contentOrNull }.getOrNull()
        if (req.method == "GET" || op == null) return dispatch(req)
        val key = "$op ${req.method} ${req.path}"
        return synchronized(opLocks.computeIfAbsent(key) { Any() }) {
            replies[key] ?: dispatch(req).also { if (it.status < 300) replies[key] = it }
        }
    }

    private fun dispatch(req: StubRequest): StubResponse {
        if (outage?.let { it in req.path } == true || AuthStub.fromEndedApp(req)) return error(503, "service unavailable")
        val candidates = synchronized(routes) { routes.toList() }
        for (r in candidates) {
            if (r.method != req.method || (r.host != null && r.host != req.host)) continue
            val m = r.regex.matchEntire(req.path) ?: continue
            val params = r.names.zip(m.groupValues.drop(1)).toMap()
            return r.handler(StubRequest(req.method, req.host, req.path, req.query, req.headers, req.body, params))
        }
        return error(404, "no such endpoint: ${req.method} ${req.path}")
    }

    private fun serve() {
        val ks = KeyStore.getInstance("PKCS12")
        FileInputStream(File(DIR, "stub-keystore.p12")).use { ks.load(it, PASSWORD) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, PASSWORD) }
        val ssl = SSLContext.getInstance("TLS", "SunJSSE").apply { init(kmf.keyManagers, null, null) }
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", PORT), 64)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { ex ->
            val resp = try {
                val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.map {
                    val (k, v) = (it.split('=', limit = 2) + "").take(2)
                    URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
                }.groupBy({ it.first }, { it.second })
                val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
                val host = (headers["host"] ?: "").substringBefore(':')
                // Logged once handled, so a test that waits for a request sees its effect on the state too.
                try {
                    once(StubRequest(ex.requestMethod, host, ex.requestURI.path, query, headers, ex.requestBody.readBytes(), emptyMap()))
                        .let { if (lost?.let { l -> l in ex.requestURI.path } == true) error(504, "gateway timeout") else it }
                } finally {
                    log += "${ex.requestMethod} $host${ex.requestURI.path}"
                }
            } catch (t: Throwable) {
                t.printStackTrace()
                error(500, t.toString())
            }
            resp.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            ex.responseHeaders.add("Content-Type", resp.contentType)
            ex.sendResponseHeaders(resp.status, if (resp.body.isEmpty()) -1 else resp.body.size.toLong())
            if (resp.body.isNotEmpty()) ex.responseBody.use { it.write(resp.body) } else ex.close()
        }
        server.start()
    }

    companion object {
        const val PORT = 443
        private val PASSWORD = "changeit".toCharArray()
        /** The stubs/ folder: tests and the start run with the project folder as the working directory. */
        val DIR = File("stubs")
        val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false }

        /** The areas whose routes the backend serves: each part writes its own class, store.denco.stubs.<Name>. */
        private val AREAS = listOf("AuthStub", "ShellStub", "SellerStub", "ReceivingStub", "PickingStub", "ZoneStub", "InventoryStub", "ReturnsStub")

        @Volatile private var instance: StubBackend? = null

        /** Starts the backend once per JVM and returns it. */
        @Synchronized
        fun start(): StubBackend = instance ?: StubBackend().also { b ->
            b.install()
            b.serve()
            instance = b
        }

        /** Starts the backend, or reseeds the running one, so that every test starts from the seed. */
        @Synchronized
        fun fresh(): StubBackend = instance?.also { it.log.clear(); it.outage = null; it.lost = null; it.install() } ?: start()

        fun ok(body: JsonElement, status: Int = 200) = StubResponse(status, json.encodeToString(JsonElement.serializer(), body).toByteArray())
        fun error(status: Int, message: String) = ok(buildJsonObject { put("detail", message); put("message", message) }, status)
        fun empty(status: Int = 204) = StubResponse(status, ByteArray(0))
    }
}
