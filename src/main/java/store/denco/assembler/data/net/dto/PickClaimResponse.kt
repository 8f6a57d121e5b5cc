package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent fields decode as empty lists or null instead of failing.
 */
@Serializable
data class PickClaimResponse(
    val claimed: List<String> = emptyList(),
    val refused: List<PickClaimRefusedDto> = emptyList(),
    @SerialName("claim_expires_at") val claimExpiresAt: String? = null,
)
