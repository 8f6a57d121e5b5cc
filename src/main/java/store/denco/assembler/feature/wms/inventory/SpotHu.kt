/*
 * Serializable record keyed by a required id; code, type and parentId default to null when absent
 * from the JSON.
 */
package store.denco.assembler.feature.wms.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SpotHu(
    val id: String,
    val code: String? = null,
    val type: String? = null,
    @SerialName("parent_id") val parentId: String? = null,
)
