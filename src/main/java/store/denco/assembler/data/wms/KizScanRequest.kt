/*
 * Pairs a scanned code with its line id, which is serialized under the key line_id.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KizScanRequest(
    @SerialName("line_id") val lineId: String,
    val code: String,
)
