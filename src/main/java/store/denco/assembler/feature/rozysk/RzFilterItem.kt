/*
 * Emits one lazy-list row per name and count pair. The row whose name equals the model's selected
 * cabinet is marked on, and the query is passed to each row.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember

/** One row per client cabinet in the filter sheet's list. */
internal fun LazyListScope.rzFilterItems(
    items: List<Pair<String, Int>>,
    model: RzFilterModel,
    actions: RzActions,
) {
    items(items) { tuple ->
        val name = tuple.first
        val count = tuple.second
        // remember keyed on actions and name keeps the same click object across recompositions.
        ClientRow(
            name = name,
            count = count,
            on = model.cabinet == name,
            query = model.query,
            onClick = remember(actions, name) { SelectCabinetAction(actions, name) },
        )
    }
}
