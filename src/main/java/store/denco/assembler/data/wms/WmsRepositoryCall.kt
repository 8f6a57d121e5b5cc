package store.denco.assembler.data.wms

import android.content.Context
import android.util.Log

import java.io.IOException

import retrofit2.Response

import store.denco.assembler.R
import store.denco.assembler.core.InventorySignalBus
import store.denco.assembler.core.SignalSource
import store.denco.assembler.data.auth.SessionBus
import store.denco.assembler.data.net.HttpFailure
import store.denco.assembler.data.net.apiCall
import store.denco.assembler.data.net.api.WmsApi
import store.denco.assembler.data.net.api.WmsAssemblyApi
import store.denco.assembler.data.net.dto.PickConfirmRequest
import store.denco.assembler.data.net.dto.PickHandoffRequest
import store.denco.assembler.data.net.dto.PickProgressRequest
import store.denco.assembler.data.net.dto.PickStopClaimRequest
import store.denco.assembler.data.net.dto.PickStopClaimResponse
import store.denco.assembler.feature.picking.PickScope

/** `code` of a 409 conflict whose body also carries the `found_here` block. */
internal const val FOUND_ELSEWHERE = "found_elsewhere"

private const val TAG = "WmsRepository"

/** Run one warehouse-flow call → [WmsResult]. Transport errors go through [apiCall]
 *  ([IOException] → [WmsResult.Offline]); 404 → [WmsResult.NotFound], other HTTP errors →
 *  [mapWmsError]. [onOk] maps a non-null body to the success [WmsResult];
 *  [emptyBody] covers a 2xx response without a body, or an [onOk] that returns null. */
suspend fun <T : Any> wmsCall(
    context: Context,
    block: suspend () -> Response<T>,
    emptyBody: WmsResult = WmsResult.ServerError(context.getString(R.string.repo_wms_empty_response_retry)),
    onOk: (T) -> WmsResult?,
): WmsResult = apiCall({ mapWmsError(context, it) }, {
    // This lambda maps only thrown errors: an IOException becomes Offline, and anything else
    // becomes a ServerError asking for a retry.
    if (it is IOException) WmsResult.Offline else WmsResult.ServerError(context.getString(R.string.repo_wms_unclear_response_retry))
}) {
    val r = block()
    when {
        // A 404 becomes NotFound here without reading the error body. mapWmsError would give the
        // same result for 404, so both paths agree.
        r.code() == 404 -> WmsResult.NotFound
        // Two cases end in emptyBody: a 2xx with no body, and an onOk that returns null. Callers
        // whose success needs no body pass their success result as emptyBody.
        r.isSuccessful -> r.body()?.let(onOk) ?: emptyBody
        else -> mapWmsError(context, HttpFailure(r.code(), r.errorBody()?.string()))
    }
}

/** WMS HTTP статус → результат экрана. detail с сервера показывается как есть, при его
 *  отсутствии — локальная фраза. 409 разбирает поля конфликта, 503 с reason
 *  `media_mismatch` — [WmsResult.MediaMismatch]; прочие неожиданные коды логируются. */
fun mapWmsError(context: Context, f: HttpFailure): WmsResult {
    val d = f.detail()
    // This check must stay ahead of the `when`. Otherwise a 503 with reason `media_mismatch` would
    // fall into the `else` branch, be logged, and come back as a generic ServerError.
    if (f.code == 503 && f.detailField("reason") == "media_mismatch") {
        return WmsResult.MediaMismatch(needed = f.detailField("needed"), message = d ?: context.getString(R.string.error_service_unavailable))
    }
    return when (f.code) {
        // A 401 ignores any server detail and always flags sessionExpired, so the caller can treat
        // the session as ended.
        401 -> WmsResult.Error(context.getString(SessionBus.EXPIRED_MESSAGE), session = true)
        403 -> WmsResult.Denied(d ?: context.getString(R.string.repo_wms_no_rights))
        404 -> WmsResult.NotFound
        409 -> {
            val c = f.field("code")
            // foundHere is parsed only when the conflict code is FOUND_ELSEWHERE. Every other 409
            // leaves it null, even if the body carries a `found_here` block.
            WmsResult.Conflict(
                d ?: context.getString(R.string.repo_wms_conflict_default), code = c, closedAt = f.field("closed_at"),
                holder = f.nested("holder", BoxHolderOut.serializer()), takenSkuId = f.field("sku_id"), takenSkuCode = f.field("sku_code"),
                takenName = f.field("name"), takenSize = f.field("size"), outcome = f.field("outcome"),
                closedBy = f.field("closed_by"),
                foundHere = if (f.field("code") == FOUND_ELSEWHERE) f.nested("found_here", FoundResult.serializer()) else null,
            )
        }
        400, 422 -> WmsResult.Error(d ?: context.getString(R.string.repo_wms_rejected))
        else -> {
            // A null detail is logged as an empty string, e.g. "wms http 418: ".
            Log.w(TAG, "wms http ${f.code}: ${d.orEmpty()}")
            WmsResult.ServerError(context.getString(R.string.error_service_unavailable))
        }
    }
}

