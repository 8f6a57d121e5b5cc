package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

/** Marks one hint [key] as seen. */
@Serializable
data class UiFlagRequest(
    val key: String,
)
