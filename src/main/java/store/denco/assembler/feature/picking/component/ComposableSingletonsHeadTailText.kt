package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Empty row content; renders nothing.
internal val headTailTextEmptyContent: @Composable RowScope.() -> Unit = {
}
