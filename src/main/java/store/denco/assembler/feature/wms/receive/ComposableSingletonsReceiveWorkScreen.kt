/*
 * Provides one shared auto-mirrored undo icon tinted with the stock accent text color.
 * Auto-mirroring flips the arrow in right-to-left layouts.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Undo
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

internal object ComposableSingletonsReceiveWorkScreen {

    /**
     * With a null content description the icon is decorative, so any spoken label must come from
     * nearby content.
     */
    @JvmField
    var `lambda-1`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.Undo,
            contentDescription = null,
            tint = WarehouseTokens.stockAccentText,
        )
    }
}
