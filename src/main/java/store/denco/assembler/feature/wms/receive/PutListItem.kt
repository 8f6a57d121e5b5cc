/*
 * Renders the put row at a list index through PutRowView with the shared put state.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class PutListItem(
    private val items: List<PutRow>,
    private val state: PutState,
    private val target: PutTarget?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        // The location is shown only when no put target is set.
        PutRowView(row, state, showWhere = target == null)
    }
}
