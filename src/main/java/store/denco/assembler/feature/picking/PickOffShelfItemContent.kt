/*
 * Renders the lazy list entry at an index by handing the matching row from items to
 * PickOffShelfRow.
 */
package store.denco.assembler.feature.picking

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.feature.picking.component.PickOffShelfRow

internal class PickOffShelfItemContent(
    private val items: List<MobilePickRowDto>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        PickOffShelfRow(row)
    }
}
