/*
 * Each extension on WmsRepository wraps one receiving or handling-unit endpoint of wmsApi in call,
 * with a lambda that makes the request and a mapper that turns the response body into a WmsResult
 * variant. Some calls also pass a fixed emptyBody result, and mutating calls forward an optional
 * idempotency key to the API. The helpers at the end read a result back: operationId() and
 * summary() pull fields from undoable variants, and refusal() turns a failure variant into display
 * text. Screens call an operation and then pass its WmsResult to these helpers.
 */
package store.denco.assembler.data.wms

import android.content.Context
import store.denco.assembler.R

/** Связанные операции приёмки. */

suspend fun WmsRepository.linkedScan(
    receiptId: String, request: LinkedScanRequest, idempotencyKey: String? = null
): WmsResult = call({ wmsApi.linkedScan(receiptId, idempotencyKey, request) }) {
    // The idempotency key travels next to the receipt id, and the response body is wrapped
    // unchanged as LinkedScanDone.
    WmsResult.LinkedScanDone(it)
}

/**
 * The query is trimmed, and a blank query becomes null, so " ab " is sent as "ab" while "  " is
 * sent the same as no query. The emptyBody value is an empty candidate list.
 */
suspend fun WmsRepository.bindCandidates(
    receiptId: String, q: String? = null
): WmsResult = call({ wmsApi.bindCandidates(receiptId, q?.trim()?.ifBlank { null }) },
    emptyBody = WmsResult.BindCandidatesLoaded(emptyList())) { WmsResult.BindCandidatesLoaded(it) }

/**
 * Reusing LinkedScanDone lets operationId() and summary() read a barcode binding exactly like a
 * linked scan. This call sends no idempotency key.
 */
suspend fun WmsRepository.bindBarcode(receiptId: String, request: BindBarcodeRequest): WmsResult =
    call({ wmsApi.bindBarcode(receiptId, request) }) { WmsResult.LinkedScanDone(it) }

suspend fun WmsRepository.bindBox(
    receiptId: String, request: BoxBindRequest, idempotencyKey: String? = null
): WmsResult = call({ wmsApi.bindBox(receiptId, idempotencyKey, request) }) {
    // operationId() reads result.operationId from BoxBound to find the operation to undo.
    WmsResult.BoxBound(it)
}

/**
 * Trimming lets a scanned code with stray surrounding whitespace look up the same box.
 */
suspend fun WmsRepository.receiptBoxByCode(code: String): WmsResult =
    call({ wmsApi.receiptBoxByCode(code.trim()) }) { WmsResult.BoxCardLoaded(it) }

suspend fun WmsRepository.acceptBox(
    receiptId: String, request: BoxAcceptRequest, idempotencyKey: String? = null
): WmsResult = call({ wmsApi.acceptBox(receiptId, idempotencyKey, request) }) {
    WmsResult.BoxAccepted(it)
}

/**
 * Takes the same BoxAcceptRequest as acceptBox but maps to BoxCounted and sends no idempotency
 * key.
 */
suspend fun WmsRepository.markBoxCounted(receiptId: String, request: BoxAcceptRequest): WmsResult =
    call({ wmsApi.markBoxCounted(receiptId, request) }) { WmsResult.BoxCounted(it) }

suspend fun WmsRepository.bindPallet(receiptId: String, request: PalletBindRequest): WmsResult =
    call({ wmsApi.bindPallet(receiptId, request) }) { WmsResult.PalletBound(it) }

suspend fun WmsRepository.receiptBoxes(receiptId: String): WmsResult =
    call({ wmsApi.receiptBoxes(receiptId) }) { WmsResult.ReceiptBoxesLoaded(it) }

/**
 * Both emptyBody and the mapper yield InventoryMoved, so the result does not depend on whether a
 * body arrives, and any body content is ignored.
 */
suspend fun WmsRepository.markBoxDamaged(receiptId: String, boxCode: String): WmsResult =
    call({ wmsApi.markBoxDamaged(receiptId, BoxDamagedRequest(boxCode)) },
        emptyBody = WmsResult.InventoryMoved) { WmsResult.InventoryMoved }

suspend fun WmsRepository.placeHandlingUnit(
    huId: String, request: HuPlaceRequest, idempotencyKey: String? = null
): WmsResult = call({ wmsApi.placeHandlingUnit(huId, idempotencyKey, request) }) {
    // UnitPlaced and UnitPacked both expose unit.operationId and unit.summary to the helpers
    // below.
    WmsResult.UnitPlaced(it)
}

/** Упаковка в единицу хранения. */
suspend fun WmsRepository.packHandlingUnit(
    huId: String, request: HuPackRequest, idempotencyKey: String? = null
): WmsResult = call({ wmsApi.packHandlingUnit(huId, idempotencyKey, request) }) {
    WmsResult.UnitPacked(it)
}

