/*
 * Holds fixed composable lambdas that draw the localized text for the container consume action: an
 * end-button label, a title, a body, and confirm and cancel labels. Each is a stored value, so
 * callers pass one shared lambda instance to slot parameters. The RowScope receiver restricts the
 * label lambdas to Row-scoped content slots such as button content.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R

/**
 * maxLines = 2 lets this label wrap onto a second line, but no further.
 */
internal val containerEndConsumeLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.wms_container_end_consume),
        maxLines = 2,
        style = MaterialTheme.typography.labelLarge,
    )
}

internal val containerConsumeTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.wms_container_consume_title))
}

internal val containerConsumeBody: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.wms_container_consume_body),
        style = MaterialTheme.typography.bodyLarge,
    )
}

internal val containerConsumeConfirmLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.wms_container_consume_confirm),
        style = MaterialTheme.typography.labelLarge,
    )
}

internal val containerConsumeCancelLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.action_cancel),
        style = MaterialTheme.typography.labelLarge,
    )
}
