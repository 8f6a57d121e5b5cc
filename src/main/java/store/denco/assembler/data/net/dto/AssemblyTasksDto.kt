/*
 * Holds one decoded list of assembly tasks together with its total count and the names of
 * unavailable parameters.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON lacking any key still decodes, as empty, zero or null.
 */
@Serializable
data class AssemblyTasksDto(
    val items: List<AssemblyTaskDto> = emptyList(),
    val total: Int = 0,
    val scope: String? = null,
    @SerialName("unavailable_params")
    val unavailableParams: List<String> = emptyList(),
)
