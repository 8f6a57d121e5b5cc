/*
 * Declares the Retrofit suspend endpoints for the rozysk workflow. There are three paged list
 * reads that share the filter, marketplace, cabinet, limit and offset query parameters, plus reads
 * by order or line id and POST actions on lines and whole orders. Retrofit leaves out a query
 * parameter whose value is null, so a null marketplace or cabinet drops that filter from the URL.
 * Every call is suspend and must run inside a coroutine.
 */
package store.denco.assembler.feature.rozysk

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RozyskApi {
    // Очередь розыска.
    @GET("assembly/rozysk/queue")
    suspend fun queue(
        @Query("filter") filter: String,
        @Query("marketplace") marketplace: String?,
        @Query("cabinet") cabinet: String?,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
    ): RozyskQueue

    // Лёжки, сгруппированные по местам.
    @GET("assembly/rozysk/places")
    suspend fun spots(
        @Query("filter") filter: String,
        @Query("marketplace") marketplace: String?,
        @Query("cabinet") cabinet: String?,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
    ): RozyskSpots

    /**
     * Uses the same filter and paging parameters as queue and spots, under the places path. Limit
     * and offset are passed through without any checks here.
     */
    @GET("assembly/rozysk/places/orphans")
    suspend fun orphans(
        @Query("filter") filter: String,
        @Query("marketplace") marketplace: String?,
        @Query("cabinet") cabinet: String?,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
    ): RozyskOrphans

    // Карточка заказа.
    @GET("assembly/rozysk/orders/{id}")
    suspend fun order(@Path("id") orderId: String): RozyskOrder

    // Все лёжки строки.
    @GET("assembly/rozysk/lines/{id}/places")
    suspend fun places(@Path("id") lineId: String): RozyskPlaces

    // Журнал заказа.
    @GET("assembly/rozysk/orders/{id}/journal")
    suspend fun journal(@Path("id") orderId: String): RozyskJournal

    /**
     * Only this line action returns a RozyskFoundResult; the other line actions return a
     * RozyskAck.
     */
    @POST("assembly/rozysk/lines/{id}/found")
    suspend fun found(
        @Path("id") lineId: String,
        @Body body: RozyskFoundRequest,
    ): RozyskFoundResult

    /**
     * This is the only action with its own RozyskNotHereRequest body.
     */
    @POST("assembly/rozysk/lines/{id}/nothere")
    suspend fun nothere(
        @Path("id") lineId: String,
        @Body body: RozyskNotHereRequest,
    ): RozyskAck

    /**
     * Release, escalate and the order-level declare all send the same RozyskOpRequest body.
     */
    @POST("assembly/rozysk/lines/{id}/release")
    suspend fun release(
        @Path("id") lineId: String,
        @Body body: RozyskOpRequest,
    ): RozyskAck

    @POST("assembly/rozysk/lines/{id}/escalate")
    suspend fun escalate(
        @Path("id") lineId: String,
        @Body body: RozyskOpRequest,
    ): RozyskAck

    // Заявить заказ целиком.
    @POST("assembly/rozysk/orders/{id}/declare")
    suspend fun declare(
        @Path("id") orderId: String,
        @Body body: RozyskOpRequest,
    ): RozyskAck
}
