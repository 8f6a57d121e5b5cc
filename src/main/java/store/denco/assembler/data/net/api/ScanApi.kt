/*
 * Declares a Retrofit barcode lookup returning the scan feed; a null selectedSc is left out of the
 * query string.
 */
package store.denco.assembler.data.net.api

import retrofit2.http.GET
import retrofit2.http.Query
import store.denco.assembler.data.net.dto.ScanFeedDto

interface ScanApi {

    @GET("scan/orders-by-barcode")
    suspend fun ordersByBarcode(
        @Query("barcode")     barcode: String,
        @Query("selectedSc")  selectedSc: Int? = null,
    ): ScanFeedDto
}
