/*
 * Builds the filter sheet's model from the UI state and filters cabinet client lists by search
 * text. filterModel takes cabinet counters and the order total from either the spots data or the
 * queue data. filterClients turns such a map into a sorted list of name and count pairs.
 */
package store.denco.assembler.feature.rozysk

fun RzUi.filterModel(places: Boolean): RzFilterModel {
    val q = queue
    // Cabinet counters and order totals come from the spots list or from the queue.
    val cabinets = (if (places) spots.data?.countersCabinet else q.data?.countersCabinet) ?: emptyMap()
    // Both branches fall back to 0 when their data is missing.
    val orders = if (places) spots.data?.counters?.orders ?: 0 else q.data?.total ?: 0
    return RzFilterModel(
        mp = q.mp,
        status = q.filter,
        cabinet = q.cabinet,
        countersMp = q.data?.countersMp ?: RozyskCountersMp(),
        counters = q.data?.counters ?: RozyskCounters(),
        clients = cabinets,
        total = orders,
        query = clientQuery,
    )
}

fun filterClients(
    clients: Map<String, Int>,
    selected: String?,
    query: String,
): List<Pair<String, Int>> {
    // The selected cabinet stays listed even when it is missing from the counters, shown with
    // count 0.
    val withSelected = if (selected == null || clients.containsKey(selected)) clients else clients + (selected to 0)
    val q = query.trim()
    // Sorted by count descending, with ties broken by lowercase name: {b:2, A:2, c:5} gives c, A,
    // b.
    return withSelected.entries
        .filter { q.isEmpty() || it.key.contains(q, ignoreCase = true) }
        .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key.lowercase() })
        .map { it.key to it.value }
}
