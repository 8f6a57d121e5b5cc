package store.denco.assembler.data.offline

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Журнал товарных операций «за текущую смену».
 *
 * Смена = окно [SHIFT_WINDOW_MS] + [MAX_ENTRIES] записей: при чтении и добавлении
 * лишнее отбрасывается, чтобы файл не рос бесконечно. Отменённые записи (`undone`)
 * остаются в журнале.
 */
@Singleton
class StockShiftLog @Inject constructor(
    @ApplicationContext context: Context,
    private val json: Json,
) {
    /** true, если журнал пришлось сбросить из-за повреждённого файла. */
    var unreadable: Boolean = false
        private set

    private val file = File(context.filesDir, FILE_NAME)
    private val mutex = Mutex()

    private val _items = MutableStateFlow(prune(read(), System.currentTimeMillis()))
    val items: StateFlow<List<StockOperation>> = _items.asStateFlow()

    /**
     * The new entry goes first, so take(MAX_ENTRIES) in prune keeps the 50 newest. The window is
     * measured from the operation's own time, not the clock.
     */
    suspend fun add(operation: StockOperation) = mutate { prune(listOf(operation) + it, operation.atMillis) }

    /**
     * An unknown id changes nothing, but the file is still rewritten.
     */
    suspend fun markUndone(id: String) = mutate { items -> items.map { if (it.id == id) it.copy(undone = true) else it } }

    /** Онлайн подтвердил транзакцию — запоминаем её идентификатор. */
    suspend fun settle(id: String, transactionId: String) = mutate { items ->
        items.map { if (it.id == id) it.copy(transactionId = transactionId) else it }
    }

    /** Сервер отверг транзакцию — запись помечается отменённой и отвергнутой ([StockOperation.rejected]). */
    suspend fun reject(id: String) = mutate { items ->
        items.map { if (it.id == id) it.copy(undone = true, rejected = true) else it }
    }

    /**
     * The lock serializes read-modify-write. The file is saved before the flow updates, so if
     * write throws, observers keep the old list.
     */
    private suspend fun mutate(transform: (List<StockOperation>) -> List<StockOperation>) = mutex.withLock {
        val updated = transform(_items.value)
        write(updated)
        _items.value = updated
    }

    private fun read(): List<StockOperation> {
        if (!file.exists()) return emptyList()
        return try {
            json.decodeFromString(ListSerializer(StockOperation.serializer()), file.readText())
        } catch (throwable: Throwable) {
            unreadable = true
            // The bad file is moved aside, so the next write starts a fresh log.
            file.renameTo(File(file.parentFile, CORRUPT_NAME))
            emptyList()
        }
    }

    private fun write(items: List<StockOperation>) {
        // Text goes to a temp file first, so a crash mid-write leaves only the temp file partial.
        val tmp = File(file.parentFile, "$FILE_NAME.tmp")
        tmp.writeText(json.encodeToString(ListSerializer(StockOperation.serializer()), items))
        tmp.renameTo(file)
    }

    /**
     * Keeps entries at most 24 h old (86,400,000 ms) relative to now, in list order, then the
     * first 50.
     */
    private fun prune(items: List<StockOperation>, now: Long): List<StockOperation> =
        items.filter { now - it.atMillis <= SHIFT_WINDOW_MS }.take(MAX_ENTRIES)

    private companion object {
        const val FILE_NAME = "wms-stock-shift.json"
        const val CORRUPT_NAME = "wms-stock-shift.corrupt.json"
        const val SHIFT_WINDOW_MS = 24L * 60 * 60 * 1000
        const val MAX_ENTRIES = 50
    }
}
