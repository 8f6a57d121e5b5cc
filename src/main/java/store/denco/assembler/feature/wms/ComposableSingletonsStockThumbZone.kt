/*
 * Draws an outlined keyboard icon at the theme's navigation icon size, as a private composable
 * that can only be called inside row content.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import store.denco.assembler.ui.theme.Dimens

@Suppress("TestFunctionName")
@Composable
private fun RowScope.StockThumbZoneKeyboardIcon() {
    // A null content description makes accessibility services treat the icon as decorative and
    // skip it.
    Icon(imageVector = Icons.Outlined.Keyboard, contentDescription = null, modifier = Modifier.size(Dimens.iconNav))
}
