package store.denco.assembler.feature.wms.foundhere

import store.denco.assembler.data.wms.FoundTask

/**
 * FC — «Я нашёл товар у меня».
 * Экранное состояние: сетка группируется из flat tasks по place_code.
 */
data class FcUi(
    val loading: Boolean = true,
    val failed: Boolean = false,
    val offline: Boolean = false,
    val total: Int = 0,
    val near: Int = 0,
    val all: Boolean = false,
    val tasks: List<FoundTask> = emptyList(),
    val current: String? = null,
    /** Локальный отчёт по текущей группе: sku → сколько нашли. */
    val counts: Map<String, Int> = emptyMap(),
    val busy: Boolean = false,
    val sheet: FcSheet? = null,
) {
    /** Задачи группами по точке, в порядке первого появления. */
    val groups: List<FcGroup> get() = tasks.groupBy { it.placeCode }.map { (place, items) -> FcGroup(place, items) }

    /**
     * Null when current is null or names a place no longer in tasks. Each read regroups every task
     * from scratch, so repeated access costs linear time.
     */
    val group: FcGroup? get() = current?.let { place -> groups.firstOrNull { it.place == place } }

    /** «Осталось N» в группе: задачи, по которым ещё ничего не найдено. */
    val notFound: Int get() = group?.tasks?.count { (counts[it.sku.code.orEmpty()] ?: 0) == 0 } ?: 0
}
