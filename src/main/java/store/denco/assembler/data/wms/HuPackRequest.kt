/*
 * Serializable request body holding one optional parent identifier, sent as parent_id.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HuPackRequest(
    @SerialName("parent_id") val parentId: String? = null,
)
