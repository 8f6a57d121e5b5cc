/*
 * Supplies the two text labels for the carry-shortfall prompt's buttons, typed with a RowScope
 * receiver to fit a Material button content slot.
 */
package store.denco.assembler.feature.picking

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R

internal object PickCarryShortfallLambdas {
    val askRecordLambda: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.pick_carry_ask_record)) }

    val askBackLambda: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.pick_carry_ask_back)) }
}
