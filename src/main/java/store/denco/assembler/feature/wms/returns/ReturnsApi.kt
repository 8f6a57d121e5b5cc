/*
 * Declares the returns HTTP endpoints as suspend Retrofit calls, so they must run inside a
 * coroutine, with paths resolved against the base URL of the Retrofit instance that creates the
 * proxy. Returns are addressed by an id path segment and carts by a code path segment, and each
 * JSON response maps to the listed DTO type.
 */
package store.denco.assembler.feature.wms.returns

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import store.denco.assembler.data.wms.DefectReasonDto
import store.denco.assembler.data.wms.ReturnCardDto
import store.denco.assembler.data.wms.ReturnCartDetailDto
import store.denco.assembler.data.wms.ReturnCartDto
import store.denco.assembler.data.wms.ReturnCartRequest
import store.denco.assembler.data.wms.ReturnPriceDto
import store.denco.assembler.data.wms.ReturnPrintDto
import store.denco.assembler.data.wms.ReturnPrintRequest
import store.denco.assembler.data.wms.ReturnScanDto
import store.denco.assembler.data.wms.ReturnScanRequest

interface ReturnsApi {
    @POST("returns/scan") suspend fun scan(@Body body: ReturnScanRequest): ReturnScanDto

    /**
     * Posts with no body; the id goes only into the path.
     */
    @POST("returns/{id}/missing") suspend fun missing(@Path("id") id: String): ReturnCardDto

    /** Предпросмотр цены. */
    @GET("returns/{id}/price-preview") suspend fun price(@Path("id") id: String): ReturnPriceDto

    @GET("returns/defect-reasons") suspend fun defectReasons(): List<DefectReasonDto>

    @POST("returns/{id}/print") suspend fun print(
        @Path("id") id: String,
        @Body body: ReturnPrintRequest,
    ): ReturnPrintDto

    /**
     * A null warehouseId makes Retrofit leave out the warehouse_id query parameter entirely.
     */
    @GET("returns/carts") suspend fun carts(@Query("warehouse_id") warehouseId: String?): List<ReturnCartDto>

    @GET("returns/carts/{code}") suspend fun cart(@Path("code") code: String): ReturnCartDetailDto

    /**
     * Closing answers with the same detail shape that cart() returns.
     */
    @POST("returns/carts/{code}/close") suspend fun closeCart(@Path("code") code: String): ReturnCartDetailDto

    @POST("returns/carts") suspend fun newCart(@Body body: ReturnCartRequest): ReturnCartDto
}
