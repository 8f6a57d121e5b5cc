package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

/**
 * A trip as returned after a manual start or a close; absent keys decode to empty values.
 */
@Serializable
data class TripDto(
    val id: String = "",
    val status: String = "",
)
