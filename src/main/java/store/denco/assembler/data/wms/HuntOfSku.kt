/*
 * Serializable index and total pair; either missing from input decodes as 1.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class HuntOfSku(
    val index: Int = 1,
    val total: Int = 1,
)
