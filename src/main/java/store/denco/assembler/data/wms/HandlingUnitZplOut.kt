/*
 * Holds label strings and job IDs; either list decodes as empty when its JSON key is absent.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HandlingUnitZplOut(
    val labels: List<String> = emptyList(),
    @SerialName("job_ids") val jobIds: List<String> = emptyList(),
)
