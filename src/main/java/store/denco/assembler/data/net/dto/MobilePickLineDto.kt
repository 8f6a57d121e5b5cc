/*
 * Models one pick line as it arrives over the network, with kotlinx.serialization mapping the
 * snake_case JSON keys onto Kotlin properties.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes to that default instead of failing. A
 * line missing both order-line counts reads as zero of one order lines done, and missing text
 * fields stay null.
 */
@Serializable
data class MobilePickLineDto(
    @SerialName("line_id") val lineId: String = "",
    @SerialName("order_id") val orderId: String = "",
    @SerialName("order_external_id") val orderExternalId: String? = null,
    @SerialName("marketplace_order_id") val marketplaceOrderId: String? = null,
    val quantity: Int = 0,
    @SerialName("qty_picked") val qtyPicked: Int = 0,
    @SerialName("pick_outcome") val pickOutcome: String? = null,
    val rozysk: Boolean = false,
    val comment: String? = null,
    @SerialName("requires_marking") val requiresMarking: Boolean? = null,
    @SerialName("order_lines_total") val orderLinesTotal: Int = 1,
    @SerialName("order_lines_done") val orderLinesDone: Int = 0,
    /** Уже набрано в текущей сессии (до flush). */
    @SerialName("qty_draft") val qtyDraft: Int = 0,
    /** Сколько ещё нужно набрать с учётом черновика. */
    @SerialName("qty_remaining") val qtyRemaining: Int = 0,
    /** Стикер; null — стикера нет. */
    val sticker: String? = null,
)
