package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class PalletListItem(
    private val items: List<PalletRow>,
    private val rows: List<PalletRow>,
    private val summary: Boolean,
    private val repeat: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        // Identity check, so only the very first object in rows counts as fresh, never in
        // summary mode; an empty rows throws.
        PalletBoxRow(
            row = row,
            fresh = row === rows.first() && !summary,
            attention = row.code == repeat,
        )
    }
}
