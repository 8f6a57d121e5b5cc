package store.denco.assembler.feature.picking.component

import androidx.compose.runtime.Composable

// Empty item content; renders nothing.
internal val pickQuantityPadEmptyItem: @Composable (Int) -> Unit = {
}
