package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Один элемент журнала скан-событий WMS-локации.
 *
 * @property scanId      id скан-события
 * @property at          момент события или null
 * @property skuId       id SKU или null для не-SKU событий
 * @property code        распознанное значение скана или null
 * @property kind        тип скана, по умолчанию "barcode"
 * @property outcome     результат скана, по умолчанию пустая строка
 * @property voidable    true — этот скан можно снять
 */
@Serializable
data class StocktakeJournalItemDto(
    @SerialName("scan_id") val scanId: String,
    val at: String? = null,
    @SerialName("location_id") val locationId: String? = null,
    @SerialName("location_code") val locationCode: String? = null,
    @SerialName("sku_id") val skuId: String? = null,
    @SerialName("sku_name") val skuName: String? = null,
    val kind: String = "barcode",
    val code: String? = null,
    val qty: Int = 0,
    val outcome: String = "",
    val voidable: Boolean = false,
)
