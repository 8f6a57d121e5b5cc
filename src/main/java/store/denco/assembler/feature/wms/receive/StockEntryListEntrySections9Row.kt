/*
 * Shows one client as a ClientRow with an empty query, marked when its companyId is in
 * withReceipt.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.runtime.Composable
import store.denco.assembler.data.wms.ClientOut

@Composable
private fun StockEntryListEntrySections9Row(
    client: ClientOut,
    withReceipt: Set<Int>,
    onTapClient: (ClientOut) -> Unit,
) {
    // A tap hands this client to onTapClient.
    ClientRow(
        out = client,
        query = "",
        hasReceipt = client.companyId in withReceipt,
        onClick = { onTapClient(client) },
    )
}
