/*
 * Holds shared composable lambdas for inspector card content. Each one is a @JvmField val on an
 * object, so one lambda instance is created when the object initializes and reused on every call.
 * Each resolves its text through stringResource during composition, so the text follows the
 * current configuration.
 */
package store.denco.assembler.feature.inspector

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.ui.theme.PickInk

/** Shared composable lambdas used by the inspector card items. */
internal object ComposableSingletonsInspectorCards {

    /**
     * The LazyItemScope receiver lets this lambda be passed straight in as a lazy list item's
     * content, and the truncated-stock string is handed to Warn as is.
     */
    @JvmField
    val truncatedWarning: @Composable LazyItemScope.() -> Unit = {
        Warn(stringResource(R.string.inspector_stock_truncated))
    }

    /**
     * The test tag "inspector.demand" lets UI tests find this no-demand label by that key.
     */
    @JvmField
    val demandNoneLabel: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.inspector_demand_none),
            modifier = Modifier.testTag("inspector.demand"),
            color = PickInk.foreign,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /**
     * It has a ColumnScope receiver instead of LazyItemScope, so it fits a column-laid-out slot
     * rather than a lazy list item.
     */
    @JvmField
    val actionFullCardLabel: @Composable ColumnScope.() -> Unit = {
        Text(
            stringResource(R.string.inspector_action_full_card),
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
