package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

/**
 * Closes a trip with the actual places per point.
 */
@Serializable
data class TripCloseRequest(
    val actuals: List<TripActualDto>,
)
