/*
 * Retrofit calls for accepting an unidentified item on a receipt and attaching photos to it; both
 * return a Response, so callers inspect the status themselves.
 */
package store.denco.assembler.data.net.api

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import store.denco.assembler.data.wms.UnidentifiedAcceptOut
import store.denco.assembler.data.wms.UnidentifiedAcceptRequest

/**
 * Неопознанный товар: приёмка и загрузка фото.
 * FormData: photo_id и file (сам файл).
 */
interface WmsUnidentifiedApi {

    /**
     * The path id is the receipt's id, and the Idempotency-Key header is required on every accept.
     */
    @POST("receipts/{id}/unidentified")
    suspend fun acceptUnidentified(
        @Path("id") id: String,
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body body: UnidentifiedAcceptRequest,
    ): Response<UnidentifiedAcceptOut>

    /**
     * Both parts come prebuilt from the caller, so their form names and content types are set
     * there. The reply body is returned raw, with no parsing.
     */
    @Multipart
    @POST("unidentified/{id}/photos")
    suspend fun uploadUnidentifiedPhoto(
        @Path("id") id: String,
        @Part photoId: MultipartBody.Part,
        @Part file: MultipartBody.Part,
    ): Response<ResponseBody>
}
