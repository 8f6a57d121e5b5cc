/*
 * Serializable task source whose kind, ref and label each default to null when absent.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class AssemblyTaskSourceDto(
    val kind: String? = null,
    val ref: String? = null,
    val label: String? = null,
)
