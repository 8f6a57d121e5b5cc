package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Сводные ограничения по коробам для marketplace-логистики.
 */
@Serializable
data class BoxLimits(
    @SerialName("wb_box_kg") val wbBoxKg: Int = 25,
    @SerialName("wb_pallet_barcodes") val wbPalletBarcodes: Int = 3,
    @SerialName("ozon_max_boxes") val ozonMaxBoxes: Int = 1500,
    @SerialName("ozon_max_sku_per_box") val ozonMaxSkuPerBox: Int = 230,
)
