/*
 * Holds three fixed composable lambdas as properties of one object, so each is built once and the
 * same instance can be passed as slot content.
 */
package store.denco.assembler.feature.wms

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R

internal object ComposableSingletons_CmMoreKt {
    val `lambda-1`: @Composable () -> Unit =
        @Composable {
            // Placeholder of three skeleton rows.
            CmSkeletonRows(n = 3)
        }

    val `lambda-2`: @Composable () -> Unit =
        @Composable {
            CmNote(
                 stringResource(R.string.cm_hist_failed),
            )
        }

    val `lambda-3`: @Composable () -> Unit =
        @Composable {
            CmNote( stringResource(R.string.cm_hist_empty))
        }
}
