/*
 * Draws the row at index i as a PositionRow with no tone and no row click, highlighted when its
 * key equals ui.lastKey; only its trailing Counter reacts to taps.
 */
package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Строка позиции со счётчиком; нажатие открывает ввод количества по её ключу. */
class CountScreenItems4(private val items: List<InvRow>, private val ui: InvUi, private val actions: InvActions) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val it = items[i]
        PositionRow(
            sku = it.sku,
            tone = RowTone.None,
            selected = it.key == ui.lastKey,
            onClick = null,
            trailing = {
                Counter(
                    value = ui.counts[it.key],
                    onClick = remember(actions, it) {
                        { actions.keypad(it.key) }
                    },
                )
            },
        )
    }
}
