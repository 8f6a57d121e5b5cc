/*
 * Renders row i of a lazy list as a PutawayRow for a finished return card, passing done = true
 * without current or waiting flags.
 */
package store.denco.assembler.feature.wms.returns

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import store.denco.assembler.data.wms.ReturnCardDto

private class ItemContentNoCurrent(val items: List<Any?>, val actions: PutawayActions) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val dto = items[i] as ReturnCardDto
        PutawayRow(dto, actions, done = true)
    }
}
