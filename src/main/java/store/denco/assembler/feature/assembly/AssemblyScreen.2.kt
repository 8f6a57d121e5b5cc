package store.denco.assembler.feature.assembly

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R

val printIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Print,
        contentDescription = stringResource(R.string.step_print),
    )
}

/**
 * The tint reads the theme's error color when composed, so it follows the active color scheme.
 * contentDescription names the action for screen readers.
 */
val cancelIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Cancel,
        contentDescription = stringResource(R.string.cancel_assembly_action),
        tint = MaterialTheme.colorScheme.error,
    )
}

val cancelConfirmTitleText: @Composable () -> Unit = {
    Text(stringResource(R.string.cancel_assembly_confirm_title))
}

val cancelConfirmBodyText: @Composable () -> Unit = {
    Text(stringResource(R.string.cancel_assembly_confirm_text))
}

/**
 * The error color on the confirm label matches cancelIcon's tint. The keep label uses the color
 * the button supplies.
 */
val cancelConfirmButtonText: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.cancel_assembly_confirm_button),
        color = MaterialTheme.colorScheme.error,
    )
}

val cancelKeepButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel_assembly_keep_button))
}
