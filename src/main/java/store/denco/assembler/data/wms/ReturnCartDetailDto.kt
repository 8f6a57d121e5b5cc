/*
 * Holds one decoded return cart: its code from JSON key cart_code, pending, missing and done
 * counts, closed flag, and ReturnCardDto items.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReturnCartDetailDto(
    @SerialName("cart_code") val cartCode: String = "",
    val pending: Int = 0,
    val missing: Int = 0,
    val done: Int = 0,
    val closed: Boolean = false,
    val items: List<ReturnCardDto> = emptyList(),
)
