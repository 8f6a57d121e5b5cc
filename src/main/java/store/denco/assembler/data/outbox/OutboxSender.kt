package store.denco.assembler.data.outbox

import android.content.Context

import store.denco.assembler.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import store.denco.assembler.data.wms.BoxesRepository
import store.denco.assembler.data.wms.KizRepository
import store.denco.assembler.data.wms.ReturnPutawayRequest
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.feature.rozysk.RozyskFailure
import store.denco.assembler.feature.rozysk.RozyskRepository
import store.denco.assembler.feature.rozysk.RozyskResult
import store.denco.assembler.data.wms.linkedScan
import store.denco.assembler.data.wms.bindBox
import store.denco.assembler.data.wms.acceptBox
import store.denco.assembler.data.wms.markBoxCounted
import store.denco.assembler.data.wms.bindPallet
import store.denco.assembler.data.wms.placeHandlingUnit
import store.denco.assembler.data.wms.packHandlingUnit
import store.denco.assembler.data.wms.takeOut
import store.denco.assembler.data.wms.stocktakeScan
import store.denco.assembler.data.wms.stocktakeCloseCell
import store.denco.assembler.data.wms.huntCount
import store.denco.assembler.data.wms.foundHere
import store.denco.assembler.data.wms.answerSuspect
import store.denco.assembler.data.wms.uploadReturnMedia
import store.denco.assembler.data.wms.gradeReturn
import store.denco.assembler.data.wms.putawayReturn
import store.denco.assembler.data.wms.uploadActPhoto
import store.denco.assembler.data.wms.acceptUnidentified
import store.denco.assembler.data.wms.uploadUnidentifiedPhoto

/** Текст ошибки сообщает о конфликте «уже в работе» (в написании с «ё» или с «е»). */
fun isPendingConflict(context: Context, detail: String?): Boolean {
    // Both spellings are read from resources and matched as case-insensitive substrings anywhere
    // in the detail text.
    val withYo = context.getString(R.string.protocol_conflict_in_progress_yo)
    val withYe = context.getString(R.string.protocol_conflict_in_progress_ye)
    // A null detail is never treated as a conflict.
    return detail != null && (detail.contains(withYo, ignoreCase = true) || detail.contains(withYe, ignoreCase = true))
}

/**
 * Ставит фото нераспознанной приёмки в общую очередь. Без очереди возвращает false.
 */
suspend fun Outbox?.enqueueUnidentifiedPhoto(
    unidentifiedId: String,
    photo: UnidentifiedPhotoRef,
): Boolean = this?.enqueue(
    idempotencyKey = photo.photoId,
    id = photo.photoId,
    op = UnidentifiedPhotoOp(unidentifiedId, photo),
    label = photo.path.substringAfterLast('/'),
) ?: false

/**
 * Drains one [OutboxRow] against the [WmsRepository] — the single seam where
 * queued [OutboxOp]s meet the network.
 *
 * [send] maps a repository [WmsResult] to a [SendOutcome]:
 *
 *  - an accept result (e.g. [WmsResult.WriteOk]) → [SendOutcome.Done]
 *  - [WmsResult.Conflict]     → Retry for a pending conflict, Done when the
 *                              op's 409 proves the write applied, otherwise
 *                              Attention — never silently dropped
 *  - [WmsResult.Offline]      → [SendOutcome.Retry] — connection trouble
 *  - [WmsResult.Error]        → by `session`: Retry; otherwise → Attention,
 *                              never silently dropped
 *  - [WmsResult.ServerError]  → [SendOutcome.Retry] — server trouble
 *  - any other result         → Attention
 *
 * Most sends reuse [OutboxRow.idempotencyKey] so a replayed call is deduped
 * as an idempotent replay, not a double apply.
 */
