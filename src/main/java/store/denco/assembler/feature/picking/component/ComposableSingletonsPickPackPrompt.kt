/*
 * Holds one shared, row-scoped label lambda that shows the pick_ui_pack_other string.
 */
package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R

/**
 * Takes the titleMedium style from MaterialTheme, so its size follows the theme instead of a fixed
 * value.
 */
internal val pickPackPromptPackOtherLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.pick_ui_pack_other),
        style = MaterialTheme.typography.titleMedium,
    )
}
