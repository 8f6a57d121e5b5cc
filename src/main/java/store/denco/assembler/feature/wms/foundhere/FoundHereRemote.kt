/*
 * Declares found-here operations: watching pending outbox ids, submitting a find, barcode lookup,
 * and listing or confirming queued finds.
 */
package store.denco.assembler.feature.wms.foundhere

import kotlinx.coroutines.flow.Flow
import store.denco.assembler.data.wms.FoundConfirmOut
import store.denco.assembler.data.wms.FoundHereRequest
import store.denco.assembler.data.wms.FoundQueue
import store.denco.assembler.data.wms.SkuOut
import store.denco.assembler.feature.wms.hunt.HuntResult

interface FoundHereRemote {
    val pending: Flow<Set<String>>
    suspend fun submit(request: FoundHereRequest, label: String): FhSubmit
    /**
     * Returns null when the barcode does not resolve to a SKU.
     */
    suspend fun sku(barcode: String): SkuOut?
    suspend fun queue(all: Boolean): HuntResult<FoundQueue>
    suspend fun confirm(foundId: String, index: Int, qty: Int?, skip: Boolean): HuntResult<FoundConfirmOut>
}
