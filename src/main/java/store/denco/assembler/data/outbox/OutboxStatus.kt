package store.denco.assembler.data.outbox

/**
 * Статус исходящей очереди: сколько неотправленных операций, время самой старой и сколько из них
 * требуют внимания.
 */
data class OutboxStatus(
    val pending: Int = 0,
    val oldestAt: Long? = null,
    val needsAttention: Int = 0,
    /**
     * Первое чтение статуса состоялось.
     */
    val loaded: Boolean = true,
) {
    /**
     * With defaults, pending is 0 and loaded is true, so a default-built status already allows
     * closing the shift.
     */
    val isEmpty: Boolean get() = pending == 0
    /**
     * Example: 5 pending with 2 needing attention leaves 3 waiting for network.
     */
    val waitingForNetwork: Int get() = pending - needsAttention
    /** Очередь пуста и первое чтение состоялось: смену можно закрыть. */
    val letsShiftClose: Boolean get() = loaded && isEmpty
}
