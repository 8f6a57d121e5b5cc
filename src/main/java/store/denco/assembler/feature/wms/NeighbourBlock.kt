package store.denco.assembler.feature.wms

import store.denco.assembler.data.net.dto.PlaceContentItemDto

/** Содержимое соседнего места. */
data class NeighbourBlock(
    val rows: List<PlaceContentItemDto> = emptyList(),
    /** Позиций сверх показанных. */
    val more: Int = 0,
    /** Содержимое обрезано лимитом. */
    val truncated: Boolean = false,
    /** Содержимое неизвестно. */
    val unknown: Boolean = false,
)
