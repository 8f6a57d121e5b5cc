package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Карточка короба или паллеты поставки.
 *
 * Один объект = либо **короб** (`kind == "box"`), либо **паллета**
 * (`kind == "pallet"`). Дополнительно несёт блок `lines` с позициями
 * и данные самой поставки.
 */
@Serializable
data class ReceiptBoxCardOut(
    @SerialName("box_code") val boxCode: String,
    /** "box" | "pallet". */
    val kind: String = "box",
    val index: Int,
    val total: Int,
    @SerialName("pallet_code") val palletCode: String? = null,
    /** Для коробки: к какой паллете приписана (или null). */
    @SerialName("parent_index") val parentIndex: Int? = null,
    // ── Паллета ──
    @SerialName("boxes_count") val boxesCount: Int = 0,
    @SerialName("box_range") val boxRange: String? = null,
    // ── ГЕ на backend ──
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
    @SerialName("handling_unit_code") val handlingUnitCode: String? = null,
    // ── Короб ──
    val status: String = "waiting",
    @SerialName("accepted_at") val acceptedAt: String? = null,
    @SerialName("total_qty") val totalQty: Int = 0,
    val lines: List<ReceiptBoxLineOut> = emptyList(),
    // ── Данные поставки ──
    @SerialName("receipt_id") val receiptId: String,
    @SerialName("receipt_number") val receiptNumber: String = "",
    @SerialName("expected_date") val expectedDate: String? = null,
    @SerialName("owner_name") val ownerName: String? = null,
    @SerialName("warehouse_name") val warehouseName: String? = null,
) {
    /**
     * Exact, case-sensitive match, so "box", any unknown kind and differently cased text all count
     * as not a pallet; a card whose JSON omits kind defaults to "box". Being a getter with no
     * backing field, it is never written to or read from JSON.
     */
    val isPallet: Boolean get() = kind == "pallet"
}
