/*
 * Holds one pick-line confirmation's line id, client operation id and body, and sends them through
 * the repository's assembly API when invoked.
 */
package store.denco.assembler.data.wms

import retrofit2.Response
import store.denco.assembler.data.net.dto.PickConfirmRequest
import store.denco.assembler.data.net.dto.PickConfirmResponse

/** Подтверждение взятия позиции. */
internal class ConfirmPickLineCall(
    private val repository: WmsRepository,
    private val lineId: String,
    private val clientOpId: String,
    private val pickRequest: PickConfirmRequest,
) {
    /**
     * Each invocation resends the same stored clientOpId.
     */
    suspend operator fun invoke(): Response<PickConfirmResponse> =
        repository.wmsAssemblyApi.confirmPickLine(lineId, clientOpId, pickRequest)
}
