/*
 * Decodes a JSON object with kotlinx.serialization, mapping snake_case keys to properties;
 * defaults let keys that are absent decode without error.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only codes uses its property name as its key, and when that key is missing it becomes an empty
 * list rather than null.
 */
@Serializable
data class MarkingMpDto(
    @SerialName("mp_marking_status")
    val status: String? = null,
    @SerialName("mp_marking_reason")
    val reason: String? = null,
    @SerialName("mp_edit_open")
    val editOpen: Boolean? = null,
    val codes: List<MarkingMpCodeDto> = emptyList(),
    @SerialName("support_text")
    val supportText: String? = null
)
