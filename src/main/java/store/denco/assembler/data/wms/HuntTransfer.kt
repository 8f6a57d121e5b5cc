package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One unit-movement event. `fromBefore`/`fromAfter`/`toBefore`/`toAfter`
 * hold the counts at the source and destination before and after the move.
 */
@Serializable
data class HuntTransfer(
    val id: String = "",
    val qty: Int = 0,
    @SerialName("hunt_id") val huntId: String = "",
    @SerialName("sku_name") val skuName: String? = null,
    @SerialName("from_location_code") val fromLocationCode: String? = null,
    @SerialName("to_location_code") val toLocationCode: String? = null,
    @SerialName("from_hu_code") val fromHuCode: String? = null,
    @SerialName("to_hu_code") val toHuCode: String? = null,
    @SerialName("from_before") val fromBefore: Int = 0,
    @SerialName("from_after") val fromAfter: Int = 0,
    @SerialName("to_before") val toBefore: Int = 0,
    @SerialName("to_after") val toAfter: Int = 0,
)
