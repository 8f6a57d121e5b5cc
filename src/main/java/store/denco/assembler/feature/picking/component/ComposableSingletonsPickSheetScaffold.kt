/*
 * Holds one shared, row-scoped close label lambda for the pick sheet scaffold.
 */
package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R

/**
 * Reads the same action_close string as the pick-list sheet label.
 */
internal val pickSheetScaffoldCloseLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.action_close),
    )
}
