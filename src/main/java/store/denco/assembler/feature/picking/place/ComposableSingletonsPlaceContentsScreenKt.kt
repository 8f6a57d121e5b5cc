/*
 * Holds two fixed composables: a keyboard icon whose accessibility description is the more_manual
 * string, and a text showing the action_retry string.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R

internal object ComposableSingletonsPlaceContentsScreenKt {
  val lambda211323351: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.Outlined.Keyboard,
        contentDescription = stringResource(R.string.more_manual),
    )
  }

  /**
   * The RowScope receiver means it fits only row-scoped slots, such as Material 3 button content.
   */
  val lambda2112019661: @Composable (RowScope.() -> Unit) =
      {
        Text(
            text = stringResource(R.string.action_retry),
        )
      }
}