/** Stop-claim: empty-field guard → local [WmsResult.NotFound] without a request; otherwise the call
 *  goes through [wmsCall]. */
suspend fun stopClaimCall(
    context: Context,
    skuId: String,
    ownerTenantId: String,
    locationId: String?,
    handlingUnitId: String?,
    api: suspend (PickStopClaimRequest) -> Response<PickStopClaimResponse>,
): WmsResult {
    // Blank ids count as absent. At least one of HU or location must remain, otherwise no request
    // is made.
    val hu = handlingUnitId?.ifBlank { null }
    val loc = locationId?.ifBlank { null }
    if (skuId.isBlank() || ownerTenantId.isBlank() || (hu == null && loc == null)) return WmsResult.NotFound
    // Any 2xx counts as a claim: both the empty and the non-empty body give StopClaimed, and the
    // body content is never read.
    return wmsCall(context, block = {
        // HU побеждает: при наличии HU точка не передаётся.
        api(PickStopClaimRequest(handlingUnitId = hu, locationId = if (hu != null) null else loc,
            skuId = skuId, ownerTenantId = ownerTenantId))
    }, emptyBody = WmsResult.StopClaimed) { WmsResult.StopClaimed }
}

/** Собирает тело подтверждения сборки строки; необязательные поля по умолчанию — null. */
internal fun pickConfirmBody(
    clientOpId: String,
    outcome: String,
    qtyPicked: Int,
    via: String,
    scannedCode: String? = null,
    placeCode: String? = null,
    verificationUnavailable: Boolean = false,
    placeLocationId: String? = null,
    placeHandlingUnitId: String? = null,
    placeEntry: String? = null,
    placeRootHandlingUnitId: String? = null,
    cartCode: String? = null,
    capturedAt: String? = null,
): PickConfirmRequest = PickConfirmRequest(
    clientOpId = clientOpId, outcome = outcome, qtyPicked = qtyPicked, via = via,
    scannedCode = scannedCode, placeCode = placeCode, verificationUnavailable = verificationUnavailable,
    placeLocationId = placeLocationId, placeHandlingUnitId = placeHandlingUnitId,
    placeRootHandlingUnitId = placeRootHandlingUnitId, placeEntry = placeEntry, cartCode = cartCode,
    capturedAt = capturedAt,
)

/** Пометить ячейку проблемной. */
suspend fun flagCellCall(
    api: WmsApi,
    context: Context,
    locationId: String,
    skuId: String?,
    clientOpId: String,
    idempotencyKey: String?,
): WmsResult = wmsCall(
    context,
    { api.flagCell(idempotencyKey, CountFlagRequest(locationId, skuId, clientOpId)) },
    emptyBody = WmsResult.CellFlagged,
) { WmsResult.CellFlagged }

/** Завершить размещение в ячейку по штрихкоду или id; без обоих — [WmsResult.NotFound]
 *  без запроса. */
suspend fun completePutawayCall(
    api: WmsApi,
    context: Context,
    id: String,
    locationBarcode: String?,
    locationId: String?,
    idempotencyKey: String?,
): WmsResult {
    val barcode = locationBarcode?.ifBlank { null }
    val locId = locationId?.ifBlank { null }
    if (barcode == null && locId == null) return WmsResult.NotFound
    return wmsCall(
        context,
        { api.completePutaway(id, idempotencyKey, PutawayCompleteRequest(locationBarcode = barcode, locationId = locId)) },
        onOk = { WmsResult.PutawayCompleted(it) },
    )
}

