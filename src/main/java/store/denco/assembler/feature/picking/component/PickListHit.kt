package store.denco.assembler.feature.picking.component

import store.denco.assembler.data.net.dto.MobilePickRowDto

/**
 * Совпадение поиска по списку: индекс строки, сама строка, совпавший текст
 * и границы совпадения в нём.
 */
data class PickListHit(
    val index: Int,
    val row: MobilePickRowDto,
    val matched: String,
    val matchStart: Int,
    val matchEnd: Int,
)
