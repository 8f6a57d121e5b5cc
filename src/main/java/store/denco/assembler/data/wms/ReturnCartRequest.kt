package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Request body carrying the target warehouse id. */
@Serializable
data class ReturnCartRequest(
    @SerialName("warehouse_id")
    val warehouseId: String,
)
