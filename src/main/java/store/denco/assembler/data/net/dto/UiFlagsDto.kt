package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

/** `me/ui-flags`: keys of the hints the user has already seen. */
@Serializable
data class UiFlagsDto(
    val shown: List<String> = emptyList(),
)
