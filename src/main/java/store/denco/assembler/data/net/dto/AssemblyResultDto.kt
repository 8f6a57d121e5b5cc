/*
 * Carries a serialized assembly result: a required ok flag with optional payload fields.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Optional fields default to null when missing; the JSON key owner_login maps to ownerLogin.
 */
@Serializable
data class AssemblyResultDto(
    val ok: Boolean,
    val assembly: AssemblyDto? = null,
    val message: String? = null,
    @SerialName("owner_login") val ownerLogin: String? = null,
)
