/*
 * Supplies the back-arrow icon for leaving the pick walk; it takes no receiver, so it fits a plain
 * composable slot.
 */
package store.denco.assembler.feature.picking

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens

internal object PickWalkBarLambdas {
    /**
     * The auto-mirrored arrow flips in right-to-left layouts, and the string description gives
     * screen readers a label.
     */
    val exitWalkLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.pick_exit_walk),
            modifier = Modifier.size(Dimens.iconNav),
        )
    }
}
