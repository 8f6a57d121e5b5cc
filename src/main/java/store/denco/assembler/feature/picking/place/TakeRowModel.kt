package store.denco.assembler.feature.picking.place

import store.denco.assembler.data.net.dto.PlaceTreeOrderDto

/**
 * Строка экрана взятия.
 * @property took уже взято; null — нет данных
 * @property queued строка ещё в оффлайн-очереди
 */
class TakeRowModel(
    val itemId: String,
    val photo: String?,
    val size: String?,
    val name: String,
    val article: String,
    val barcode: String = "",
    val need: Int?,
    val have: Int,
    val picked: Int,
    val took: Int?,
    val cursor: Boolean,
    val orders: List<PlaceTreeOrderDto> = emptyList(),
    val queued: Boolean = false,
)
