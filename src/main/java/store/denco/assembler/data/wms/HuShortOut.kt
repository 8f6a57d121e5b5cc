/*
 * Serializable short record: id, code and hu_type are required, while qty falls back to 0 when
 * absent.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HuShortOut(
    val id: String,
    val code: String,
    @SerialName("hu_type") val huType: String,
    val qty: Int = 0,
)
