/*
 * Holds fixed label content for the pending operations screen: five row-scoped button texts and
 * one plain dialog title. None sets a style, so each takes the text style its enclosing component
 * provides.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R

/**
 * Shared composable lambdas used by the pending operations screen buttons and dialog.
 */
object ComposableSingletonsPendingOperationsScreen {
  /**
   * The RowScope receiver means this must be placed inside a row slot, such as a button's content.
   */
  internal val lambdaNeg1153174031: @Composable (RowScope.() -> Unit) =
      {
        Text(stringResource(R.string.action_send_now))
      }

  internal val lambda1797465665: @Composable (RowScope.() -> Unit) =
      {
        Text(stringResource(R.string.action_retry))
      }

  internal val lambda889694102: @Composable (RowScope.() -> Unit) =
      {
        Text(stringResource(R.string.wms_pending_discard_button))
      }

  internal val lambdaNeg1665633952: @Composable (RowScope.() -> Unit) =
      {
        Text(stringResource(R.string.pick_flow_remove_flag))
      }

  internal val lambdaNeg1279771550: @Composable (RowScope.() -> Unit) =
      {
        Text(stringResource(R.string.action_cancel))
      }

  /**
   * Has no receiver, so it fits a dialog's title slot rather than a button row.
   */
  internal val lambdaNeg841751449: @Composable (() -> Unit) = {
      Text(stringResource(R.string.wms_pending_discard_title))
      }
}
