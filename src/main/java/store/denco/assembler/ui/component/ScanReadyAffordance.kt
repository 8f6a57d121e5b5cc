/*
 * Shows a centred row with a scanner icon whose opacity comes from shimmerAlpha, followed by an
 * optional hint text. It holds no state of its own, and the icon's changing opacity comes entirely
 * from shimmerAlpha.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import store.denco.assembler.ui.theme.Dimens

/**
 * Знак «сканер готов»: пульсирующая иконка сканера и, если задан, [hint] — что сканировать.
 * Без анимации, когда движение отключено в системе (см. [shimmerAlpha]).
 */
@Composable
fun ScanReadyAffordance(
    modifier: Modifier = Modifier,
    hint: String? = null,
) {
    // The centred spacedBy keeps the icon and the hint grouped in the middle of the full-width
    // row; with no hint, the icon is centred on its own.
    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = Dimens.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the icon's alpha changes, so the hint text stays fully opaque while the icon's
        // opacity varies.
        Icon(
            imageVector = Icons.Outlined.QrCodeScanner,
            contentDescription = null,
            modifier = Modifier.size(Dimens.iconStatus).alpha(shimmerAlpha()),
            tint = MaterialTheme.colorScheme.primary,
        )
        hint?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
