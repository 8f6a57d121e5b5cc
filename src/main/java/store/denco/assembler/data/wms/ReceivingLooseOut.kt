/*
 * Decodes a JSON loose-out entry; location_id maps to locationId, and missing counts default to
 * zero.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReceivingLooseOut(
    @SerialName("location_id") val locationId: String,
    val code: String,
    val rows: Int = 0,
    val qty: Int = 0,
    val owners: Int = 0,
)
