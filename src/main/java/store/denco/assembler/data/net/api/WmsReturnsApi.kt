/*
 * Retrofit calls for returns: grading with an Idempotency-Key header, uploading defect media as
 * several multipart parts in one request, uploading a pickup act photo and putting a return away.
 * Every call returns a Response, so callers check the status themselves rather than catching an
 * exception.
 */
package store.denco.assembler.data.net.api

import kotlinx.serialization.json.JsonElement
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import store.denco.assembler.data.wms.ReturnCardDto
import store.denco.assembler.data.wms.ReturnGradeRequest
import store.denco.assembler.data.wms.ReturnPutawayRequest

/**
 * WMS → Возвраты: медиа дефекта, оценка, размещение.
 */
interface WmsReturnsApi {

    /** Оценка возврата. */
    @POST("returns/{id}/grade")
    suspend fun gradeReturn(
        @Path("id") id: String,
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body body: ReturnGradeRequest,
    ): Response<ReturnCardDto>

    /** Фото дефекта — несколько файлов одним запросом. */
    @Multipart
    @POST("returns/{id}/defect-media")
    suspend fun uploadReturnMedia(
        @Path("id") id: String,
        @Part files: List<MultipartBody.Part>,
    ): Response<ReturnCardDto>

    /**
     * Sends a single part built by the caller, who sets its form name. The reply comes back as
     * untyped JSON because no DTO is bound to it.
     */
    @Multipart
    @POST("returns/pickups/{id}/act-photo")
    suspend fun uploadActPhoto(
        @Path("id") id: String,
        @Part file: MultipartBody.Part,
    ): Response<JsonElement>

    /** Размещение возврата. */
    @POST("returns/putaway")
    suspend fun putawayReturn(
        @Body body: ReturnPutawayRequest,
    ): Response<ReturnCardDto>
}
