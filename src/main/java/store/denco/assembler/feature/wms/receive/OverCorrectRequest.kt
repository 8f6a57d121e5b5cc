/*
 * Request body carrying the per-container quantities together with a reason code and an
 * idempotency key.
 */
package store.denco.assembler.feature.wms.receive

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The reasonCode default is OVERSCAN; with default Json settings, an unchanged default is left out
 * of the encoded output.
 */
@Serializable
data class OverCorrectRequest(
    val containers: List<OverCorrectContainer>,
    @SerialName("reason_code")      val reasonCode: String = "OVERSCAN",
    @SerialName("idempotency_key")  val idempotencyKey: String,
)
