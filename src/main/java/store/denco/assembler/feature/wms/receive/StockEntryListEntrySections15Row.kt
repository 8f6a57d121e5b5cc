/*
 * Shows one client as a ClientRow, passing the current search query through unchanged.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.runtime.Composable
import store.denco.assembler.data.wms.ClientOut

@Composable
private fun StockEntryListEntrySections15Row(
    client: ClientOut,
    query: String,
    withReceipt: Set<Int>,
    onTapClient: (ClientOut) -> Unit,
) {
    // The row is marked when companyId is in withReceipt, and a tap hands this client to
    // onTapClient.
    ClientRow(
        out = client,
        query = query,
        hasReceipt = client.companyId in withReceipt,
        onClick = { onTapClient(client) },
    )
}
