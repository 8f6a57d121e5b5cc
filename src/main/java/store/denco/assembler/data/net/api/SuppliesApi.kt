/*
 * Retrofit calls for closing supplies, downloading their barcodes file and adding an order to a
 * supply; each returns its body directly, so a non-2xx reply surfaces as an exception.
 */
package store.denco.assembler.data.net.api

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import store.denco.assembler.data.net.dto.AddOrderToSupplyRequest
import store.denco.assembler.data.net.dto.AddOrderToSupplyResultDto
import store.denco.assembler.data.net.dto.CloseSuppliesRequest
import store.denco.assembler.data.net.dto.CloseSuppliesResultDto

/**
 * Операции с группой поставок.
 */
interface SuppliesApi {

    @POST("supplies/close")
    suspend fun closeSupplies(@Body body: CloseSuppliesRequest): CloseSuppliesResultDto

    /**
     * The download is not buffered in memory, so the caller must read and close the ResponseBody;
     * all ids travel in one supply_ids string.
     */
    @GET("supplies/barcodes")
    @Streaming
    suspend fun getBarcodesFile(@Query("supply_ids") supplyIds: String): ResponseBody

    @POST("supplies/addOrder")
    suspend fun addOrderToSupply(@Body body: AddOrderToSupplyRequest): AddOrderToSupplyResultDto
}
