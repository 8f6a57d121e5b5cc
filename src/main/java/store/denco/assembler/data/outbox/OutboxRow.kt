package store.denco.assembler.data.outbox

/**
 * A new row starts with seq 0, no attempts, no error and no attention flag.
 */
data class OutboxRow(
    val seq: Long = 0,
    val id: String,
    val idempotencyKey: String,
    val type: String,
    val payload: String,
    val label: String,
    /** ИД документа, к которому относится запись. */
    val docKey: String? = null,
    val createdAt: Long,
    val attempts: Int = 0,
    val lastError: String? = null,
    /** Запись требует внимания сборщика. */
    val needsAttention: Boolean = false,
)