/** Загрузить мобильный pick-лист по строкам и скоупу. */
suspend fun pickListCall(
    api: WmsAssemblyApi,
    context: Context,
    lineIds: List<String>,
    scope: PickScope,
): WmsResult {
    // Нормализация: trim, отброс пустых, уникализация; пустой список уходит как null.
    val ids = lineIds.map(String::trim).filter(String::isNotEmpty).distinct().ifEmpty { null }
    // Each `as?` cast is null unless the scope is that kind. So at most one scope field is
    // non-null, and every field is null for any other PickScope kind.
    return wmsCall(context, {
        // Скоуп передаётся ровно одним полем — тем, что соответствует его виду.
        api.pickListMobile(
            lineIds = ids,
            rackId = (scope as? PickScope.Rack)?.rackId,
            aisleCode = (scope as? PickScope.Aisle)?.code,
            companyId = (scope as? PickScope.Client)?.companyId,
            zoneCode = (scope as? PickScope.Zone)?.code,
            marketplace = (scope as? PickScope.Marketplace)?.code,
        )
    }) { WmsResult.PickListLoaded(it) }
}

/** Передать pick-лист: пустые строки отбрасываются; без строк или без clientOpId —
 *  [WmsResult.NotFound] без запроса. */
suspend fun handOffPickListCall(
    api: WmsAssemblyApi,
    context: Context,
    lineIds: List<String>,
    clientOpId: String,
    idempotencyKey: String?,
): WmsResult {
    // Blank entries are dropped and first occurrences kept in order, e.g. ["a", "", "a", "b"] →
    // ["a", "b"]. Unlike pickListCall, entries are not trimmed here.
    val ids = lineIds.filter(String::isNotBlank).distinct()
    if (ids.isEmpty() || clientOpId.isBlank()) return WmsResult.NotFound
    return wmsCall(context, {
        api.handOffPickList(idempotencyKey, PickHandoffRequest(clientOpId, ids))
    }) { WmsResult.PickHandedOff(it) }
}

/** Подтвердить сборку строки. Пустой lineId или clientOpId не достигает I/O → [WmsResult.NotFound];
 *  без ключа идемпотентности ключом служит clientOpId. */
suspend fun confirmPickLineCall(
    api: WmsAssemblyApi,
    context: Context,
    lineId: String,
    body: PickConfirmRequest,
    idempotencyKey: String?,
): WmsResult {
    if (lineId.isBlank() || body.clientOpId.isBlank()) return WmsResult.NotFound
    // Without an explicit key, a retry with the same clientOpId reuses the same idempotency key.
    return wmsCall(context, { api.confirmPickLine(lineId, idempotencyKey ?: body.clientOpId, body) }) { WmsResult.PickConfirmed(it) }
}

/** Сохранить черновое количество по строке; пустой lineId или отрицательное количество —
 *  [WmsResult.NotFound] без запроса. */
suspend fun pickLineProgressCall(api: WmsAssemblyApi, context: Context, lineId: String, qtyDraft: Int): WmsResult {
    // Zero is accepted as a draft quantity; only negatives are refused.
    if (lineId.isBlank() || qtyDraft < 0) return WmsResult.NotFound
    return wmsCall(context, { api.pickLineProgress(lineId, PickProgressRequest(qtyDraft)) }) { WmsResult.PickProgressSaved(it) }
}

/** Handling units of a warehouse; [awaitingPutaway] = true narrows the list to units awaiting putaway. */
suspend fun handlingUnitsCall(
    api: WmsApi,
    context: Context,
    warehouseId: String?,
    limit: Int,
    awaitingPutaway: Boolean,
): WmsResult {
    return wmsCall(context, {
        // A false flag is passed as null rather than false, so only true narrows the list.
        api.getHandlingUnits(
            warehouseId = warehouseId,
            awaitingPutaway = awaitingPutaway.takeIf { it },
            limit = limit,
        )
    }, emptyBody = WmsResult.HandlingUnitsLoaded(emptyList())) {
        // An empty body reads as an empty list with no total.
        WmsResult.HandlingUnitsLoaded(it.items, it.total)
    }
}

