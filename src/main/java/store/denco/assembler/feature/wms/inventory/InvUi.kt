package store.denco.assembler.feature.wms.inventory

/**
 * Состояние экрана инвентаризации.
 *
 * `rows` — либо выбранный розыск (`recount`), либо плоский учёт: те же строки + `extras`.
 */
data class InvUi(
    val screen: InvScreen = InvScreen.Entry,
    val tab: InvTab = InvTab.Check,
    val tasksTab: InvTasksTab = InvTasksTab.System,
    val journal: List<store.denco.assembler.feature.wms.inventory.Spot> = emptyList(),
    val journalLoaded: Boolean = false,   // отличает «ещё не загружен» от успешного пустого журнала.
    val tasks: Int = 0,
    val confirmTotal: Int = 0,
    val awaitingFound: Boolean = false,
    val code: String? = null,           // отсканированная зона.
    val spot: store.denco.assembler.feature.wms.inventory.Spot? = null,        // зона: строки и коробки.
    val extras: List<InvRow> = emptyList(), // дополнительные строки плоского учёта.
    val counts: Map<String, Int> = emptyMap(),
    val lastKey: String? = null,        // id последней правки.
    val focusBox: String? = null,       // просмотр ОДНОЙ коробки (null = без фильтра).
    val recount: Set<String> = emptySet(), // id пересчитываемых строк (розыск); пусто = плоский учёт.
    val allowCount: Boolean = false,    // длинный забег уже подтверждён.
    val selected: String? = null,       // id выбранной строки (см. selectedLine).
    val sheet: InvSheet? = null,
    val digits: String = "",
    val busy: String? = null,
    val offline: Boolean = false,
    val banner: InvBanner? = null,
    val result: store.denco.assembler.feature.wms.inventory.InvResult? = null,
    val unknown: String? = null,
    val showMatched: Boolean = false,   // показывать сошедшиеся строки.
    val awaitingRoute: String? = null,
    val openRoute: String? = null,
    val openRound: Boolean = false,
) {
    /** Непогашенные строки зоны: при розыске — только из `recount`, иначе все + `extras`. */
    val rows: List<InvRow>
        get() {
            val s = spot ?: return emptyList()
            val all = s.lines
                .filter { it.applied == null && it.hunt?.status != "done" }
                .filter { recount.isEmpty() || it.id in recount }
                .map { InvRow(it.id, it, sku = it.sku, huId = it.huId) }
            // Extras are appended only in a flat count; during a recount they are dropped even if
            // non-empty.
            return if (recount.isEmpty()) all + extras else all
        }

    /** Строки под сейчас (с фильтром-коробкой). */
    val shown: List<InvRow> get() {
        val boxFilter = focusBox
        // rows is rebuilt on every access, so this filters a fresh list each time.
        return rows.let { rs -> if (boxFilter != null) rs.filter { it.huId == boxFilter } else rs }
    }

    // Counts left for lines that are already applied or found are not included here, because those
    // lines are no longer in rows.
    val countedRows: Int get() = rows.count { it.key in counts }

    /** Длинный забег (больше 60 строк) без коробки зоны и без розыска — спросить подтверждение. */
    val many: Boolean get() = !allowCount && recount.isEmpty() && spot?.huId == null && rows.size > 60

    /** Коробки зоны для фильтра — только со строками, кроме коробки самой зоны. */
    val boxes: List<store.denco.assembler.feature.wms.inventory.SpotHu> get() {
        val s = spot ?: return emptyList()
        // The zone's own box is removed so only boxes nested in the zone are offered as filters;
        // setOfNotNull leaves nothing to remove when the zone has no box.
        val withRows = rows.mapNotNull { it.huId }.toSet() - setOfNotNull(s.huId)
        // Keeps the order of the zone's units, not the order of rows.
        return s.units.filter { it.id in withRows }
    }

    /** Выбранная строка — из текущего спота. */
    val selectedLine: SpotLine? get() = spot?.lines?.firstOrNull { it.id == selected }

    /** Расхождения: short/surplus, а также применённые или найденные розыском строки. */
    val diffLines: List<SpotLine> get() = (spot?.lines ?: emptyList())
        .filter { (it.kind == "short" || it.kind == "surplus" || it.applied != null || it.hunt?.status == "done") }

    /** Все строки зоны сошлись. */
    val allMatched: Boolean get() {
        val s = spot ?: return false
        // all() is true on an empty list, so a zone with no lines is not reported as matched.
        return s.lines.isNotEmpty() && s.lines.all { it.kind == "matched" }
    }
}
