/*
 * Serializable response carrying an optional task, summary and a skipped_only flag; absent fields
 * fall back to null or false.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HuntNext(
    val task: HuntTask? = null,
    @SerialName("skipped_only") val skippedOnly: Boolean = false,
    val summary: HuntSummary? = null,
)
