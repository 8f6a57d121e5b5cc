package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Данные QR коробки: `{supply_id, card_id, version}`.
 */
@Serializable
data class BoxQrOut(
    @SerialName("supply_id") val supplyId: String,
    @SerialName("card_id") val cardId: String,
    val version: Int = 0,
)
