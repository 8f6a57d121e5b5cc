/*
 * Contents of one location as shown on screen: pallets, boxes, loose items, a quantity and an
 * owner count.
 */
package store.denco.assembler.feature.wms

data class CmAddress(
    val id: String,
    val code: String,
    val receiving: Boolean = false,
    val pallets: List<CmHuRow> = emptyList(),
    val boxes: List<CmHuRow> = emptyList(),
    /** Позиции вне ЕО. */
    val loose: List<CmItem> = emptyList(),
    val qty: Int = 0,
    val owners: Int = 0,
)
