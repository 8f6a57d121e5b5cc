/*
 * Builds the pallet list for the receive screen as lazy-list entries, with an optional success
 * summary row above the pallet rows. The palletListLazyColumn extension adds the summary item
 * first and then one keyed item per pallet, passing the same showSummary flag and header title
 * down to each row. Summary renders the check icon and a sentence made from the summary location
 * and the packed count, with the address part set in bold.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

// This part of the screen file holds the pallet list entries and the summary card
// shown at its top.

private fun LazyListScope.palletListLazyColumn(
    showSummary: Boolean,
    pallets: List<PalletRow>,
    summary: PalletCard?,
    state: ReceiveWorkUiState,
    headerTitle: String,
) {
    // When showSummary is true, summary must be non-null, or the !! throws while the item is
    // composed.
    if (showSummary) {
        item(key = "summary") { Summary(summary!!, state.packed) }
    }
    // Keys must be unique across the whole list, so no two pallets may share a code, and no code
    // may equal the "summary" key, or the lazy list throws.
    items(
        items = pallets,
        key = { it.code },
    ) { row ->
        PalletRow(
            row = row,
            showSummary = showSummary,
            headerTitle = headerTitle,
        )
    }
}

@Composable
private fun Summary(summary: PalletCard, packed: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.rcvPalletSummary)
            .background(WarehouseTokens.stockSuccessContainer)
            .padding(horizontal = Dimens.spaceMd),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Outlined.Check,
            contentDescription = null,
            modifier = Modifier.size(Dimens.rcvIconSmall),
            tint = WarehouseTokens.stockSuccessInk,
        )
        // A null location gives an empty string, which later turns off the bold span.
        val addrTitle = summary.location?.let(::addressWords).orEmpty()
        val summaryTail = ruPluralStringResource(R.plurals.cm_boxes, packed, packed)
        val placedRow = stringResource(R.string.rcvp_placed_row, addrTitle, summaryTail)
        Text(
            text = buildAnnotatedString {
                append(placedRow)
                if (addrTitle.isNotEmpty()) {
                    // indexOf finds the first match, so for "Placed at A 1, 3 boxes" with address
                    // "A 1" the bold span covers characters 10 to 13. If the address is not found,
                    // -1 skips the styling.
                    val start = placedRow.indexOf(addrTitle)
                    if (start >= 0) {
                        // Bold the address inside the placed-row sentence
                        addStyle(
                            SpanStyle(fontWeight = FontWeight.W700),
                            start,
                            start + addrTitle.length,
                        )
                    }
                }
            },
            color = WarehouseTokens.stockSuccessInk,
            style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
        )
    }
}
