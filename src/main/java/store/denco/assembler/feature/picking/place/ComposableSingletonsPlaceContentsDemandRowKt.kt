/*
 * Provides a fixed composable that shows the inspector_writing string as centred labelLarge text
 * in the theme's onSurfaceVariant colour, padded by Dimens.spaceSm on every side.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens

internal object ComposableSingletonsPlaceContentsDemandRowKt {
  /**
   * The string is resolved from resources during composition, so it follows the current locale and
   * configuration.
   */
  val lambda1283602701: @Composable (() -> Unit) = {
    val s = stringResource(R.string.inspector_writing)
    Text(
        text = s,
        modifier = Modifier.padding(Dimens.spaceSm),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelLarge,
        textAlign = TextAlign.Center,
    )
  }
}
