/*
 * Retrofit endpoints for handling over-receipts: list a receipt's discrepancies, fetch one
 * discrepancy's per-container breakdown, then correct or resolve it. The id taken from the list
 * feeds the other three calls.
 */
package store.denco.assembler.feature.wms.receive

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Endpoints for handling over-receipts. */
interface OverScanApi {
    /**
     * kind defaults to OVER, so a call with only the receipt id lists only over discrepancies.
     */
    @GET("receipts/{id}/discrepancies")
    suspend fun discrepancies(
        @Path("id") receiptId: String,
        @Query("kind") kind: String = "OVER",
    ): List<OverDiscrepancy>

    @GET("receiving/discrepancies/{id}/breakdown")
    suspend fun breakdown(@Path("id") discrepancyId: String): OverBreakdown

    @POST("receiving/discrepancies/{id}/correct")
    suspend fun correct(
        @Path("id") discrepancyId: String,
        @Body body: OverCorrectRequest,
    ): ResponseBody

    @POST("discrepancies/{id}/resolve")
    suspend fun resolve(
        @Path("id") discrepancyId: String,
        @Body body: OverResolveRequest,
    ): ResponseBody
}
