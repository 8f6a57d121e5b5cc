/*
 * Serializable list of OverContainer entries; a missing list decodes as empty.
 */
package store.denco.assembler.feature.wms.receive

import kotlinx.serialization.Serializable

@Serializable
data class OverBreakdown(
    val containers: List<OverContainer> = emptyList(),
)
