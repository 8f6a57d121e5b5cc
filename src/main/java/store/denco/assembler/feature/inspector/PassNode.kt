package store.denco.assembler.feature.inspector

import store.denco.assembler.data.net.dto.PlaceContentItemDto

/**
 * One level of a pass: its code, the items it holds and, when known, its parent's code.
 */
data class PassNode(
    val level: PassLevel,
    val id: String?,
    val code: String,
    val items: List<PlaceContentItemDto>,
    /** The direct outer level's code; null when there is none. */
    val parentCode: String? = null,
)
