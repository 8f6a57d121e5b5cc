/*
 * Serializable report of one device's pending count, with snake_case serial keys.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceQueueReport(
    @SerialName("device_id") val deviceId: String,
    val pending: Int,
    @SerialName("last_scan_at") val lastScanAt: String? = null,
)
