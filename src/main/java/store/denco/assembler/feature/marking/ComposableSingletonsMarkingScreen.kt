/*
 * Keeps two composable label lambdas as single shared instances, each drawing a string resource as
 * Text within a RowScope.
 */
package store.denco.assembler.feature.marking

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R

/** Shared button labels for [MarkingScreen]: detach-last and next. */
internal object ComposableSingletonsMarkingScreen {
    @JvmField
    internal val detachLastLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.marking_action_detach_last))
    }

    /**
     * This label reads the reward_next string resource rather than a marking one, so editing that
     * resource changes this label too.
     */
    @JvmField
    internal val nextLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.reward_next))
    }
}
