/*
 * Holds small text composables that each read one string resource: an exit message, two RowScope
 * labels suited to button content, and a muted placeholder for lazy list items.
 */
package store.denco.assembler.feature.wms.remove

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R

@Composable
internal fun StockRemoveExitMessage() {
    androidx.compose.material3.Text(text = stringResource(R.string.remove_exit_message))
}

/**
 * The RowScope receiver only restricts where this can be called, such as a button's content slot;
 * the body never uses it.
 */
@Composable
internal fun RowScope.StockRemoveCancelText() {
    androidx.compose.material3.Text(text = stringResource(R.string.action_cancel))
}

@Composable
internal fun RowScope.StockRemoveStayText() {
    androidx.compose.material3.Text(text = stringResource(R.string.remove_stay))
}

/**
 * Uses the same string and styling as RemovePacksEmptyCell, so a change to that resource affects
 * both placeholders.
 */
@Composable
internal fun LazyItemScope.StockRemoveEmptyCell() {
    val text = stringResource(R.string.remove_empty_cell)
    androidx.compose.material3.Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}
