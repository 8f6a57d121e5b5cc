/*
 * Serializable result in which every field has a default, so absent keys decode as false or null.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class DetachCrptResultDto(
    val ok: Boolean = false,
    val attached: Int? = null,
    val code: String? = null,
    val message: String? = null,
)
