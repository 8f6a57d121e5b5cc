/*
 * Reads and changes seller orders over two APIs. The list page comes from WMS assembly tasks that
 * are grouped into orders, while single-order reads, line marks and refusals go through OrdersApi.
 * Every call except markAssembled runs inside apiCall. Its first lambda turns a failure value into
 * an Error with that failure's text or a localized fallback, and its second lambda gives the
 * generic transport message. The context only supplies strings.
 */
package store.denco.assembler.data.orders

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import store.denco.assembler.R
import store.denco.assembler.data.net.api.OrdersApi
import store.denco.assembler.data.net.api.WmsAssemblyApi
import store.denco.assembler.data.net.apiCall
import store.denco.assembler.data.net.dto.MarkAssembledRequest
import store.denco.assembler.data.net.dto.RefuseProductRequest
import store.denco.assembler.data.net.dto.toOrders

/**
 * Заказы продавца: страница списка (задачи сборки WMS, сгруппированные в заказы), заказ по id,
 * отметка позиции и отказ от позиции (OrdersApi).
 */
@Singleton
class OrdersRepository @Inject constructor(
    private val ordersApi: OrdersApi,
    private val wmsAssemblyApi: WmsAssemblyApi,
    @ApplicationContext private val context: Context,
) {

    /**
     * One page of orders. [page] is 1-based; [status] -1 means every state; [orderBy] and [desc]
     * become the server sort.
     */
    suspend fun getOrders(
        orderBy: String,
        desc: Boolean,
        page: Int,
        status: Int,
        productId: Int?,
        pageSize: Int,
    ): OrdersResult = apiCall(
        { f -> OrdersResult.Error(f.text(context, R.string.orders_generic_error)) },
        { _ -> OrdersResult.Error(context.getString(R.string.repo_transport_generic)) },
    ) {
        // A negative status sends a null state. The offset is built from the 1-based page: page 3
        // with pageSize 20 gives offset 40, and page 0 or below clamps to offset 0.
        val dto = wmsAssemblyApi.tasks(
            state = status.takeIf { it >= 0 }?.toString(),
            sortBy = orderBy,
            sortOrder = if (desc) "desc" else "asc",
            productId = productId,
            offset = (page - 1).coerceAtLeast(0) * pageSize,
            limit = pageSize,
        )
        // Grouping can merge several task rows into one order, so rowsReceived is the raw row
        // count and can exceed orders.size.
        val mapped = dto.items.toOrders()
        OrdersResult.Success(
            orders = mapped.orders,
            rowsReceived = dto.items.size,
            skippedWithoutSellerId = mapped.skipped,
        )
    }

    /** The order with its lines; an empty reply is a Success with no orders. */
    suspend fun getOrderById(orderId: Long): OrdersResult = apiCall(
        { f -> OrdersResult.Error(f.text(context, R.string.orders_generic_error)) },
        { _ -> OrdersResult.Error(context.getString(R.string.repo_transport_generic)) },
    ) {
        // The reply is wrapped as it arrives, with no grouping or skipped count.
        OrdersResult.Success(ordersApi.getOrderById(orderId))
    }

    /** Saves the assembled mark of one line; false on any failure. */
    suspend fun markAssembled(orderId: Int, orderProductId: Int, assembled: Boolean): Boolean =
        try {
            // The reply's ok flag is the result, so a reply saying no also gives false.
            ordersApi.markAssembled(MarkAssembledRequest(orderId, orderProductId, assembled)).ok
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a cancelled coroutine stops instead of reporting
            // false.
            throw e
        } catch (e: Exception) {
            false
        }

    suspend fun refuseProduct(
        orderId: Int,
        orderProductId: Int,
        reasonCode: String,
        shortageHave: Int? = null,
        shortageNeed: Int? = null,
    ): RefuseResult = apiCall(
        { f -> RefuseResult.Error(f.text(context, R.string.error_server_title)) },
        { _ -> RefuseResult.Error(context.getString(R.string.repo_transport_generic)) },
    ) {
        // Both shortage counts are sent as given and may be null.
        val dto = ordersApi.refuseProduct(
            RefuseProductRequest(orderId, orderProductId, reasonCode, shortageHave, shortageNeed),
        )
        // A reply with ok false shows the server's message, or the server-error title when the
        // reply has no message.
        if (dto.ok) RefuseResult.Success
        else RefuseResult.Error(dto.message ?: context.getString(R.string.error_server_title))
    }
}
