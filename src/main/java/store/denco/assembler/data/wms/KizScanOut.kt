/*
 * Models a scan reply read with kotlinx.serialization; only result is required, so any missing
 * keys become zero counts or nulls.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KizScanOut(
    val result: String,
    val verified: Int = 0,
    val printed: Int = 0,
    val line: KizLine? = null,
    @SerialName("target_line_id") val targetLineId: String? = null,
    @SerialName("target_name") val targetName: String? = null,
)