/** A single card by barcode. We query with the barcode in the filter and verify the exact match on the
 *  client. Empty/not found — NotFound. */
suspend fun handlingUnitByCodeCall(api: WmsApi, context: Context, code: String): WmsResult {
    // The code is trimmed before both the blank check and the query. The exact-match check below
    // is case-insensitive on barcode or code, so " ab12 " matches "AB12".
    val c = code.trim()
    if (c.isBlank()) return WmsResult.NotFound
    return wmsCall(context, {
        // Only the first 10 filtered units are examined. An exact match beyond them yields
        // NotFound.
        api.getHandlingUnits(q = c, limit = 10)
    }, emptyBody = WmsResult.NotFound) { page ->
        page.items.firstOrNull { it.barcode.equals(c, true) || it.code.equals(c, true) }
            ?.let { WmsResult.HandlingUnitLoaded(it) } ?: WmsResult.NotFound
    }
}

/** Scan one barcode while unpacking a handling unit; a blank barcode gives NotFound without a request. */
suspend fun unpackScanCall(
    api: WmsApi,
    context: Context,
    huId: String,
    barcode: String,
    quantity: Int,
    clientScanId: String,
    idempotencyKey: String?,
): WmsResult {
    if (barcode.isBlank()) return WmsResult.NotFound
    return wmsCall(context, {
        api.unpackScan(
            huId,
            idempotencyKey,
            HandlingUnitUnpackScanRequest(
                barcode = barcode,
                quantity = quantity,
                clientScanId = clientScanId,
            ),
        )
    }, onOk = { WmsResult.HandlingUnitScanned(it) })
}

/** Cell-to-cell inventory transfer. Blank ids or a non-positive quantity give NotFound without a
 *  request. Error mapping — common `mapWmsError`. */
suspend fun transferInventoryCall(
    api: WmsApi,
    context: Context,
    request: InventoryTransferRequest,
    idempotencyKey: String?,
): WmsResult {
    // The quantity must be at least 1; zero gives NotFound just like a blank id.
    if (request.skuId.isBlank() || request.fromLocationId.isBlank() ||
        request.toLocationId.isBlank() || request.quantity <= 0
    ) {
        return WmsResult.NotFound
    }
    return wmsCall(context, { api.transferInventory(idempotencyKey, request) }, emptyBody = WmsResult.InventoryMoved) {
        WmsResult.InventoryMoved
    }
}

/** Печать ярлыков носителей. Формат решает наличие [stationId]:
 *  - без станции → `format=zpl_raw`, ответ — ZPL ярлыков ([WmsResult.LabelZplReady]);
 *  - со станцией → `format=zpl`, задания ставятся станции ([WmsResult.LabelsQueued]). */
suspend fun printLabelsCall(
    context: Context,
    api: WmsApi,
    huIds: List<String>,
    stationId: String?,
    labelSize: String?,
    copies: Int,
): WmsResult {
    // Only an empty list is refused; duplicate ids are sent as given.
    if (huIds.isEmpty()) return WmsResult.NotFound
    // Only null selects `zpl_raw`; any non-null stationId, even a blank one, selects `zpl`.
    val body = HandlingUnitLabelsRequest(
        handlingUnitIds = huIds,
        channel = if (stationId != null) "zpl" else "zpl_raw",
        stationId = stationId,
        labelSize = labelSize ?: HandlingUnitLabelsRequest.LABEL_58X40,
        copies = copies,
    )
    // With a station, the result reports how many job ids came back, e.g. 3 ids → LabelsQueued(3).
    // The label ZPL is returned only when no station was given.
    return wmsCall(context, { api.printHandlingUnitLabels(body) }) { out ->
        if (stationId == null) WmsResult.LabelZplReady(out.labels)
        else WmsResult.LabelsQueued(out.jobIds.size)
    }
}

/** For a successful [WmsResult.PickConfirmed] emits its inventory signal with [placeCode];
 *  the result itself is returned unchanged. */
fun WmsResult.signalled(placeCode: String?): WmsResult = this
    .also {
        // Only PickConfirmed emits a signal; every other result, including errors, passes through
        // silently.
        if (it is WmsResult.PickConfirmed) {
            InventorySignalBus.emit(
                it.confirm.inventorySignal,
                SignalSource.Pick,
                placeCode,
                null,
            )
        }
    }
