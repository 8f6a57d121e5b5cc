/*
 * Serializable model whose snake_case JSON keys map onto camelCase properties.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to the empty, zero or false defaults.
 */
@Serializable
data class SuspectAnswerOut(
    @SerialName("suspect_id") val suspectId: String = "",
    val status: String = "",
    @SerialName("written_off") val writtenOff: Int = 0,
    val replayed: Boolean = false,
)
