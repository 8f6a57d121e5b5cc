/*
 * Holds two shared button-content lambdas, one for "load more" and one for retry, each built once
 * so the same instance is reused on every recomposition. Each one reads its text from string
 * resources when composed, so the label follows the current locale.
 */
package store.denco.assembler.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R

// Shared, non-capturing button contents used by BalanceScreen.
internal object `ComposableSingletons$BalanceScreenKt` {
    /**
     * Has a RowScope receiver, so it fits a row-style content slot such as a button's.
     */
    internal val `lambda$198312023`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            198312023,
            false
        ) @Composable { it: RowScope ->
            Text(text = stringResource(id = R.string.balance_load_more))
        } as @Composable RowScope.() -> Unit
    internal val `lambda$-1973183566`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -1973183566,
            false
        ) @Composable { it: RowScope ->
            Text(text = stringResource(id = R.string.action_retry))
        } as @Composable RowScope.() -> Unit
}
