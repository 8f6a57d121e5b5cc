/*
 * Wraps a supplies list that decodes to empty when the key is absent.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class BoxCardSupplies(
    val supplies: List<BoxCardSupply> = emptyList(),
)
