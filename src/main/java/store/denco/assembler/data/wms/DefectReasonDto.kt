/*
 * Serializable defect reason with a code and a label, both optional in decoded input.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class DefectReasonDto(
    val code: String = "",
    val label: String = "",
)
