package store.denco.assembler.feature.wms

// ─── Очередь ─────────────────────────────────────────────────────────────────

data class CmQueue(
    val rows:    List<CmQueueRow> = emptyList(),
    val total:   Int  = 0,
    val loose:   List<CmLoose> = emptyList(),
    val empty:   Int  = 0,
    val loaded:  Boolean = false,
)
