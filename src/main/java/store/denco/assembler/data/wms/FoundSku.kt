/*
 * Serializable SKU reference whose id defaults to empty and whose code and name default to null.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class FoundSku(
    val id: String = "",
    val code: String? = null,
    val name: String? = null,
)
