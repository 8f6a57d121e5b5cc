package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 订单 DTO。
 */
@Serializable
data class OrderDto(
    val databaseId: Int,
    val orderNumber: String? = null,
    val marketplaceName: String? = null,
    val sellerName: String? = null,
    val baseMarketplace: Int? = null,
    val status: Int? = null,
    val createdOn: String? = null,
    val shipmentDate: String? = null,
    val shippingWarehouse: String? = null,
    val city: String? = null,
    val products: List<OrderProductDto> = emptyList(),
    @SerialName("is_canceled") val isCanceled: Boolean? = null,
    @SerialName("is_refund") val isRefund: Boolean? = null,
    @SerialName("is_disputed") val isDisputed: Boolean? = null,
    // 订单级发货状态。
    val shipState: String? = null,
    // 失败摘要 + 累计尝试次数 + 上一次失败时间。
    val shipErrorText: String? = null,
    val shipAttempts: Int = 0,
    val shipFailedAt: String? = null,
)
