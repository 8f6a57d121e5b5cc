/*
 * Serializable page of count-flag tasks; absent fields decode as an empty list and zero.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class PaginatedCountFlags(
    val items: List<CountFlagTaskOut> = emptyList(),
    val total: Int = 0,
)
