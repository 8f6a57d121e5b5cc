/*
 * One pass branch: its level, id, code and place content items.
 */
package store.denco.assembler.feature.inspector

import store.denco.assembler.data.net.dto.PlaceContentItemDto

data class PassBranch(
    val level: PassLevel,
    val id: String,
    val code: String,
    val items: List<PlaceContentItemDto>,
)
