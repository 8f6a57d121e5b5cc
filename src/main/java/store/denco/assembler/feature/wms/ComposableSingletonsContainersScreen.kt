/*
 * Holds fixed composable content for the containers screen: four row-scoped button labels and one
 * padded header text. Each lambda is stored once in this object, so callers reuse the same
 * instance on every composition. The text is read from string resources when composed, so it
 * follows the current locale.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens

/**
 * Shared composable lambdas used by the containers screen buttons and headers.
 */
object ComposableSingletonsContainersScreen {
  /**
   * The RowScope receiver limits use to row slots such as button content.
   */
  internal val lambda645193314: @Composable (RowScope.() -> Unit) =
      {
        Text(stringResource(R.string.wms_container_create_button),
            style = MaterialTheme.typography.labelLarge)
      }

  internal val lambdaNeg239679711: @Composable (RowScope.() -> Unit) =
      {
        Text(stringResource(R.string.action_refresh),
            style = MaterialTheme.typography.labelLarge)
      }

  /**
   * Renders the same resource and style as lambda645193314.
   */
  internal val lambda1595705466: @Composable (RowScope.() -> Unit) =
      {
        Text(stringResource(R.string.wms_container_create_button),
            style = MaterialTheme.typography.labelLarge)
      }

  /**
   * Uses a different refresh string than lambdaNeg239679711.
   */
  internal val lambdaNeg1685765247: @Composable (RowScope.() -> Unit) =
      {
        Text(stringResource(R.string.wms_container_refresh_button),
            style = MaterialTheme.typography.labelLarge)
      }

  /**
   * Has no receiver, so it fits any composable slot, and its own padding comes from Dimens.
   */
  internal val lambda1854016695: @Composable (() -> Unit) = {
      Text(stringResource(R.string.wms_container_overdue), modifier = Modifier.padding(horizontal =
      Dimens.spaceXs, vertical = Dimens.spaceXxs), style =
      MaterialTheme.typography.titleSmall)
      }
}
