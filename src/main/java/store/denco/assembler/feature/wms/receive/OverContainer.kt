/*
 * Serializable container entry read from container_id and scanned_qty; absent fields decode as
 * null and zero.
 */
package store.denco.assembler.feature.wms.receive

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OverContainer(
    @SerialName("container_id") val containerId: String? = null,
    @SerialName("scanned_qty") val scannedQty: Int = 0,
)
