/*
 * Request body that maps a warehouse, task, quantity and client operation id to snake_case JSON
 * keys, and every field may be left null.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HuntInterruptRequest(
    @SerialName("warehouse_id") val warehouseId: String? = null,
    @SerialName("task_id") val taskId: String? = null,
    val qty: Int? = null,
    @SerialName("client_op_id") val clientOpId: String? = null,
)
