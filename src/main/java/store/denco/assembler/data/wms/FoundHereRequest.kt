package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body listing [lines] found at a location identified by either
 * [code] or [warehouseId]; both are optional and default to null.
 */
@Serializable
data class FoundHereRequest(
    val code: String? = null,
    @SerialName("warehouse_id")
    val warehouseId: String? = null,
    val lines: List<FoundHereLine>,
    val channel: String = "hub",
    @SerialName("client_op_id")
    val clientOpId: String,
)
