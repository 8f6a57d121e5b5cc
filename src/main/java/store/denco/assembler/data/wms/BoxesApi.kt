/*
 * Retrofit interface of suspend calls for incoming supplies, card supplies, per-box claim, release
 * and delta, unit creation, layout changes and QR resolution. Each call returns a Response, so
 * HTTP errors come back as unsuccessful responses instead of exceptions, and callers must check
 * them. Paths are relative to the Retrofit base URL.
 */
package store.denco.assembler.data.wms

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface BoxesApi {

    /**
     * linked defaults to true, so the query sends linked=true unless a caller passes false.
     */
    @GET("mp-incoming-supplies")
    suspend fun incoming(
        @Query("linked") linked: Boolean = true,
    ): Response<BoxIncomingList>

    @GET("board-cards/{card}/mp-supplies")
    suspend fun cardSupplies(@Path("card") cardId: String): Response<BoxCardSupplies>

    @GET("board-card-mp-supplies/{id}/tsd-snapshot")
    suspend fun snapshot(@Path("id") supplyId: String): Response<BoxSnapshot>

    @POST("board-card-mp-supplies/{id}/boxes/{hu}/claim")
    suspend fun claim(
        @Path("id") supplyId: String,
        @Path("hu") huId: String,
    ): Response<Unit>

    @POST("board-card-mp-supplies/{id}/boxes/{hu}/release")
    suspend fun release(
        @Path("id") supplyId: String,
        @Path("hu") huId: String,
    ): Response<Unit>

    /**
     * Unlike claim and release, delta sends a body and returns BoxDeltaOut, and the caller
     * supplies the Idempotency-Key header value.
     */
    @POST("board-card-mp-supplies/{id}/boxes/{hu}/delta")
    suspend fun delta(
        @Path("id") supplyId: String,
        @Path("hu") huId: String,
        @Body body: BoxDeltaRequest,
        @Header("Idempotency-Key") idempotencyKey: String,
    ): Response<BoxDeltaOut>

    @POST("board-cards/{card}/handling-units")
    suspend fun createUnit(
        @Path("card") cardId: String,
        @Body body: BoxCreateRequest,
    ): Response<Unit>

    @GET("board-card-mp-supplies/{id}/layout/changes")
    suspend fun changes(
        @Path("id") supplyId: String,
        @Query("since") since: Int,
    ): Response<BoxChangesOut>

    @GET("board-card-mp-supplies/qr/resolve")
    suspend fun resolveQr(@Query("payload") payload: String): Response<BoxQrOut>
}
