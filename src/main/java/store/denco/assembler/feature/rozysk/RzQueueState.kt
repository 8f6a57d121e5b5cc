/*
 * Holds queue filters, loaded items and load status; paging and active-filter counts derive from
 * them on each read.
 */
package store.denco.assembler.feature.rozysk

data class RzQueueState(
    val filter: RzFilter = RzFilter.All,
    val mp: RzMp = RzMp.All,
    val cabinet: String? = null,

    val data: RozyskQueue? = null,
    val items: List<RozyskQueueItem> = emptyList(),

    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val failure: RozyskFailure? = null,
    val okAtMs: Long? = null,
) {
    /**
     * False before data loads; 20 items of total 50 gives true.
     */
    val hasMore: Boolean get() = data != null && items.size < data.total
    /**
     * Non-default mp and filter with no cabinet gives 2.
     */
    val activeFilters: Int get() = listOf(mp != RzMp.All, filter != RzFilter.All, cabinet != null).count { it }
}
