/*
 * Describes one order line being searched for, decoded with kotlinx.serialization from snake_case
 * keys. Every field has a default, so absent keys decode to an empty string, null, zero or the
 * searching state. The two getter-only properties derive values from decoded fields and have no
 * backing field, so they are not serialized.
 */
package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A single order line under search.
 */
@Serializable
data class RozyskPosition(
    @SerialName("line_id") val lineId: String = "",
    @SerialName("sku_code") val skuCode: String? = null,
    @SerialName("product_name") val productName: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    val barcodes: List<String> = emptyList(),
    val size: String? = null,
    val color: String? = null,
    @SerialName("qty_ordered") val qtyOrdered: Int = 0,
    @SerialName("qty_picked") val qtyPicked: Int = 0,
    val state: String = "searching",
    val reason: String? = null,
    @SerialName("picked_by") val pickedBy: Long? = null,
    @SerialName("picked_by_name") val pickedByName: String? = null,
    @SerialName("picked_at") val pickedAt: String? = null,
    @SerialName("picked_from") val pickedFrom: RozyskPickedFrom? = null,
) {
    /**
     * True only when reason is exactly this string. The state field is not consulted, so this can
     * be true alongside any state.
     */
    val pickedNotPacked: Boolean get() = reason == "picked_not_packed"

    /** Units still to find, never less than one. */
    val qtyLeft: Int get() = (qtyOrdered - qtyPicked).coerceAtLeast(1)
}
