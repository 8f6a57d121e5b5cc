/*
 * Holds the orders screen state: the loaded orders, filter and sort choices, paging position,
 * loading flag and error text.
 */
package store.denco.assembler.feature.orders

import store.denco.assembler.data.net.dto.OrderDto

data class OrdersUiState(
    val loading: Boolean = false,
    val orders: List<OrderDto> = emptyList(),
    val status: Int = -1,
    val orderBy: String = "createdOn",
    val desc: Boolean = true,
    val page: Int = 1,
    val error: String? = null,
    val isLastPage: Boolean = false,
)
