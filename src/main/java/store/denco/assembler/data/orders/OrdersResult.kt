package store.denco.assembler.data.orders

import store.denco.assembler.data.net.dto.OrderDto

/**
 * Outcome of an orders read. [Success.rowsReceived] counts the rows the server sent, before they
 * were grouped into orders; [Success.skippedWithoutSellerId] counts rows dropped for lacking a
 * numeric order id.
 */
sealed interface OrdersResult {
    data class Success(
        val orders: List<OrderDto>,
        val rowsReceived: Int = orders.size,
        val skippedWithoutSellerId: Int = 0,
    ) : OrdersResult

    data class Error(val message: String) : OrdersResult
}
