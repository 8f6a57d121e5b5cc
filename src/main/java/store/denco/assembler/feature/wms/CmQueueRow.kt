package store.denco.assembler.feature.wms

// ─── Строка очереди ──────────────────────────────────────────────────────────

data class CmQueueRow(
    val id:           String,
    val code:         String,
    val isPallet:     Boolean,
    val owner:        String?,
    val days:         Int,
    val qty:          Int,
    val skus:         Int,
    val boxes:        Int,
    val noAddress:    Boolean,
    val locationCode: String? = null,
    val name:         String? = null,
    val article:      String? = null,
)
