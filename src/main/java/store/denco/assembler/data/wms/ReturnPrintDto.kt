/*
 * Decodes job_id, status and short_code from JSON; any absent key becomes an empty string.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReturnPrintDto(
    @SerialName("job_id") val jobId: String = "",
    val status: String = "",
    @SerialName("short_code") val shortCode: String = "",
)
