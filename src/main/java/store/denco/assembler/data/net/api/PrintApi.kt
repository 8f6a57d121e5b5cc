package store.denco.assembler.data.net.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface PrintApi {

    /**
     * format defaults to "zpl". A non-2xx status throws HttpException, and the returned
     * ResponseBody must be closed by the caller.
     */
    @GET("printing/getLabel")
    suspend fun getLabel(
        @Query("orderId") orderId: Long,
        @Query("format") format: String = "zpl",
    ): ResponseBody

    /**
     * Same request as [getLabel], but returns the raw [Response] so an error
     * status carries its body instead of throwing [retrofit2.HttpException].
     */
    @GET("printing/getLabel")
    suspend fun getLabelResponse(
        @Query("orderId") orderId: Long,
        @Query("format") format: String = "zpl",
    ): Response<ResponseBody>
}
