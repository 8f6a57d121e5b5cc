/*
 * Holds two row-scoped label lambdas for box sheets, created once on the object and shared by
 * every caller that passes them as button content; only the quantity-done label sets a typography
 * style.
 */
package store.denco.assembler.feature.wms.boxes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R

@Suppress("unused")
internal object BoxSheetsKt {
    val closeLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.bx_sheet_close))
    }
    val qtyDoneLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.bx_qty_done), style = MaterialTheme.typography.titleSmall)
    }
}
