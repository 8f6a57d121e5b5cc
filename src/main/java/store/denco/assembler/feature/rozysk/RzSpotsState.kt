package store.denco.assembler.feature.rozysk

/**
 * State of the paged spot list; items accumulates loaded pages, data carries the total.
 */
data class RzSpotsState(
    val data: RozyskSpots? = null,
    /** Набор дочитанных страниц. */
    val items: List<RozyskSpot> = emptyList(),
    /** Первичная загрузка. Под-флаг [loadingMore] — догрузка страниц. */
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val failure: RozyskFailure? = null,
    /** Когда ленту спот последний раз подтвердили с сервера. */
    val okAtMs: Long? = null,
    /** Уже пересчитанные споты: идут в конец списка. */
    val crossed: Set<String> = emptySet(),
    /** Отменяемое взятие по споте. */
    val undo: RzUndo? = null,
    val emptyFailure: RozyskFailure? = null,
    val scanMiss: String? = null,
    val pickedCount: Int = 0,
    /** The place opened beside the list (master-detail); its card shows selected. */
    val pinnedDetail: RozyskSpot? = null,
) {
    /**
     * False until data arrives; e.g. total 50 with 20 items loaded gives true.
     */
    val hasMore: Boolean get() = data != null && items.size < data.total

    /** Споты к пересчёту сверху; пересчитанные — внизу (не теряются). */
    val ordered: List<RozyskSpot> get() = items.filter { it.key !in crossed } + items.filter { it.key in crossed }
}
