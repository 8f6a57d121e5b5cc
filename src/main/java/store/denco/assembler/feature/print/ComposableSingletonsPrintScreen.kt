/*
 * Keeps the print screen's fixed composable lambdas as single object-held instances, each
 * resolving its text from string resources when composed rather than when created.
 */
package store.denco.assembler.feature.print

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R

/** PrintScreen で使う固定の composable ラムダ。 */
internal object ComposableSingletonsPrintScreenKt {
  val scanTargetOrderLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.scan_target_order))
  }

  /**
   * The RowScope receiver fits this lambda to row-scoped content slots, such as the ones Material
   * 3 buttons take.
   */
  val clearQueueLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.print_screen_queue_clear))
  }

  val settingsIcon: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Settings,
        contentDescription = stringResource(R.string.shell_menu_settings),
    )
  }
}
