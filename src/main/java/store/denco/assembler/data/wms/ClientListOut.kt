/*
 * Serializable client list: a missing items field decodes to an empty list, and an absent
 * degraded_reason decodes to null.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ClientListOut(
    val items: List<ClientOut> = emptyList(),
    @SerialName("degraded_reason") val degradedReason: String? = null,
)
