package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.wms.ClientOut
import store.denco.assembler.data.wms.ReceiptBriefOut

/** Receipts and clients matching an entry. */
data class EntryMatches(
    val receipts: List<ReceiptBriefOut>,
    val clients: List<ClientOut>,
)
