/*
 * Serializable request body carrying one barcode for putaway by container.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class PutawayByContainerRequest(val barcode: String)
