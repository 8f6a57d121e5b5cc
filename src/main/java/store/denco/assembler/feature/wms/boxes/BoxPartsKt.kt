/*
 * Keeps composable lambdas for box screens as vals on one object, so each is built once and every
 * access returns that same instance.
 */
package store.denco.assembler.feature.wms.boxes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

@Suppress("unused")
internal object BoxPartsKt {
    /**
     * The RowScope receiver fits button or row slots; maxLines = 1 keeps the label from wrapping.
     */
    val dockQtyLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.bx_dock_qty), maxLines = 1, style = MaterialTheme.typography.labelLarge)
    }
    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = stringResource(R.string.bx_back), tint = WarehouseTokens.stockInk)
    }
    /**
     * A literal glyph rather than a string resource, so no translation applies.
     */
    val moreLabel: @Composable RowScope.() -> Unit = {
        Text("\u22EF", style = MaterialTheme.typography.titleLarge)
    }
}
