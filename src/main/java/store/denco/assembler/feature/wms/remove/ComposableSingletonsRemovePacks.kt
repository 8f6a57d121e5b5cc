/*
 * Renders one localized placeholder line with the theme's muted onSurfaceVariant colour and
 * bodyMedium style.
 */
package store.denco.assembler.feature.wms.remove

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R

/**
 * As a LazyItemScope extension, it can only be called inside a lazy list item or items block.
 */
@Composable
internal fun LazyItemScope.RemovePacksEmptyCell() {
    val text = stringResource(R.string.remove_empty_cell)
    androidx.compose.material3.Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}
