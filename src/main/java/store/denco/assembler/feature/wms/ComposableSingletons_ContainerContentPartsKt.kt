/*
 * Stores three composable lambdas, each built once and reused: a search hint text and two retry
 * labels in the large label style.
 */
package store.denco.assembler.feature.wms

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R

internal object ComposableSingletons_ContainerContentPartsKt {
    val `lambda-1`: @Composable () -> Unit =
        @Composable {
            Text(
                 stringResource(R.string.wms_container_search_hint),
            )
        }

    /**
     * The RowScope receiver lets this fill row-shaped content slots, such as a button's content.
     */
    val `lambda-2`: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit =
        @Composable {
            Text(
                 stringResource(R.string.action_retry),
                style = androidx.compose.material3.MaterialTheme.typography.labelLarge,
            )
        }

    /**
     * Same content as lambda-2, held as its own instance.
     */
    val `lambda-3`: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit =
        @Composable {
            Text(
                 stringResource(R.string.action_retry),
                style = androidx.compose.material3.MaterialTheme.typography.labelLarge,
            )
        }
}
