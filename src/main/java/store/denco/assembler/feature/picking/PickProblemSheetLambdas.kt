/*
 * Supplies text content for the pick problem sheet: one title line and three option buttons, each
 * held once in an object property and typed with a RowScope receiver for a button or row slot.
 */
package store.denco.assembler.feature.picking

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R

internal object PickProblemSheetLambdas {
    /**
     * Uses its own title string in labelLarge, which differs from the titleMedium label that the
     * not-found button reads from PickProblem.
     */
    val notFoundTitleLambda: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.pick_problem_not_found_title),
            style = MaterialTheme.typography.labelLarge,
        )
    }

    val notFoundButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(PickProblem.NotFound.titleRes),
            style = MaterialTheme.typography.titleMedium,
        )
    }

    val partialButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(PickProblem.Partial.titleRes),
            style = MaterialTheme.typography.titleMedium,
        )
    }

    val deferredButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(PickProblem.Deferred.titleRes),
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
