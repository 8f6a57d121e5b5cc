/*
 * Keeps composable lambdas showing localized texts, ready to pass as content slots: two take a
 * RowScope receiver for button rows.
 */
package store.denco.assembler.feature.zone

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R

object ZoneScreenComposables {
    val yesButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.zone_release_yes))
    }
    val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }
    /**
     * Has no RowScope receiver, so it fits a plain composable slot.
     */
    val releaseText: @Composable () -> Unit = {
        Text(stringResource(R.string.zone_release_q))
    }
}
