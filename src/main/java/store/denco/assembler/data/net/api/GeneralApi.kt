/*
 * Fetches two reference lists, shipping warehouses and cities, both parsed into the same
 * RefItemDto shape.
 */
package store.denco.assembler.data.net.api

import retrofit2.http.GET
import store.denco.assembler.data.net.dto.RefItemDto

interface GeneralApi {
    @GET("general/getShippingWarehouses")
    suspend fun getShippingWarehouses(): List<RefItemDto>

    @GET("general/getCities")
    suspend fun getCities(): List<RefItemDto>
}
