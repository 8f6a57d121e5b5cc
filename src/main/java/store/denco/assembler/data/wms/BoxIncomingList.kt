/*
 * Holds incoming box rows; an absent items field decodes to an empty list.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class BoxIncomingList(val items: List<BoxIncomingRow> = emptyList())