@Suppress("CyclomaticComplexMethod") // one arm per OutboxOp type — exhaustive by design
@Singleton
class OutboxSender @Inject constructor(
    private val repository: WmsRepository,
    @ApplicationContext private val context: Context,
    // Rozysk rounds drain through the same singleton; when null they stay queued.
    private val rozysk: RozyskRepository? = null,
    // KIZ scans drain below; when null they stay queued.
    private val kiz: KizRepository? = null,
    // Box-box edits drain through the same seam; when null they stay queued.
    private val boxes: BoxesRepository? = null,
    // Used only to queue a drained unidentified line's attached photos once the
    // accept returns the new line's id.
    private val outbox: Outbox? = null,
) {
    /**
     * Send [row]'s operation once. Returns the [SendOutcome] the drain acts on.
     */
    suspend fun send(row: OutboxRow, op: OutboxOp): SendOutcome {
        // One key per row is reused on every send of that row, so a retried send carries the same
        // key. Some arms do not pass it.
        val idempotencyKey = row.idempotencyKey
        val result = when (op) {
            is ReceiptOp -> repository.writeReceipt(op.request, idempotencyKey)
            is ReceiptScanOp -> repository.scanReceipt(
                op.receiptId, op.request.barcode, op.request.quantity, idempotencyKey,
            )
            is PutawayCompleteOp -> repository.completePutaway(
                op.taskId, op.request.locationBarcode, op.request.locationId, idempotencyKey,
            )
            is HandlingUnitCreateOp -> repository.createHandlingUnit(op.request, idempotencyKey)
            is HandlingUnitScanOp -> repository.unpackScan(
                op.unitId, op.request.barcode, op.request.quantity, op.request.clientScanId,
                idempotencyKey,
            )
            is HandlingUnitCloseOp -> repository.closeHandlingUnit(op.unitId, idempotencyKey)
            is PickLineOp -> repository.confirmPickLine(op.lineId, op.request, idempotencyKey)
            is PickHandoffOp -> repository.handOffPickList(
                op.request.lineIds, op.request.clientOpId, idempotencyKey,
            )
            is InventoryTransferOp -> repository.transferInventory(op.request, idempotencyKey)
            is FlagCellOp -> repository.flagCell(
                op.request.locationId, op.request.skuId.orEmpty(), op.request.clientOpId, idempotencyKey,
            )
            is LinkedScanOp -> repository.linkedScan(op.receiptId, op.request, idempotencyKey)
            is BoxBindOp -> repository.bindBox(op.receiptId, op.request, idempotencyKey)
            is BoxAcceptOp -> repository.acceptBox(op.receiptId, op.request, idempotencyKey)
            is BoxCountedOp -> repository.markBoxCounted(op.receiptId, op.request)
            is PalletBindOp -> repository.bindPallet(op.receiptId, op.request)
            is PlaceUnitOp -> repository.placeHandlingUnit(op.huId, op.request, idempotencyKey)
            is PackUnitOp -> repository.packHandlingUnit(op.huId, op.request, idempotencyKey)
            is TakeOutOp -> repository.takeOut(op.huId, op.request, idempotencyKey)
            is InventoryAdjustOp -> repository.adjustInventory(op.request, idempotencyKey)
            is StocktakeScanOp -> repository.stocktakeScan(op.stocktakeId, op.request)
            is StocktakeCloseOp -> repository.stocktakeCloseCell(op.stocktakeId, op.request)
            is HuntCountOp -> repository.huntCount(op.taskId, op.request)
            is FoundHereOp -> repository.foundHere(op.request)
            is SuspectAnswerOp -> repository.answerSuspect(op.suspectId, op.request)
            is ReturnMediaOp -> repository.uploadReturnMedia(op.receiptId, op.paths)
            is ReturnGradeOp -> repository.gradeReturn(op.receiptId, op.request, idempotencyKey)
            is ReturnPutawayOp -> repository.putawayReturn(
                ReturnPutawayRequest(op.code, op.placeCode),
            )
            is ActPhotoOp -> repository.uploadActPhoto(op.requestId, op.path)
            // No kiz repository or no result: keep queued.
            is KizScanOp -> kiz?.scan(op.receiptId, op.request) ?: return SendOutcome.Retry
            // No boxes repository or no result: keep queued.
            is BoxDeltaOp -> boxes?.delta(op.supplyId, op.huId, op.request, idempotencyKey)
                ?: return SendOutcome.Retry
            // An accepted line returns its new id; queue its attached photos against it.
            is UnidentifiedAcceptOp -> {
                val accepted = repository.acceptUnidentified(op.receiptId, op.request, idempotencyKey)
                // Photos are queued only when the accept returned UnidentifiedAccepted, and before
                // this row is classified. Any other result queues nothing and is classified like
                // every other op.
                if (accepted is WmsResult.UnidentifiedAccepted) queueUnidentifiedPhotos(accepted, op)
                // The accept result is returned unchanged, so the outcome depends only on it and
                // not on the photo queuing.
                accepted
            }
            is UnidentifiedPhotoOp -> repository.uploadUnidentifiedPhoto(
                op.unidentifiedId, op.photo.photoId, op.photo.path,
            )
            // Rozysk rounds drain through their own repository — handled separately below.
            is RozyskFoundOp, is RozyskNotHereOp -> return sendRozysk(op)
        }
        // Only arms that produced a WmsResult reach classify. The missing-repository paths and the
        // rozysk ops have already returned.
        return classify(result, op)
    }

    /** After the manual line is accepted, queue its photos against the new line id. */
    private suspend fun queueUnidentifiedPhotos(
        r: WmsResult.UnidentifiedAccepted,
        op: UnidentifiedAcceptOp,
    ) {
        // With no line id returned there is nothing to attach the photos to, so none are queued.
        // The accept itself is still classified as Done.
        val unidentifiedId = r.out.unidentifiedId ?: return
        op.photos.forEach { ref -> outbox.enqueueUnidentifiedPhoto(unidentifiedId, ref) }
    }

    /** Drain a queued rozysk round through [RozyskRepository] → [SendOutcome]. */
    private suspend fun sendRozysk(op: OutboxOp): SendOutcome {
        // A missing repository keeps the row queued with Retry rather than surfacing it, so rozysk
        // rows wait until one is provided.
        val repo = rozysk ?: return SendOutcome.Retry // no repository: keep queued
        // send calls this only for rozysk ops, so the else arm is reached only by some other
        // caller.
        val result = when (op) {
            is RozyskFoundOp -> repo.sendFound(op.lineId, op.request)
            is RozyskNotHereOp -> repo.sendNotHere(op.lineId, op.request)
            else -> return SendOutcome.Attention // not a rozysk op
        }
        return when (result) {
            is RozyskResult.Ok -> SendOutcome.Done
            is RozyskResult.Fail -> when {
                // Session failures are retried even when the failure is not marked retryable.
                result.failure.retryable ||
                    result.failure.kind == RozyskFailure.Kind.Session -> SendOutcome.Retry
                // Non-retryable, non-session failure → surface, never drop.
                else -> SendOutcome.Attention
            }
        }
    }

    /**
     * Only the result types listed in the first arm count as landed. A new accept result that is
     * not added there falls to the final branch and surfaces as Attention.
     */
    private fun classify(result: WmsResult, op: OutboxOp): SendOutcome = when (result) {
        // Landed.
        is WmsResult.WriteOk, is WmsResult.ReceiptScanned,
        is WmsResult.PutawayCompleted,
        is WmsResult.HandlingUnitLoaded, is WmsResult.HandlingUnitScanned,
        is WmsResult.PickConfirmed, is WmsResult.PickHandedOff,
        is WmsResult.CellFlagged,
        is WmsResult.InventoryMoved,
        is WmsResult.LinkedScanDone,
        is WmsResult.BoxBound, is WmsResult.BoxAccepted, is WmsResult.BoxCounted,
        is WmsResult.PalletBound,
        is WmsResult.UnitPlaced, is WmsResult.UnitPacked, is WmsResult.TakeOutDone,
        is WmsResult.AdjustOk, is WmsResult.StocktakeScanned, is WmsResult.StocktakeCellClosed,
        is WmsResult.HuntCounted, is WmsResult.FoundHereDone,
        is WmsResult.SuspectAnswered,
        is WmsResult.ReturnSent,
        is WmsResult.KizScanned,
        is WmsResult.BoxDeltaDone,
        is WmsResult.UnidentifiedAccepted, is WmsResult.UnidentifiedPhotoSent -> SendOutcome.Done

        // Connection trouble or a server error → keep queued.
        is WmsResult.Offline, is WmsResult.ServerError -> SendOutcome.Retry

        is WmsResult.Error -> when {
            // Only a session error keeps the row queued; every other Error surfaces as Attention.
            result.session -> SendOutcome.Retry // session error: keep queued
            else -> SendOutcome.Attention // other rejection → surface, never silently drop
        }

        is WmsResult.Conflict -> conflict(result, op)

        // Any other result is surfaced, never silently dropped.
        else -> SendOutcome.Attention
    }

    /**
     * Resolves a 409. A pending conflict (per [isPendingConflict]) is retried;
     * otherwise the op is Done only when its 409 proves the write already
     * applied ([proves409Apply]), and surfaces as Attention in every other case.
     */
    private fun conflict(result: WmsResult.Conflict, op: OutboxOp): SendOutcome {
        // The pending check runs before proves409Apply, so a pending 409 keeps the row queued even
        // for ops whose 409 is never accepted as proof.
        if (isPendingConflict(context, result.message)) return SendOutcome.Retry // 409 = retry
        if (proves409Apply(op)) return SendOutcome.Done
        return SendOutcome.Attention // fail-CLOSED — surface, never silently drop
    }

    /** Whether a settled 409 on [op] counts as proof that the write already applied. */
    private fun proves409Apply(op: OutboxOp): Boolean {
        // A `set`-mode receipt 409 is not proof of application.
        if (op is ReceiptOp && op.request.mode == "set") return false
        // Inventory move / adjust / stocktake 409s are not proof of application.
        if (op is InventoryTransferOp || op is InventoryAdjustOp ||
            op is StocktakeScanOp || op is StocktakeCloseOp) return false
        // Hunt counts and found-here reports follow the inventory rule above: a 409 is not proof
        // of application.
        if (op is HuntCountOp || op is FoundHereOp) return false
        // A 409 on a KIZ scan is not proof of application either.
        if (op is KizScanOp) return false
        // A 409 on a box delta is likewise not taken as proof.
        if (op is BoxDeltaOp) return false
        // Return, act-photo and unidentified line/photo 409s surface for manual handling.
        if (op is ReturnMediaOp || op is ReturnGradeOp || op is ReturnPutawayOp || op is ActPhotoOp ||
            op is UnidentifiedAcceptOp || op is UnidentifiedPhotoOp) return false
        // Any op type not excluded above treats a settled 409 as already applied and is marked
        // Done. A new op whose 409 does not prove the write must be excluded here, or its row is
        // dropped as Done.
        return true
    }
}
