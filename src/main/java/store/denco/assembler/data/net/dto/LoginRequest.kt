/*
 * Holds login credentials (phone or email, plus a password) for kotlinx.serialization encoding.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only password lacks a default, so callers must always supply it.
 */
@Serializable
data class LoginRequest(
    val phone: String? = null,
    val email: String? = null,
    val password: String,
    @SerialName("remember_me") val rememberMe: Boolean = true,
)
