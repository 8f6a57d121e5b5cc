/*
 * Keeps the box work screen's button labels and an empty padded-content slot as lambdas on one
 * object, each built once and reused on every access.
 */
package store.denco.assembler.feature.wms.boxes

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R

@Suppress("unused")
internal object BoxWorkScreenKt {
    val switchGoLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.bx_switch_go))
    }
    // Content that draws nothing
    val emptyContent: @Composable (PaddingValues) -> Unit = { }
    /**
     * Same titleSmall style as the quantity-done label in the sheets object.
     */
    val doneNextLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.bx_done_next), style = MaterialTheme.typography.titleSmall)
    }
    val switchStayLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.bx_switch_stay))
    }
}
