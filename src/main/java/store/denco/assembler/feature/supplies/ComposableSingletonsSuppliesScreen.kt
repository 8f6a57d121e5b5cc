/*
 * Provides three fixed composable lambdas for RowScope slots. Each one draws a single Text whose
 * label comes from a string resource, so the text follows the device language.
 */
package store.denco.assembler.feature.supplies

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R

/**
 * Стабильные лямбда-объекты composable-слотов SuppliesScreen.
 */
internal object ComposableSingletonsSuppliesScreen {
    /**
     * This is the only label that sets a style (titleLarge); the other two use whatever text style
     * the enclosing composable provides.
     */
    val actionCloseLambda: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.action_close), style = MaterialTheme.typography.titleLarge) }

    val suppliesCloseMoreLambda: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.supplies_close_more)) }

    val actionBackLambda: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.action_back)) }
}
