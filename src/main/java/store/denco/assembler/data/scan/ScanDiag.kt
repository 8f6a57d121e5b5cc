package store.denco.assembler.data.scan

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * In-memory ring buffer of the most recent scan events.
 *
 * A full barcode is never stored: only its length and its first
 * [HEAD_CHARS] characters. That is enough to tell a whole code from a
 * fragment, but not enough to reconstruct it.
 */
internal object ScanDiag {

    private const val CAPACITY = 12
    private const val HEAD_CHARS = 4

    private val lock = Any()
    private val entries = ArrayDeque<String>()
    /**
     * SimpleDateFormat is not thread-safe, so it is only used under lock.
     */
    private val clock = SimpleDateFormat("HH:mm:ss", Locale.US)

    /** Masked form of a scanned code. */
    fun mask(code: String): String = "len=${code.length} head=${code.take(HEAD_CHARS)}"

    fun scanned(code: String, origin: ScanOrigin) {
        add("in ${origin.wire} ${mask(code)}")
    }

    fun dropped(reason: String) {
        add("drop $reason")
    }

    private fun add(line: String) = synchronized(lock) {
        // Evict the oldest first, so at most CAPACITY (12) lines are kept.
        if (entries.size >= CAPACITY) entries.removeFirst()
        entries.addLast("${clock.format(Date())}  $line")
    }

    /** Newest first. */
    fun snapshot(): List<String> = synchronized(lock) { entries.toList().asReversed() }

    internal fun resetForTest() = synchronized(lock) { entries.clear() }
}
