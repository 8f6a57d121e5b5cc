package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Карточка возврата. Все поля необязательны при разборе ответа — отсутствующие
 * получают значения по умолчанию.
 */
@Serializable
data class ReturnCardDto(
    val id: String = "",
    val status: String = "identified",
    @SerialName("scan_code")
    val scanCode: String = "",
    @SerialName("client_name")
    val clientName: String? = null,
    val marketplace: String? = null,
    @SerialName("order_number")
    val orderNumber: String? = null,
    @SerialName("return_kind")
    val returnKind: String? = null,
    @SerialName("sku_id")
    val skuId: String? = null,
    @SerialName("sku_code")
    val skuCode: String? = null,
    @SerialName("product_name")
    val productName: String? = null,
    val qty: Int = 1,
    val grade: String? = null,
    @SerialName("defect_reason")
    val defectReason: String? = null,
    val location: ReturnCellDto? = null,
    val media: List<ReturnMediaDto> = emptyList(),
    @SerialName("video_needed")
    val videoNeeded: Boolean = false,
    @SerialName("needs_supervisor")
    val needsSupervisor: Boolean = false,
    @SerialName("claim_deadline")
    val claimDeadline: String? = null,
    /** null = неизвестно (данных нет), true/false — явно. */
    @SerialName("is_drop")
    val isDrop: Boolean? = null,
    @SerialName("photo_url")
    val photoUrl: String? = null,
    @SerialName("short_code")
    val shortCode: String? = null,
    val extras: List<ReturnExtraDto> = emptyList(),
    @SerialName("cart_code")
    val cartCode: String? = null,
    @SerialName("cart_closed")
    val cartClosed: Boolean = false,
    @SerialName("handling_unit_code")
    val handlingUnitCode: String? = null,
    @SerialName("put_away_at")
    val putAwayAt: String? = null,
    @SerialName("graded_at")
    val gradedAt: String? = null,
    @SerialName("sticker_printed")
    val stickerPrinted: Boolean = true,
    val siblings: List<ReturnSiblingDto> = emptyList(),
)
