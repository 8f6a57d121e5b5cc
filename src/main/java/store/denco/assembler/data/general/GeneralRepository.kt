/*
 * Wraps GeneralApi reference lookups in suspend calls that return RefItemDto lists, passing
 * empty-list fallbacks to apiCall for both failure paths.
 */
package store.denco.assembler.data.general

import javax.inject.Inject
import javax.inject.Singleton
import store.denco.assembler.data.net.apiCall
import store.denco.assembler.data.net.api.GeneralApi
import store.denco.assembler.data.net.dto.RefItemDto

@Singleton
class GeneralRepository @Inject constructor(
    private val generalApi: GeneralApi,
) {
    // Any HTTP or transport failure yields an empty list.
    suspend fun shippingWarehouses(): List<RefItemDto> =
        apiCall({ emptyList() }, { emptyList() }) { generalApi.getShippingWarehouses() }

    /**
     * Callers cannot tell a city list that is really empty from a failed request.
     */
    suspend fun cities(): List<RefItemDto> =
        apiCall({ emptyList() }, { emptyList() }) { generalApi.getCities() }
}
