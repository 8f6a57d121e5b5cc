/*
 * Supplies shared LazyItemScope lambdas for inspector place-card items: empty or missing-data
 * notices, one block header, and a packing notice. Three lambdas pass their resolved string to
 * Secondary or BlockHeader. The other two call Text directly and set their own color and
 * typography.
 */
package store.denco.assembler.feature.inspector

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.ui.theme.PickInk

/**
 * It is stateless, since each field is assigned once when the object initializes and is never
 * reassigned.
 */
internal object ComposableSingletonsInspectorCardsPlace {

    /**
     * It uses the same pcard_band_empty string as the pass screen's bandEmptyNoteItem, but renders
     * it through Secondary instead of CardNote.
     */
    @JvmField
    val bandEmptyText: @Composable LazyItemScope.() -> Unit = {
        Secondary(stringResource(R.string.pcard_band_empty))
    }

    @JvmField
    val noSkuText: @Composable LazyItemScope.() -> Unit = {
        Secondary(stringResource(R.string.inspector_crpt_no_sku))
    }

    @JvmField
    val productBlockHeader: @Composable LazyItemScope.() -> Unit = {
        BlockHeader(stringResource(R.string.inspector_crpt_is_product))
    }

    /**
     * PickInk.foreign matches the color of the demand-none label in
     * ComposableSingletonsInspectorCards.
     */
    @JvmField
    val noOrderLinkText: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.inspector_crpt_no_order_link),
            color = PickInk.foreign,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /**
     * This label uses PickInk.done, while noOrderLinkText, the other direct Text lambda here, uses
     * PickInk.foreign.
     */
    @JvmField
    val needsPackingText: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.inspector_order_needs_packing),
            color = PickInk.done,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
