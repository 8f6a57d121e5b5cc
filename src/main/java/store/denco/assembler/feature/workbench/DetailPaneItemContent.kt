/*
 * Draws the parts card for one lazy-list index. The card is checked when the product's databaseId
 * is in state.assembledIds, and it is enabled only while state.assembly is non-null.
 */
package store.denco.assembler.feature.workbench

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import store.denco.assembler.data.net.dto.OrderProductDto
import store.denco.assembler.feature.assembly.AssemblyUiState
import store.denco.assembler.ui.component.PositionCard

// 詳細ペインの各部品カードを描画する
class DetailPaneItemContent(
    private val items: List<OrderProductDto>,
    private val state: AssemblyUiState,
    private val onToggle: (Int) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val product = items[index]
        val assembled = product.databaseId in state.assembledIds
        // This keeps the same ProductToggleAction across recompositions until onToggle or product
        // changes, so PositionCard gets the same handler instance each time.
        val toggle = remember(onToggle, product) { ProductToggleAction(onToggle, product) }
        PositionCard(
            product = product,
            checked = assembled,
            onToggle = toggle,
            enabled = state.assembly != null,
        )
    }
}
