/*
 * Return cart summary without items or done count; every field has a default, so absent JSON keys
 * still decode.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReturnCartDto(
    @SerialName("cart_code") val cartCode: String = "",
    val pending: Int = 0,
    val missing: Int = 0,
    val closed: Boolean = false,
)
