/*
 * Receipt-batch operations on WmsRepository hand call a WmsApi request plus a lambda that wraps
 * its value in a WmsResult case.
 */
package store.denco.assembler.data.wms

/**
 * Null locationId, the default, is passed straight through.
 */
suspend fun WmsRepository.receiptBatches(locationId: String? = null): WmsResult =
    call({ wmsApi.listReceiptBatches(locationId) }) { WmsResult.BatchList(it) }

suspend fun WmsRepository.receiptBatchLines(batchKey: String): WmsResult =
    call({ wmsApi.receiptBatchLines(batchKey) }) { WmsResult.BatchLines(it) }

/**
 * idempotencyKey defaults to null and is forwarded unchanged.
 */
suspend fun WmsRepository.stornoReceiptBatch(
    req: ReceiptBatchStornoRequest,
    idempotencyKey: String? = null,
): WmsResult =
    call({ wmsApi.stornoReceiptBatch(idempotencyKey, req) }) { WmsResult.StornoOk(it) }
