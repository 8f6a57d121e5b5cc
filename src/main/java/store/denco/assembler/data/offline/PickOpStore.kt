/*
 * Keeps a picker's confirm ledger, local scans, staged cart and owner record as JSON or text files
 * in the ledger's directory, and publishes the cart, the handed-off ids and the last storage
 * problem as StateFlows. Every write goes through save, which takes one mutex, writes a fresh tmp
 * file and renames it over the target. Reads decode a whole file and move an undecodable one to a
 * corrupt name. restore is meant to run at startup: it reaps old tmp files, reads all three lists
 * and fills the live cart only if nothing was staged meanwhile.
 */
package store.denco.assembler.data.offline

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
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import store.denco.assembler.feature.picking.PickCartLine
import store.denco.assembler.feature.picking.PickConfirmOp
import store.denco.assembler.feature.picking.PickLocalScan

/**
 * The device-local picking overlay, persisted across process death:
 * the confirms ledger ([file]), the local scans, the staged cart and
 * the in-flight set ([_handedOff]).
 *
 * [file] is null in previews and most tests: nothing is written to disk.
 */
@Singleton
class PickOpStore(
    private val file: File?,
    private val io: CoroutineDispatcher = Dispatchers.IO,
) {
    /** Surfaced rather than swallowed, so the UI can say a pick was lost. */
    enum class Trouble {
        /** There is no file to persist to. */
        NoStorage,

        /** The file wouldn't decode; it was moved aside. */
        Corrupt,

        /** A write failed. */
        WriteFailed,
    }

    /**
     * Each problem overwrites the previous value, so collectors see only the most recent kind.
     */
    private val _trouble = MutableStateFlow<Trouble?>(null)
    val trouble: StateFlow<Trouble?> = _trouble.asStateFlow()

    /** The staged lines, at most one per line id. */
    private val _cart = MutableStateFlow<List<PickCartLine>>(emptyList())
    /**
     * Updated by writeCart and forget; restore fills it only while it is still empty.
     */
    val cart: StateFlow<List<PickCartLine>> = _cart.asStateFlow()

    /** Ids of the lines currently being handed off. */
    private val _handedOff = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Holds ids only; markHandedOff adds to it, while releaseHandedOff and forget remove from it.
     */
    val handedOff: StateFlow<Set<String>> = _handedOff.asStateFlow()

    /** One writer at a time, and a unique tmp per write. */
    private val saving = Mutex()

    /** Kept beside the ledger. */
    private val scans = file?.let { File(it.parentFile, SCANS_NAME) }
    /**
     * Both siblings resolve from the ledger's parent directory, so with a null ledger they are
     * null too and their writes are skipped.
     */
    private val cartFile = file?.let { File(it.parentFile, CART_NAME) }

    /** Who claimed the stored carts last. */
    private val ownerFile = file?.let { File(it.parentFile, OWNER_NAME) }

    /**
     * Used for injection: the ledger sits in the app's filesDir, so the scans, cart and owner
     * files land there as well.
     */
    @Inject
    constructor(@ApplicationContext context: Context) : this(
        File(context.filesDir, FILE_NAME),
    )

    /**
     * A missing file yields an empty list with no trouble; only a decode failure moves the file
     * aside and reports Corrupt.
     */
    fun read(): List<PickConfirmOp> {
        val f = file?.takeIf { it.exists() } ?: return emptyList()
        return runCatching { json.decodeFromString<List<PickConfirmOp>>(f.readText()) }.getOrElse {
            // Move it aside rather than overwrite: a corrupt file is evidence of what was lost.
            f.renameTo(File(f.parentFile, CORRUPT_NAME))
            _trouble.value = Trouble.Corrupt
            emptyList()
        }
    }

    /**
     * Replaces the whole ledger with ops; a null file makes this a no-op.
     */
    suspend fun write(ops: List<PickConfirmOp>) = save(file, FILE_NAME) { json.encodeToString(ops) }

    internal fun readScans(): List<PickLocalScan> {
        val f = scans?.takeIf { it.exists() } ?: return emptyList()
        return runCatching { json.decodeFromString<List<PickLocalScan>>(f.readText()) }.getOrElse {
            f.renameTo(File(f.parentFile, SCANS_CORRUPT_NAME))
            _trouble.value = Trouble.Corrupt
            emptyList()
        }
    }

    internal suspend fun writeScans(rows: List<PickLocalScan>) = save(scans, SCANS_NAME) { json.encodeToString(rows) }

    fun readCart(): List<PickCartLine> {
        val f = cartFile?.takeIf { it.exists() } ?: return emptyList()
        return runCatching { json.decodeFromString<List<PickCartLine>>(f.readText()) }.getOrElse {
            f.renameTo(File(f.parentFile, CART_CORRUPT_NAME))
            _trouble.value = Trouble.Corrupt
            emptyList()
        }
    }

    /**
     * With no cart file this reports NoStorage, unless lines is empty, and leaves the live cart
     * unchanged.
     */
    suspend fun writeCart(lines: List<PickCartLine>) {
        if (cartFile == null) return noStorage(lines.size)
        // Commit the in-memory value first, then persist; a failed save is
        // reported as Trouble.WriteFailed.
        _cart.value = lines
        // The body is evaluated inside save's lock, so it serializes whatever _cart holds at that
        // moment.
        save(cartFile, CART_NAME) { json.encodeToString(_cart.value) }
    }

    /**
     * A shipped wave's lines leave the cart: staging them again is a genuine
     * second trip, but staging them while they ship is a double-shipment.
     */
    suspend fun markHandedOff(lines: Set<String>) {
        if (lines.isEmpty()) return
        // Set union, so repeated ids are harmless; the removed lines are written to disk through
        // writeCart.
        _handedOff.value = _handedOff.value + lines
        val kept = _cart.value.filter { it.lineId !in lines }
        writeCart(kept)
    }

    /** Replaces any staged line with the same id. Appends to the live cart,
        hydrating it first so a staging that races the startup restore can't
        clobber what was already staged. */
    suspend fun addToCart(line: PickCartLine) {
        if (cartFile == null) return noStorage(1) // nothing to persist to, so say so
        // Example: the disk holds A and B, the live cart is empty, and B' is staged; the result is
        // A followed by B', because the replaced line moves to the end.
        val current = _cart.value.ifEmpty { withContext(io) { readCart() } }
        writeCart(current.filter { it.lineId != line.lineId } + line)
    }

    /**
     * The single write path: serialized, and write failures are reported
     * rather than thrown.
     *
     * Each save owns a unique tmp; two writers can never stomp the same
     * file, so a kill mid-write can truncate the tmp but not the ledger.
     */
    private suspend fun save(target: File?, name: String, body: () -> String) {
        // A null target, as in a store without files, returns without reporting any trouble.
        target ?: return
        withContext(io) {
            saving.withLock {
                // The nanoTime suffix, e.g. wms-pick-cart.json.<nanos>.tmp, keeps the .tmp ending
                // that sweepTmp matches.
                val tmp = File(target.parentFile, "$name.${System.nanoTime()}.tmp")
                // An exception and a false from renameTo both fall to the default false, so either
                // one is reported as WriteFailed.
                if (!runCatching {
                        tmp.writeText(body())
                        tmp.renameTo(target)
                    }.getOrDefault(false)
                ) {
                    _trouble.value = Trouble.WriteFailed
                }
                // After a successful rename the tmp no longer exists; after a failure this removes
                // the leftover.
                if (tmp.exists()) tmp.delete()
            }
        }
    }

    // a *.tmp older than this is a save a process death orphaned - safe to reap
    // (a fresh one could be another writer's in flight)
    private fun sweepTmp(dir: File?) {
        // Example: at 1,000,000 ms the cutoff is 940,000, so a tmp modified at 950,000 is kept and
        // one modified at 930,000 is deleted.
        val stale = System.currentTimeMillis() - TMP_STALE_MS
        dir?.listFiles { f -> f.name.endsWith(".tmp") && f.lastModified() < stale }
            ?.forEach { it.delete() }
    }

    /** Reads it all back, reaping orphaned tmp files first. */
    internal suspend fun restore(): Restored {
        // Without a ledger file nothing is read, not even the scans or the cart.
        file ?: return Restored.EMPTY
        val restored = withContext(io) {
            sweepTmp(file.parentFile)
            Restored(read(), readScans(), readCart())
        }
        // race-safe hydration: a staging that landed during the read already sits in
        // the live cart - that newer edit wins; only an empty live cart takes the disk's
        if (_cart.value.isEmpty()) _cart.value = restored.cart
        // The returned cart is the live one, which may differ from what was read from disk.
        return restored.copy(cart = _cart.value)
    }

    /**
     * Records who owns the stored carts. A claim by a different user than
     * the recorded one drops the scans and the cart first.
     */
    suspend fun claim(user: String?) {
        val f = ownerFile ?: return
        val was = withContext(io) { runCatching { if (f.exists()) f.readText() else null }.getOrNull() }
        // No owner file means no wipe. A null user compares as an empty string, so a recorded ""
        // followed by a null claim keeps the data, while "a" followed by "b" forgets it.
        if (was != null && was != (user ?: "")) forget()
        save(f, OWNER_NAME) { user ?: "" }
    }

    /** Clears the in-memory cart and handed-off set, and empties the scans and cart files. */
    suspend fun forget() {
        // clear the live in-memory cart first, not just the files
        _cart.value = emptyList()
        _handedOff.value = emptySet()
        // Writes an empty JSON array rather than deleting the files, so later reads decode to
        // empty lists without reporting Corrupt; the ledger is left untouched.
        save(scans, SCANS_NAME) { "[]" }
        save(cartFile, CART_NAME) { "[]" }
    }

    /** Lines whose handoff did not go through become stageable again. */
    fun releaseHandedOff(lines: Set<String>) {
        if (lines.isEmpty()) return
        // Set difference: ids that are not present are ignored. The cart is not changed here.
        _handedOff.value = _handedOff.value - lines
    }

    /** A pick that lands remembered-nowhere must say so. */
    private fun noStorage(pending: Int) {
        // A zero count leaves trouble unchanged, so emptying a cart that has no file reports
        // nothing.
        if (pending <= 0) return
        _trouble.value = Trouble.NoStorage
    }

    /**
     * Plain value holder; restore copies it to swap in the live cart.
     */
    internal data class Restored(val ops: List<PickConfirmOp>, val scans: List<PickLocalScan>, val cart: List<PickCartLine>) {
        companion object {
            val EMPTY = Restored(emptyList(), emptyList(), emptyList())
        }
    }

    companion object {
        /**
         * With ignoreUnknownKeys, stored fields that the current classes lack are dropped instead
         * of failing the decode and sending the file to the corrupt name.
         */
        private val json = Json { ignoreUnknownKeys = true }
        /**
         * Each data file has its own corrupt name, so a corrupt scans file never replaces a
         * corrupt ledger copy.
         */
        private const val FILE_NAME = "wms-pick-confirms.json"
        private const val CORRUPT_NAME = "wms-pick-confirms.corrupt.json"
        private const val SCANS_NAME = "wms-pick-scans.json"
        private const val SCANS_CORRUPT_NAME = "wms-pick-scans.corrupt.json"
        private const val CART_NAME = "wms-pick-cart.json"
        private const val CART_CORRUPT_NAME = "wms-pick-cart.corrupt.json"
        private const val OWNER_NAME = "wms-pick-owner.txt"

        /** > an in-flight write; older = a save a process death orphaned */
        private const val TMP_STALE_MS = 60_000L

        /** A store without files: previews and tests. */
        val NONE: PickOpStore get() = PickOpStore(file = null)
    }
}
