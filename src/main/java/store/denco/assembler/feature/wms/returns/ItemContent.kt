/*
 * Renders one lazy-list row for a return card, marking it current or waiting by matching its id
 * against current and ui.queued.
 */
package store.denco.assembler.feature.wms.returns

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import store.denco.assembler.data.wms.ReturnCardDto

private class ItemContent(
    val items: List<Any?>,
    val actions: PutawayActions,
    val current: ReturnCardDto?,
    val ui: PutawayUi
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The cast is unchecked, so an item that is not a ReturnCardDto throws here.
        val dto = items[i] as ReturnCardDto
        PutawayRow(
            dto,
            actions,
            current = dto.id == current?.id,
            waiting = dto.id in ui.queued,
        )
    }
}
