package store.denco.assembler.feature.wms.foundhere

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import store.denco.assembler.feature.wms.inventory.Counter
import store.denco.assembler.feature.wms.inventory.PositionRow
import store.denco.assembler.feature.wms.inventory.RowTone
import store.denco.assembler.feature.wms.inventory.SpotSku

/** Общая строка списка: фото, код, наименование + счётчик. */
internal fun itemRow(
    items: List<FhItem>,
    ui: FhUi,
    actions: FhActions,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item: FhItem = items[index]
    PositionRow(
        sku = SpotSku(
            id = item.key,
            skuCode = item.code,
            name = item.name,
            imageUrl = item.imageUrl,
        ),
        tone = RowTone.None,
        // Подсветка строки, ключ которой совпадает с ui.last.
        selected = item.key == ui.last,
        onClick = null,
        trailing = {
            val onKeypad = remember(actions, item) { { actions.keypad(item.key) } }
            Counter(value = item.qty, onClick = onKeypad)
        },
    )
}
