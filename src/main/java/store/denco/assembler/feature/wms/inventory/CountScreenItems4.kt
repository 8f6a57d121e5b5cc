package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Строка позиции со счётчиком; нажатие открывает ввод количества по её ключу. */
class CountScreenItems4(private val items: List<InvRow>, private val ui: InvUi, private val actions: InvActions) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items.
        val it = items[i]
        PositionRow(
            sku = it.sku,
            tone = RowTone.None,
            lastMatch = it.key == ui.last,
            modifier = null,
            fixedActions = {
                Counter(
                    count = ui.counts[it.key],
                    onPlus = remember(actions, it) {
                        { actions.keypad(it.key) }
                    },
                )
            },
        )
    }
}
