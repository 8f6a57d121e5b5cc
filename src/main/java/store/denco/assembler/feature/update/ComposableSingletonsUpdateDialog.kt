/*
 * Holds five fixed composable lambdas, each showing one string resource as a Text label inside a
 * RowScope, so callers can share these instances rather than build new ones.
 */
package store.denco.assembler.feature.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R

internal object ComposableSingletonsUpdateDialog {
  /**
   * stringResource resolves the label during composition, so the text follows the current
   * configuration, such as locale.
   */
  val `lambda-1` : @Composable() (RowScope.() -> Unit) = { Text(text = stringResource(id = R.string.action_retry)) }
  val `lambda-2` : @Composable() (RowScope.() -> Unit) = { Text(text = stringResource(id = R.string.update_button_install)) }
  val `lambda-3` : @Composable() (RowScope.() -> Unit) = { Text(text = stringResource(id = R.string.update_button_later)) }
  val `lambda-4` : @Composable() (RowScope.() -> Unit) = { Text(text = stringResource(id = R.string.update_button_browser)) }
  val `lambda-5` : @Composable() (RowScope.() -> Unit) = { Text(text = stringResource(id = R.string.action_close)) }
}