/** Изъятие из единицы хранения. */
suspend fun WmsRepository.takeOut(
    huId: String, request: TakeOutRequest, idempotencyKey: String? = null
): WmsResult = call({ wmsApi.takeOutFromHandlingUnit(huId, idempotencyKey, request) }) {
    WmsResult.TakeOutDone(it)
}

/** Единое перемещение остатков. */
suspend fun WmsRepository.transferLogged(
    request: InventoryTransferRequest, idempotencyKey: String?
): WmsResult = call({ wmsApi.transferInventory(idempotencyKey, request) }) {
    // A null summary becomes an empty string here. OperationDone is not matched by operationId(),
    // so the id travels inside this variant instead.
    WmsResult.OperationDone(operationId = it.operationId, summary = it.summary.orEmpty())
}

/** «Забрать всё»: перемещение всего содержимого единицы хранения одним шагом. */
suspend fun WmsRepository.moveAllOfHandlingUnit(
    huId: String, request: MoveAllRequest, idempotencyKey: String?
): WmsResult = call({ wmsApi.moveAllOfHandlingUnit(huId, idempotencyKey, request) }) {
    // Arguments go positionally to OperationDone: operation id, summary, boxes, qty. The summary
    // is passed as-is, without orEmpty().
    WmsResult.OperationDone(it.operationId, it.summary, it.boxes, it.qty)
}

suspend fun WmsRepository.consumeHandlingUnit(
    huId: String, idempotencyKey: String?
): WmsResult = call({ wmsApi.consumeHandlingUnit(huId, idempotencyKey) }) {
    // Consuming takes only the unit id and key, with no request body.
    WmsResult.OperationDone(operationId = it.operationId, summary = it.summary)
}

/**
 * The emptyBody value is an empty operation list.
 */
suspend fun WmsRepository.myReceivingOperations(
    receiptId: String? = null
): WmsResult = call({ wmsApi.myReceivingOperations(receiptId) },
    emptyBody = WmsResult.OperationsLoaded(emptyList())) { WmsResult.OperationsLoaded(it) }

suspend fun WmsRepository.undoReceivingOperation(
    operationId: String, idempotencyKey: String? = null
): WmsResult = call({ wmsApi.undoReceivingOperation(operationId, idempotencyKey) }) {
    // operationId() and summary() both return null for UndoDone, because neither matches this
    // variant.
    WmsResult.UndoDone(it)
}

/**
 * Like markBoxDamaged, the report always maps to InventoryMoved, whether or not a body arrives.
 */
suspend fun WmsRepository.reportDeviceQueue(
    receiptId: String, report: DeviceQueueReport
): WmsResult = call({ wmsApi.reportDeviceQueue(receiptId, report) },
    emptyBody = WmsResult.InventoryMoved) { WmsResult.InventoryMoved }

/**
 * The code is trimmed before lookup, as in receiptBoxByCode.
 */
suspend fun WmsRepository.handlingUnitCard(code: String): WmsResult =
    call({ wmsApi.handlingUnitCard(code.trim()) }) { WmsResult.CardLoaded(it) }

/** id операции у любого результата, который можно отменить. */
fun WmsResult.operationId(): String? = when (this) {
    is WmsResult.LinkedScanDone -> scan.operationId
    is WmsResult.BoxBound -> result.operationId
    is WmsResult.BoxAccepted -> result.operationId
    is WmsResult.BoxCounted -> result.operationId
    is WmsResult.PalletBound -> result.operationId
    is WmsResult.UnitPlaced -> unit.operationId
    is WmsResult.UnitPacked -> unit.operationId
    is WmsResult.TakeOutDone -> result.operationId
    else -> null
}

/** Сообщение-подтверждение успешного результата (прочие варианты — null). */
fun WmsResult.summary(): String? = when (this) {
    is WmsResult.LinkedScanDone -> scan.summary
    is WmsResult.BoxBound -> result.summary
    is WmsResult.BoxAccepted -> result.summary
    is WmsResult.BoxCounted -> result.summary
    is WmsResult.PalletBound -> result.summary
    is WmsResult.UnitPlaced -> unit.summary
    is WmsResult.UnitPacked -> unit.summary
    is WmsResult.TakeOutDone -> result.summary
    else -> null
}

/** Текст отказа для WmsResult (null не возвращается — для прочих вариантов
 *  берётся общий текст). */
fun WmsResult.refusal(context: Context): String = when (this) {
    is WmsResult.Denied -> message
    is WmsResult.Error -> message
    is WmsResult.Conflict -> message
    is WmsResult.ServerError -> message
    is WmsResult.Offline -> context.getString(R.string.rcv_refusal_offline)
    is WmsResult.NotFound -> context.getString(R.string.rcv_refusal_not_found)
    else -> context.getString(R.string.rcv_refusal_other)
}

/** The same refusal text, for callers that pass the result as an argument. */
@JvmName("refusalOf") fun refusal(result: WmsResult, context: Context): String = result.refusal(context)
