package store.denco.assembler.ui.canon

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Fixed-height action row with three slots in left→right order; [slot1] and [slot2] are
 * optional. The row height is constant ([WarehouseTokens.stockActionSize]) regardless of
 * which slots are present.
 */
@Composable
fun CanonActionPanel(
    modifier: Modifier = Modifier,
    slot1: (@Composable () -> Unit)? = null,
    slot2: (@Composable RowScope.() -> Unit)? = null,
    slot3: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(WarehouseTokens.stockActionSize),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // slot1 has no RowScope receiver, so it cannot use weight(). slot2 and slot3 get this
        // row's scope.
        slot1?.invoke()
        // A null slot emits nothing, and spacedBy adds gaps only between present children, so an
        // absent slot leaves no gap.
        slot2?.invoke(this)
        // slot3 is required, so the row always has at least one child.
        slot3()
    }
}
