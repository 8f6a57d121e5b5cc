/*
 * Serializable code, name and text price; absent keys decode as empty strings or "0".
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class ReturnPriceExtraDto(
    val code: String = "",
    val name: String = "",
    val price: String = "0",
)
