package store.denco.assembler.feature.wms.receive

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wire DTO for `POST /discrepancies/{id}/resolve`. */
@Serializable
data class OverResolveRequest(
    val action: String = "review",
    @SerialName("reason_code") val reasonCode: String = "OVERSCAN",
    val reason: String,
)
