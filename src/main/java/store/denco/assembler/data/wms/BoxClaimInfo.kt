package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Who holds a box's claim and until when; an absent expires_at keeps the claim in force.
 */
@Serializable
data class BoxClaimInfo(
    @SerialName("user_id") val userId: Int,
    @SerialName("user_name") val userName: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
)
