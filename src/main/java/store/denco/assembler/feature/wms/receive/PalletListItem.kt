package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class PalletListItem(
    private val items: List<PalletRow>,
    private val rows: List<PalletRow>,
    private val summary: Boolean,
    private val repeat: String,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        // Identity check, so only the very first object in rows shows the empty hint, never in
        // summary mode; an empty rows throws.
        PalletBoxRow(
            row = row,
            showEmpty = row === rows.first() && !summary,
            isRepeat = row.code == repeat,
        )
    }
}
