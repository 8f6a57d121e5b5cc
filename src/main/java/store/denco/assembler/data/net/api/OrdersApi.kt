/*
 * Declares the Retrofit calls that act on a single order: fetching it, marking it assembled,
 * computing a reward, shipping, cancelling assembly, refusing a product, the Crpt need, attach and
 * skip calls, and closing it. Status-only actions return SimpleResultDto, while attachCrpt and
 * skipCrpt share AttachCrptResultDto.
 */
package store.denco.assembler.data.net.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import store.denco.assembler.data.net.dto.AttachCrptRequest
import store.denco.assembler.data.net.dto.AttachCrptResultDto
import store.denco.assembler.data.net.dto.CalculateRewardDto
import store.denco.assembler.data.net.dto.CalculateRewardRequest
import store.denco.assembler.data.net.dto.MarkAssembledRequest
import store.denco.assembler.data.net.dto.NeedCrptDto
import store.denco.assembler.data.net.dto.OrderDto
import store.denco.assembler.data.net.dto.OrderIdRequest
import store.denco.assembler.data.net.dto.RefuseProductRequest
import store.denco.assembler.data.net.dto.SimpleResultDto
import store.denco.assembler.data.net.dto.SkipCrptRequest

interface OrdersApi {

    /**
     * This returns a list even though it takes a single orderId, so callers must handle an empty
     * list or choose an element.
     */
    @GET("orders/getOrderById")
    suspend fun getOrderById(@Query("orderId") orderId: Long): List<OrderDto>

    @POST("orders/markAssembled")
    suspend fun markAssembled(@Body body: MarkAssembledRequest): SimpleResultDto

    @POST("orders/calculateReward")
    suspend fun calculateReward(@Body body: CalculateRewardRequest): CalculateRewardDto

    @POST("orders/shipOrder")
    suspend fun shipOrder(@Body body: OrderIdRequest): SimpleResultDto

    @POST("orders/cancelOrderAssembly")
    suspend fun cancelOrderAssembly(@Body body: OrderIdRequest): SimpleResultDto

    @POST("orders/refuseProduct")
    suspend fun refuseProduct(@Body body: RefuseProductRequest): SimpleResultDto

    /**
     * NeedCrpt asks about one order line by orderProductId, while needCrptByOrder asks about the
     * whole order. Both return NeedCrptDto.
     */
    @GET("orders/needCrpt")
    suspend fun needCrpt(@Query("orderProductId") orderProductId: Long): NeedCrptDto

    @POST("orders/attachCrpt")
    suspend fun attachCrpt(@Body body: AttachCrptRequest): AttachCrptResultDto

    @GET("orders/needCrptByOrder")
    suspend fun needCrptByOrder(@Query("orderId") orderId: Long): NeedCrptDto

    @POST("orders/skipCrpt")
    suspend fun skipCrpt(@Body body: SkipCrptRequest): AttachCrptResultDto

    @POST("orders/closeOrder")
    suspend fun closeOrder(@Body body: OrderIdRequest): SimpleResultDto
}
