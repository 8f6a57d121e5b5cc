/*
 * Looks up products for a scanned barcode string and returns a list that may hold several matches
 * or none.
 */
package store.denco.assembler.data.net.api

import retrofit2.http.GET
import retrofit2.http.Query
import store.denco.assembler.data.net.dto.BarcodeProductDto

interface BarcodeApi {
    @GET("barcode/getProducts")
    suspend fun getProducts(@Query("barcode") barcode: String): List<BarcodeProductDto>
}
