package store.denco.assembler.data.offline.zone

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The durable half of zone-parallel mode: the loaded [ZoneSession], the per-line queue
 * [ZoneLine]s keyed by line id, the rozysk bodies and the owner marker — all persisted as small
 * JSON files under `filesDir`, each written via temp-file + rename.
 *
 * Zone-only: [dir] null → every file operation is a no-op.
 * Corruption rule: a file that won't decode is renamed `*.corrupt` once and treated as absent,
 * and [corrupt] is raised.
 */
@Singleton
class ZoneStore(
    private val dir: File?,
    private val io: CoroutineDispatcher = Dispatchers.IO,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    @Inject constructor(@ApplicationContext context: Context) : this(context.filesDir)

    private val _session = MutableStateFlow<ZoneSession?>(null)
    val session: StateFlow<ZoneSession?> = _session.asStateFlow()

    private val _lines = MutableStateFlow<Map<String, ZoneLine>>(emptyMap())
    val lines: StateFlow<Map<String, ZoneLine>> = _lines.asStateFlow()

    private val _corrupt = MutableStateFlow(false)

    /** Set once a persisted file failed to decode and was quarantined. */
    val corrupt: StateFlow<Boolean> = _corrupt.asStateFlow()

    private val _link = MutableStateFlow(true)

    // Makes load() once-only and serializes the file writes.
    private val guard = Mutex()

    private var loaded = false
    private var lastProbe = 0L

    // Working caches, filled by load().
    private var rozysk: Map<String, String> = emptyMap()
    private var meta: Map<String, ZoneLine> = emptyMap()

    fun now(): Long = clock()

    suspend fun load() {
        if (loaded) return
        guard.withLock {
            if (loaded) return@withLock
            dir?.let { d ->
                withContext(io) {
                    readJson<ZoneSession>(File(d, SESSION))?.let {
                        // Don't overwrite a session already held in memory.
                        if (_session.value == null) _session.value = it
                    }
                    // Built from whichever session ended up held, which may be one saved in memory
                    // before load() ran.
                    meta = metaOf(_session.value)
                    // Entries already in memory win over the file: in `loaded + current` the
                    // right-hand map overrides, so a line changed before load() finishes keeps its
                    // newer state.
                    readJson<List<ZoneLine>>(File(d, LINES))?.let { loadedLines ->
                        _lines.update { current -> loadedLines.associateBy { it.lineId } + current }
                    }
                    // Same precedence as the lines: `it + rozysk` keeps bodies already put in
                    // memory over those on disk.
                    readJson<Map<String, String>>(File(d, ROZYSK))
                        ?.let { rozysk = it + rozysk }
                }
            }
            // Only flip the gate once every file has been read (or quarantined) - otherwise a
            // cancelled/failed read would leave `loaded = true` and hide its contents for good.
            loaded = true
        }
    }

    suspend fun active(): ZoneSession? {
        load()
        return _session.value?.takeIf { !it.isStale(now()) }
    }

    /**
     * Skips load(), so this returns null until something has loaded the store.
     */
    fun activeNow(): ZoneSession? = _session.value?.takeIf { !it.isStale(now()) }

    suspend fun save(session: ZoneSession) {
        load()
        _session.value = session
        meta = metaOf(session)
        write(SESSION) { json.encodeToString(session) }
    }

    fun tracks(lineId: String): Boolean = meta.containsKey(lineId) || _lines.value.containsKey(lineId)

    /**
     * Queued state wins over session data, which wins over a blank row.
     */
    fun template(lineId: String): ZoneLine =
        _lines.value[lineId] ?: meta[lineId] ?: ZoneLine(lineId = lineId)

    /** Owner marker: logging into another account invalidates a foreign zone's state. */
    suspend fun claim(user: String?) {
        val d = dir ?: return
        val file = File(d, OWNER)
        val held = withContext(io) {
            runCatching { if (file.exists()) file.readText() else null }.getOrNull()
        }
        // A null user is stored as "", so two logouts in a row count as the same owner. A missing
        // owner file never drops state.
        if (held != null && held != (user ?: "")) {
            // Another user owned this device's zone state — drop it.
            release()
            _lines.value = emptyMap()
            flushLines()
        }
        write(OWNER) { user ?: "" }
    }

    /** Drops the session and the rozysk cache and deletes their files; queued lines stay. */
    suspend fun release() {
        // Loading first sets the once-only gate, so no later load() reads the deleted files back
        // into memory.
        load()
        _session.value = null
        meta = emptyMap()
        rozysk = emptyMap()
        withContext(io) {
            dir?.let { d -> File(d, SESSION).delete(); File(d, ROZYSK).delete() }
        }
    }

    fun rozyskCached(key: String): String? = rozysk[key]

    /** Every cached rozysk body stored under an `order:` key. */
    fun rozyskOrders(): List<String> =
        rozysk.filterKeys { it.startsWith("order:") }.values.toList()

    suspend fun putRozysk(key: String, body: String) {
        load()
        rozysk = rozysk + (key to body)
        write(ROZYSK) { json.encodeToString(rozysk) }
    }

    suspend fun markQueued(line: ZoneLine) {
        load()
        _lines.update { current ->
            val existing = current[line.lineId]
            // Only a new or still-queued line is replaced; a settled one keeps its state.
            if (existing == null || existing.status == "queued") current + (line.lineId to line)
            else current
        }
        flushLines()
    }

    /** Patches the current row for [lineId] (or a blank one) atomically, so concurrent updates
     * to other lines survive. */
    suspend fun settle(lineId: String, patch: (ZoneLine) -> ZoneLine) {
        load()
        _lines.update { current ->
            val line = current[lineId] ?: ZoneLine(lineId = lineId)
            current + (lineId to patch(line))
        }
        flushLines()
    }

    suspend fun resolve(lineId: String) = settle(lineId) { it.copy(resolved = true) }

    /** Keeps only lines that are still queued or need action. */
    suspend fun clearSettled() {
        load()
        _lines.update { current ->
            current.filterValues { it.status == "queued" || it.needsAction }
        }
        flushLines()
    }

    /** Whether the last network attempt reached the server, as reported via [reportLink]. */
    val link: StateFlow<Boolean> = _link.asStateFlow()

    fun reportLink(up: Boolean) { _link.value = up }

    /** While the link is down and the device holds a session or saved lines, the network is
     * skipped except for one probe per [PROBE_MS]. */
    fun skipNetwork(): Boolean {
        if (_link.value) return false
        // Holding nothing to work offline with means the network is always tried.
        if (activeNow() == null && _lines.value.isEmpty()) return false
        val now = now()
        // Example: the link is down and lastProbe is 0, so the first call lets a probe through and
        // calls in the next 15 s return true.
        if (now - lastProbe >= PROBE_MS) {
            lastProbe = now
            return false
        }
        return true
    }

    private suspend fun flushLines() =
        write(LINES) { json.encodeToString(_lines.value.values.toList()) }

    /**
     * guard is a non-reentrant Mutex that load() also takes, so write() must never be called while
     * guard is held.
     */
    private suspend fun write(name: String, body: () -> String) {
        val d = dir ?: return
        withContext(io) {
            guard.withLock { // one writer at a time
                // The nanoTime suffix gives each attempt its own temp file, so a failed write
                // never leaves a half-written file under the real name.
                val tmp = File(d, "$name.${System.nanoTime()}.tmp")
                val ok = runCatching {
                    // body() runs inside the lock, so each write serializes the state current at
                    // that moment, not at the time of the call.
                    tmp.writeText(body())
                    tmp.renameTo(File(d, name)) // atomic within the partition
                }.getOrDefault(false)
                // renameTo reports failure by returning false rather than throwing, so both paths
                // end here and remove the temp file.
                if (!ok) tmp.delete()
            }
        }
    }

    private inline fun <reified T> readJson(f: File): T? {
        if (!f.exists()) return null
        return runCatching { json.decodeFromString<T>(f.readText()) }.getOrElse {
            // After the rename the original name is absent, so later reads see no file instead of
            // quarantining it again.
            f.renameTo(File(f.parentFile, f.name + ".corrupt"))
            _corrupt.value = true
            null
        }
    }

    /**
     * qty starts equal to planned, and a line's own sticker overrides the row's.
     */
    private fun metaOf(s: ZoneSession?): Map<String, ZoneLine> =
        s?.list?.rows.orEmpty().flatMap { row ->
            row.lines.map { l ->
                l.lineId to ZoneLine(
                    lineId = l.lineId,
                    planned = l.quantity,
                    qty = l.quantity,
                    title = row.skuName.orEmpty(),
                    size = row.variantToken,
                    sticker = l.sticker ?: row.sticker,
                    boxCode = row.handlingUnitCode,
                    placeCode = row.locationCode,
                    skuId = row.skuId,
                )
            }
        }.toMap()

    companion object {
        private const val SESSION = "wms-zone-session.json"
        private const val LINES = "wms-zone-lines.json"
        private const val ROZYSK = "wms-zone-rozysk.json"
        private const val OWNER = "wms-zone-owner.txt"
        private const val PROBE_MS = 15_000L

        // Unknown keys are ignored, so a file with extra fields still decodes rather than being
        // quarantined.
        private val json = Json { ignoreUnknownKeys = true }

        /** Dir-null instance - every write a no-op. */
        val NONE: ZoneStore get() = ZoneStore(null)
    }
}
