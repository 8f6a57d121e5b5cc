package store.denco.assembler.data.wms

import javax.inject.Inject
import javax.inject.Singleton
import store.denco.assembler.data.net.dto.ScanLookupDto

/**
 * LRU-кэш результатов последних сканов (по коду ШК). Живёт в памяти процесса (@Singleton).
 *
 * Хранит [ScanLookupDto] целиком + момент записи.
 */
@Singleton
class ScanLookupCache @Inject constructor() {

    /** LinkedHashMap в access-order: get/put переносят запись в хвост, хвост — самый свежий.
     *  [MAX] ограничивает размер. */
    private val entries = object : LinkedHashMap<String, Entry>(MAX, 0.75f, true) {
        // Runs after each insert; dropping the least recently used entry keeps at most 32.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Entry>): Boolean =
            size > MAX
    }

    data class Entry(
        val lookup: ScanLookupDto,
        /** Момент записи, millis. */
        val at: Long,
    )

    @Synchronized
    fun put(code: String, lookup: ScanLookupDto, at: Long = System.currentTimeMillis()) {
        /**
         * Blank codes never take a slot.
         */
        if (code.isBlank()) return
        entries[code] = Entry(lookup, at)
    }

    /**
     * Locked like put, because get in access order also moves the entry to the tail and so changes
     * the map.
     */
    @Synchronized
    fun get(code: String): Entry? = entries[code]

    private companion object {
        /** Максимальное число записей в кэше. */
        const val MAX = 32
    }
}
