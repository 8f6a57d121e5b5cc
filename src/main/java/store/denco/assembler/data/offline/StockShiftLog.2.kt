package store.denco.assembler.data.offline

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
