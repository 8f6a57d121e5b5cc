/*
 * Serializes a claim on the listed lines as JSON line_ids.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PickClaimRequest(
    @SerialName("line_ids") val lineIds: List<String>,
    @EncodeDefault val offline: Boolean = true,
)
