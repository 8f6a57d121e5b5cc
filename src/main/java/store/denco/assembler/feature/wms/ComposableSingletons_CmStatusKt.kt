/*
 * Keeps one fixed composable, built once and reused, that draws the auto-mirrored Undo icon at the
 * inline icon size.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import store.denco.assembler.ui.theme.Dimens

internal object ComposableSingletons_CmStatusKt {
    val `lambda-1`: @Composable () -> Unit =
        @Composable {
            Icon(
                modifier = Modifier.size(Dimens.iconInline),
                imageVector = Icons.AutoMirrored.Filled.Undo,
                contentDescription = null,
            )
        }
}
