package store.denco.assembler.data.wms

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * КИЗ / маркировка приёмки: состояние, скан и сообщение о проблеме.
 */
interface KizApi {
    /**
     * Relative path, resolved against the Retrofit base URL; the id is URL-encoded into the path.
     */
    @GET("receipts/{id}/marking")
    suspend fun state(@Path("id") receiptId: String): Response<KizState>

    /**
     * Non-2xx replies come back in Response rather than as thrown exceptions.
     */
    @POST("receipts/{id}/marking/scan")
    suspend fun scan(
        @Path("id") receiptId: String,
        @Body body: KizScanRequest,
    ): Response<KizScanOut>

    /** Сообщает о проблеме с маркировкой. */
    @POST("receipts/{id}/marking/problem")
    suspend fun problem(
        @Path("id") receiptId: String,
        @Body body: KizProblemRequest,
    ): Response<Unit>
}
