/*
 * Declares the Retrofit endpoints for stocktake spots as suspend calls. The journal lists spots,
 * while every other call returns a whole Spot. A spot created by start is then addressed by its id
 * in the path for reading, line search, counts, per-line apply and close.
 */
package store.denco.assembler.feature.wms.inventory

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface InventoryApi {
    /**
     * Журнал пересчётов `/stocktake-spots`.
     */
    @GET("stocktake-spots")
    suspend fun journal(
        @Query("mine") mine: Boolean = true,
        @Query("status") status: String? = null,
        @Query("limit") limit: Int = 6,
    ): SpotJournal

    @POST("stocktake-spots")
    suspend fun start(@Body body: SpotStartRequest): Spot

    @GET("stocktake-spots/{id}")
    suspend fun get(@Path("id") id: String): Spot

    /**
     * Line-level routes take both the spot id and a line id in the path.
     */
    @POST("stocktake-spots/{id}/lines/{line}/search")
    suspend fun search(@Path("id") id: String, @Path("line") line: String): Spot

    @POST("stocktake-spots/{id}/counts")
    suspend fun count(@Path("id") id: String, @Body body: SpotCountRequest): Spot

    @POST("stocktake-spots/{id}/lines/{line}/apply")
    suspend fun apply(
        @Path("id") id: String,
        @Path("line") line: String,
        @Body body: SpotApplyRequest,
    ): Spot

    @POST("stocktake-spots/{id}/close")
    suspend fun close(@Path("id") id: String): Spot
}
