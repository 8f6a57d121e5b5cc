/*
 * Holds one found-task record decoded from JSON by kotlinx.serialization, with snake_case keys
 * mapped to fields and defaults filling any absent key.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FoundTask(
    @SerialName("found_id") val foundId: String = "",
    val number: String? = null,
    @SerialName("source_index") val index: Int = 0,
    @SerialName("location_id") val locationId: String = "",
    @SerialName("location_code") val locationCode: String? = null,
    @SerialName("handling_unit_id") val huId: String? = null,
    @SerialName("hu_code") val huCode: String? = null,
    val sku: FoundSku = FoundSku(),
    @SerialName("moved_qty") val movedQty: Int = 0,
    val skipped: Boolean = false,
) {
    /**
     * Prefers the handling unit code, then the location code, else an empty string; for example, a
     * null huCode with locationCode "A-01" gives "A-01".
     */
    val placeCode: String get() = huCode ?: locationCode ?: ""
}
