/*
 * Supplies a keyboard icon as RowScope slot content for the pick panel, sized by the shared
 * navigation icon dimension.
 */
package store.denco.assembler.feature.picking

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import store.denco.assembler.ui.theme.Dimens

internal object PickPanelSlotsLambdas {
    /**
     * The null content description marks the icon as decorative, so accessibility services skip
     * it.
     */
    val keyboardLambda: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Keyboard,
            contentDescription = null,
            modifier = Modifier.size(Dimens.iconNav),
        )
    }
}
