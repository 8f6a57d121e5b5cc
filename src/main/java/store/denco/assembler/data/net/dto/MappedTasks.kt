package store.denco.assembler.data.net.dto

/**
 * Orders grouped from a page of assembly tasks, and the count of tasks skipped for lacking a
 * numeric order id.
 */
data class MappedTasks(
    val orders: List<OrderDto>,
    val skipped: Int,
)
