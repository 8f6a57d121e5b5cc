package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A single assembly task.
 *
 * Every field is optional except [isAssembled], [isPacked] and [isDeparted],
 * which default to `false` when missing.
 */
@Serializable
data class AssemblyTaskDto(
    @SerialName("order_id")
    val orderId: String? = null,

    @SerialName("order_number")
    val orderNumber: String? = null,

    @SerialName("marketplace_name")
    val marketplaceName: String? = null,

    @SerialName("seller_name")
    val sellerName: String? = null,

    @SerialName("base_marketplace")
    val baseMarketplace: Int? = null,

    @SerialName("date_created")
    val dateCreated: String? = null,

    @SerialName("shipment_date")
    val shipmentDate: String? = null,

    @SerialName("shipping_warehouse")
    val shippingWarehouse: String? = null,

    @SerialName("city_name")
    val cityName: String? = null,

    @SerialName("is_canceled")
    val isCanceled: Boolean? = null,

    @SerialName("order_product_id")
    val orderProductId: Int? = null,

    @SerialName("denco_article")
    val dencoArticle: String? = null,

    @SerialName("product_name")
    val productName: String? = null,

    @SerialName("quantity")
    val quantity: Int? = null,

    @SerialName("barcode")
    val barcode: String? = null,

    /** Whether the task has been assembled already. */
    @SerialName("is_assembled")
    val isAssembled: Boolean = false,

    /** Whether the task has been packed already. */
    @SerialName("is_packed")
    val isPacked: Boolean = false,

    /** Whether the task has been departed already. */
    @SerialName("is_departed")
    val isDeparted: Boolean = false,

    /** URL of the product thumbnail image, may be `null`. */
    @SerialName("thumb_url")
    val thumbUrl: String? = null,

    @SerialName("source")
    val source: AssemblyTaskSourceDto? = null,

    @SerialName("need_crpt")
    val needCrpt: Int? = null,

    @SerialName("variant")
    val variant: String? = null
)
