/*
 * Declares the Retrofit calls for marks on orders: detaching, replacing and batch-attaching them,
 * resolving a scanned payload to an order, and reading marking status per marketplace order or per
 * order. Writes are POSTs with JSON bodies, and reads are GETs with query parameters. The orderId
 * here is Int, while OrdersApi takes a Long, so callers holding a Long must convert it.
 */
package store.denco.assembler.data.net.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import store.denco.assembler.data.net.dto.AttachByOrderResultDto
import store.denco.assembler.data.net.dto.AttachCrptByOrderRequest
import store.denco.assembler.data.net.dto.CrptMpStatusDto
import store.denco.assembler.data.net.dto.CrptOrderStateDto
import store.denco.assembler.data.net.dto.DetachCrptRequest
import store.denco.assembler.data.net.dto.DetachCrptResultDto
import store.denco.assembler.data.net.dto.ReplaceCrptRequest
import store.denco.assembler.data.net.dto.ReplaceCrptResultDto
import store.denco.assembler.data.net.dto.ResolveOrderDto

interface MarkingApi {
    @POST("orders/detachCrpt")
    suspend fun detach(@Body body: DetachCrptRequest): DetachCrptResultDto

    @POST("orders/replaceCrpt")
    suspend fun replace(@Body body: ReplaceCrptRequest): ReplaceCrptResultDto

    /** Attaches marks to several lines of an order in one request. */
    @POST("orders/attachCrptByOrder")
    suspend fun attachByOrder(@Body body: AttachCrptByOrderRequest): AttachByOrderResultDto

    /** Resolves a scanned payload to an order. */
    @GET("scan/resolve-order")
    suspend fun resolveOrder(@Query("payload") payload: String): ResolveOrderDto

    /** Marking status of a marketplace order. */
    @GET("orders/crptMpStatus")
    suspend fun mpStatus(@Query("orderId") orderId: Int): CrptMpStatusDto

    /** Order-level marking status. */
    @GET("orders/crptOrderState")
    suspend fun orderState(@Query("orderId") orderId: Int): CrptOrderStateDto
}
