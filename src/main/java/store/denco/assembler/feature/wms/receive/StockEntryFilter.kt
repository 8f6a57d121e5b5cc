package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.wms.ClientOut
import store.denco.assembler.data.wms.ReceiptBriefOut

/** Number-like queries match receipt numbers and dates; text queries rank owners and clients by name. */
fun filterEntry(
    receipts: List<ReceiptBriefOut>,
    clients: List<ClientOut>,
    query: String,
): EntryMatches {
    val q = query.trim().lowercase()
    val sortedClients = clients.sortedBy { it.name.lowercase() }
    // An empty query keeps every receipt unfiltered and all clients sorted by lowercase name.
    if (q.isEmpty()) return EntryMatches(receipts, sortedClients)

    // Only digits, dots and dashes, e.g. "12.05" or "1042"; such queries never return clients.
    val numericQuery = q.all { it.isDigit() || it == '.' || it == '-' }
    if (numericQuery) {
        return EntryMatches(
            receipts = receipts.filter { r -> r.receiptNumber.contains(q) || dayMonth(r.createdAt).contains(q) },
            clients = emptyList(),
        )
    }
    val scored = mutableListOf<Pair<ReceiptBriefOut, Int>>()
    for (r in receipts) {
        // A null owner name becomes empty, which cannot contain a non-empty query.
        val s = rank(r.ownerName.orEmpty(), q)
        if (s != null) scored.add(r to s)
    }
    val filteredClients =
        sortedClients.mapNotNull { c ->
            rank(c.name, q)?.let { c to it }
        }
    return EntryMatches(
        receipts = scored.sortedWith(compareBy<Pair<ReceiptBriefOut, Int>> { it.second }).map { it.first },
        clients = filteredClients.sortedWith(compareBy { it.second }).map { it.first },
    )
}

/** A code query: at least CODE_MIN characters, with no spaces. */
fun isCodeQuery(query: String): Boolean {
    val t = query.trim()
    return t.length >= CODE_MIN && ' ' !in t
}

/** 0 = match at the start of the name or of a word, 1 = match only inside a word, null = no match. */
private fun rank(
    name: String,
    q: String,
): Int? {
    val s = name.lowercase()
    var i = s.indexOf(q)
    var inner: Int? = null
    while (i >= 0) {
        // Any word-start hit returns 0 at once: "mill" ranks 0 in "Ann Miller" but 1 in "Hamill".
        if (i == 0 || !s[i - 1].isLetterOrDigit()) return 0
        inner = 1
        // Searching from i + 1 also finds overlapping later hits.
        i = s.indexOf(q, i + 1)
    }
    return inner
}

private const val CODE_MIN = 13
