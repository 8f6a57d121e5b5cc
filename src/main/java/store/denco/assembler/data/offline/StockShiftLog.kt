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

/** Окно отмены движения в оффлайне — 30 мин. */
const val UNDO_WINDOW_MS: Long = 30L * 60 * 1000

/**
 * Чистая логика журнала движений смены — без Android.
 */

/**
 * Движения, которые можно отменить в оффлайне: только ПОСЛЕДНЕЕ движение по паре
 * (товар, ячейка), и только если оно не отменено, не отклонено, ушло на сервер
 * (есть `transactionId`) и ещё в окне [UNDO_WINDOW_MS].
 */
fun List<StockOperation>.undoableIds(now: Long = System.currentTimeMillis()): Set<String> {
    val seen = HashSet<Pair<String?, String?>>()
    val latest = ArrayList<StockOperation>()
    for (op in this) { // порядок — от новых к старым: первое встреченное по ячейке и есть последнее
        // The key falls back from skuId to variant to label; operations with all three null at the
        // same place share one key.
        val key = (op.skuId ?: op.variant ?: op.label) to op.place
        if (seen.add(key)) latest.add(op)
    }
    // The window is inclusive: an operation exactly 1,800,000 ms old is still undoable.
    return latest
        .filter { !it.undone && !it.rejected && it.transactionId != null && now - it.atMillis <= UNDO_WINDOW_MS }
        .map { it.id }
        .toSet()
}

/** Кандидат на отмену: самое новое неотклонённое движение — если оно ещё не отменено и ушло на сервер. */
fun List<StockOperation>.undoCandidate(): StockOperation? =
    firstOrNull { !it.rejected }?.takeIf { !it.undone && it.transactionId != null }

/** Журнал текущей смены для пользователя. Нет ключа — ничего (без сессии смены нет и журнала). */
fun List<StockOperation>.forUser(userKey: String?): List<StockOperation> =
    if (userKey.isNullOrBlank()) emptyList() else filter { it.userKey == userKey }

/** Движений в смене — без откаченных. */
fun List<StockOperation>.shiftCount(): Int = count { !it.undone }

/** Подряд идущие движения одного товара — в одну группу; порядок журнала сохраняется. */
fun List<StockOperation>.groupedByName(): List<ShiftGroup> {
    val out = ArrayList<ShiftGroup>()
    for (op in this) {
        val last = out.lastOrNull()
        // Only neighbours merge: names A, B, A give three groups, not two.
        if (last != null && last.name == op.name) out[out.lastIndex] = last.copy(items = last.items + op)
        else out.add(ShiftGroup(op.name, listOf(op)))
    }
    return out
}
