/*
 * Serializable pair of a container id and its counted actual quantity, using snake_case JSON keys.
 */
package store.denco.assembler.feature.wms.receive

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OverCorrectContainer(
    @SerialName("container_id") val containerId: String,
    @SerialName("actual_qty")   val actualQty: Int,
)
