/*
 * Holds three picking-screen button labels as RowScope content lambdas, each a single string
 * resource with no explicit style, so the text takes whatever style the enclosing button provides.
 */
package store.denco.assembler.feature.picking

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R

/**
 * Button content lambdas for [PickingScreen].
 *
 * - [carryActionLambda] — `Button` content. `pick_carry_action`.
 * - [exitButtonLambda]  — `OutlinedButton` content. `wms_stock_action_exit`.
 * - [stayButtonLambda]  — `TextButton` content. `remove_stay`.
 */
internal object PickingScreenLambdas {
    /**
     * Object properties are initialized once, so each use passes the identical lambda instance
     * rather than a new one.
     */
    val carryActionLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.pick_carry_action))
    }

    val exitButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.wms_stock_action_exit))
    }

    val stayButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.remove_stay))
    }
}
