/*
 * Shows one receipt brief as a ReceiptRow, and a tap passes that receipt to onSelect.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.runtime.Composable
import store.denco.assembler.data.wms.ReceiptBriefOut

@Composable
private fun StockEntryListEntrySections6Row(
    receipt: ReceiptBriefOut,
    onSelect: (ReceiptBriefOut) -> Unit,
) {
    ReceiptRow(receipt = receipt, onClick = { onSelect(receipt) })
}
