/*
 * Holds one fixed RowScope composable lambda for the container quantity cancel label. The lambda
 * is kept as a shared value for a Row-scoped content slot.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R

/**
 * The label may wrap to two lines but no more.
 */
internal val containerQtyCancelLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.wms_container_qty_cancel),
        maxLines = 2,
        style = MaterialTheme.typography.labelLarge,
    )
}
