/*
 * Provides shared lambdas for inspector pass screen list items, built from place-card components.
 * cardGroupItem wraps cardGroupContent in a CardGroup, which shows two SkeletonTakeRow entries.
 * The remaining items render a short cell header and the band-empty note.
 */
package store.denco.assembler.feature.inspector

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.ui.component.placecard.CardBlockHeader
import store.denco.assembler.ui.component.placecard.CardGroup
import store.denco.assembler.ui.component.placecard.CardHair
import store.denco.assembler.ui.component.placecard.CardNote
import store.denco.assembler.ui.component.placecard.SkeletonTakeRow

/** Shared composable lambdas used by the inspector pass screen items. */
internal object ComposableSingletonsInspectorPassScreen {

    // Two skeleton rows separated by a hairline.
    @JvmField
    val cardGroupContent: @Composable ColumnScope.() -> Unit = {
        repeat(2) { i ->
            if (i > 0) CardHair()
            // Trace: at i=0 CardHair is skipped, and at i=1 it is drawn before the second row, so
            // there is never a hairline above the first row or below the last.
            SkeletonTakeRow()
        }
    }

    /**
     * cardGroupContent is read only when this lambda is invoked, after the object has initialized,
     * so the order in which the two fields are declared does not matter.
     */
    @JvmField
    val cardGroupItem: @Composable LazyItemScope.() -> Unit = { CardGroup(content = ComposableSingletonsInspectorPassScreen.cardGroupContent) }

    @JvmField
    val passHeaderItem: @Composable LazyItemScope.() -> Unit = { CardBlockHeader(stringResource(R.string.inspector_pass_hdr_cell_short), "", false) }

    /**
     * Wrapping CardNote in a LazyItemScope lambda lets the note be passed directly as a lazy list
     * item's content.
     */
    @JvmField
    val bandEmptyNoteItem: @Composable LazyItemScope.() -> Unit = { CardNote(stringResource(R.string.pcard_band_empty)) }
}
