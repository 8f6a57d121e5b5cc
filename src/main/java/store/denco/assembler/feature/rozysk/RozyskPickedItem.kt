package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Один item в секции "Взято, не упаковано" на WMS Розыск.
 *
 * Shape плоский: `marketplace`/`mp_order_number` живут прямо на
 * line, `qty_needed` по умолчанию 1.
 *
 * [ageDays] — возраст в целых днях.
 */
@Serializable
data class RozyskPickedItem(
    @SerialName("line_id") val lineId: String = "",
    @SerialName("order_id") val orderId: String = "",
    @SerialName("mp_order_number") val mpOrderNumber: String? = null,
    val marketplace: String? = null,
    @SerialName("age_days") val ageDays: Int = 0,
    @SerialName("sku_code") val skuCode: String? = null,
    @SerialName("product_name") val productName: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    val barcodes: List<String> = emptyList(),
    val size: String? = null,
    val color: String? = null,
    /** По умолчанию `'picked_not_packed'`. */
    val reason: String? = "picked_not_packed",
    @SerialName("picked_by") val pickedBy: Long? = null,
    @SerialName("picked_by_name") val pickedByName: String? = null,
    @SerialName("picked_at") val pickedAt: String? = null,
    @SerialName("picked_from") val pickedFrom: RozyskPickedFrom? = null,
    @SerialName("qty_needed") val qtyNeeded: Int = 1,
)
