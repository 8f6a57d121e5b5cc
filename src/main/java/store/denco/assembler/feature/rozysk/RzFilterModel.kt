package store.denco.assembler.feature.rozysk

data class RzFilterModel(
    val mp: RzMp = RzMp.All,
    val status: RzFilter = RzFilter.All,
    val cabinet: String? = null,      // raw key; null = no cabinet filter
    val countersMp: RozyskCountersMp = RozyskCountersMp(),
    val counters: RozyskCounters = RozyskCounters(),
    val clients: Map<String, Int> = emptyMap(),
    val total: Int = 0,
    val query: String = "",           // search text
) {
    /**
     * Counts only mp, status and cabinet set away from their defaults; query is excluded, so
     * Declared plus a cabinet gives 2.
     */
    val active: Int get() = listOf(mp != RzMp.All, status != RzFilter.All, cabinet != null).count { it }
    /** Clients restricted by cabinet and the search query. */
    val visibleClients get() = filterClients(clients, cabinet, query)
}
