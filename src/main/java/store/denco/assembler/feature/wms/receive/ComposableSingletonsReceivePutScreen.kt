/*
 * Holds a shared label for a row-scoped slot such as a retry button: the action-retry string drawn
 * in weight 600 with the warehouse stock ink color.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import store.denco.assembler.R
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

internal object ComposableSingletonsReceivePutScreen {

    /**
     * The RowScope receiver means it can only run inside a row-scoped content slot.
     */
    @JvmField
    var `lambda-1`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.action_retry),
            fontWeight = FontWeight.W600,
            color = WarehouseTokens.stockInk,
        )
    }
}
