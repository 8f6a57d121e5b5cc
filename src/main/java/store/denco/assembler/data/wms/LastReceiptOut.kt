/*
 * Serializable optional name and time, each decoding to null when its JSON key is absent.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LastReceiptOut(
    @SerialName("by_name") val byName: String? = null,
    val at: String? = null,
)
