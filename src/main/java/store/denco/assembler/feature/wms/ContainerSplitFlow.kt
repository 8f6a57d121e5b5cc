/*
 * Splits a source handling unit, either a box or a pallet, by moving its goods or whole boxes to a
 * target: an address, a box or a pallet. ContainerSplitFlow holds no screen state of its own. Each
 * call takes an immutable SplitState and returns a new copy, so the caller must keep the latest
 * one and pass it back. open builds the state from a unit card. onScan either picks the target,
 * moves one piece or reports an error. move, moveBox and moveAll call the repository, add a
 * SplitRecord at the front of the list and then re-read the source through reload, which calls
 * open again and carries over the target, the records and the consumed flag.
 */
package store.denco.assembler.feature.wms

import store.denco.assembler.data.scan.huNumber
import android.content.Context
import java.util.UUID
import store.denco.assembler.R
import store.denco.assembler.data.wms.HandlingUnitCardOut
import store.denco.assembler.data.wms.HuPackRequest
import store.denco.assembler.data.wms.HuPlaceRequest
import store.denco.assembler.data.wms.InventoryTransferRequest
import store.denco.assembler.data.wms.MoveAllRequest
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.consumeHandlingUnit
import store.denco.assembler.data.wms.handlingUnitCard
import store.denco.assembler.data.wms.moveAllOfHandlingUnit
import store.denco.assembler.data.wms.packHandlingUnit
import store.denco.assembler.data.wms.placeHandlingUnit
import store.denco.assembler.data.wms.refusal
import store.denco.assembler.data.wms.transferLogged
import store.denco.assembler.data.wms.undoReceivingOperation
import store.denco.assembler.feature.wms.receive.isPalletHu

/**
 * Shortens a unit code for the user-facing messages by delegating to huNumber.
 */
internal fun huShort(code: String): String = huNumber(code)

/**
 * Разделение тары: перенос товара и коробок из исходной тары (коробки или
 * паллеты) в цель — адрес, коробку или паллету.
 */
class ContainerSplitFlow(
    private val repo: WmsRepository,
    private val ctx: Context,
) {
    /**
     * Собрать состояние по карточке исходной тары. Цель, записи и признак
     * списания переносятся из [prev].
     */
    suspend fun open(card: HandlingUnitCardOut, prev: SplitState? = null): SplitState {
        // Pallet detection uses both huType and code, and the result decides whether boxes are
        // listed and which target scans are accepted.
        val u = card.unit
        val pallet = isPalletHu(u.huType, u.code)
        // Reads the contents of the source unit itself.
        val contents = repo.placeContents(handlingUnitId = u.id)
        // A failed read gives an empty item list rather than an error, and rows with zero or
        // negative stock are dropped.
        val items = (contents as? WmsResult.PlaceContentsLoaded)?.place?.items.orEmpty()
            .filter { it.qtyOnHand > 0 }
        // У паллеты строками считается только товар, лежащий прямо на ней.
        val own = if (pallet) items.filter { it.handlingUnitId == u.id } else items
        // Merges rows of the same SKU into one line that sums their stock. For example, rows with
        // qty 2 and 3 become one line with qty 5. Name, code and image come from the first row,
        // and the barcodes are the union of every row's list plus its single barcode,
        // deduplicated.
        val lines = own.groupBy { it.skuId }.map { (skuId, rows) ->
            val first = rows.first()
            SplitLine(
                skuId,
                first.productName,
                first.skuCode,
                rows.flatMap { it.barcodes + listOfNotNull(it.barcode) }.distinct(),
                rows.sumOf { it.qtyOnHand },
                first.imageUrl,
            )
        }
        // Only pallets get boxes, built from the card's children. A box's name is the first item
        // found inside that child in the unfiltered contents, or null if none is found.
        val boxes = if (pallet) card.children.map { child ->
            SplitBox(
                child.id,
                child.code,
                items.firstOrNull { it.handlingUnitId == child.id }?.productName,
                child.qty,
            )
        } else emptyList()
        // On a first open prev is null, so the state starts with no target, no records and
        // consumed false.
        return SplitState(
            u.id,
            u.code,
            pallet,
            card.locationId,
            u.ownerTenantId,
            card.ownerNames.firstOrNull(),
            lines,
            boxes,
            prev?.target,
            prev?.records.orEmpty(),
            consumed = prev?.consumed ?: false,
        )
    }

    /** Обработка скана на экране разделения. */
    suspend fun onScan(code: String, s: SplitState): SplitState {
        // 1) ШК строки содержимого — перенести 1 шт.
        val line = s.lines.firstOrNull { code in it.barcodes }
        // Item barcodes are checked first, so a code that matches a source line never reaches the
        // unit, address or product lookups below.
        if (line != null) {
            // Nothing moves until a target is set, and the error leaves the rest of the state as
            // it is.
            if (s.target == null) return s.copy(error = SplitError(
                ctx.getString(R.string.cm_split_err_no_target)))
            // Each item scan moves exactly one piece.
            return move(s, line, qty = 1)
        }
        // 2) Ёмкость — цель или коробка с паллеты.
        (repo.handlingUnitCard(code) as? WmsResult.CardLoaded)?.card?.let { return scanUnit(s, it, code) }
        // 3) Адрес.
        (repo.resolveLocationByBarcode(code) as? WmsResult.LocationResolved)?.location?.let { loc ->
            return s.copy(
                target = SplitTarget(
                    SplitTargetKind.Address,
                    loc.id, loc.code ?: code,
                    loc.id, loc.code,
                    code,
                ),
                error = null,
            )
        }
        // 4) Известный товар, которого нет среди строк этой тары.
        (repo.scanLookup(code) as? WmsResult.ScanLookupLoaded)?.lookup
            ?.takeIf { it.found && it.skuId != null }
            ?.let {
                // The message names the source by its short code, worded for a pallet or a box.
                val where = ctx.getString(
                    if (s.isPallet) R.string.cm_on_pallet else R.string.cm_split_in_box,
                    huShort(s.srcCode),
                )
                // Falls back to the scanned code when the lookup has no SKU code.
                return s.copy(error = SplitError(
                    ctx.getString(R.string.cm_split_err_noitem, where),
                    ctx.getString(R.string.cm_split_err_noitem_body, it.skuCode ?: code),
                ))
            }
        // Reached only when every lookup above failed to match the code.
        return s.copy(error = SplitError(ctx.getString(R.string.cm_err_not_found, code)))
    }

    /** Отсканирована ёмкость: цель / коробка с паллеты / отказ по владельцу. */
    private suspend fun scanUnit(s: SplitState, card: HandlingUnitCardOut, scanned: String): SplitState {
        val u = card.unit
        val pallet = isPalletHu(u.huType, u.code)
        // Scanning the source itself is refused, and the wording follows the scanned unit's type.
        if (u.id == s.srcId) {
            return s.copy(error = SplitError(ctx.getString(
                if (pallet) R.string.cm_split_err_same_pallet else R.string.cm_split_err_same_box)))
        }
        // Коробка с исходной паллеты — переносим её целиком.
        if (s.isPallet && !pallet) {
            // With a pallet source, any non-pallet scan is treated as a box to move, so a box can
            // never become the target of a pallet split.
            val box = s.boxes.firstOrNull { it.id == u.id }
            // A target is required before a box can be moved off the pallet.
            if (s.target == null) return s.copy(error = SplitError(
                ctx.getString(R.string.cm_split_err_no_target_pallet)))
            // The box must be one of the pallet's children as of the last open or reload.
            if (box == null) return s.copy(error = SplitError(ctx.getString(
                R.string.cm_split_err_not_on_pallet, huShort(u.code), huShort(s.srcCode))))
            return moveBox(s, box)
        }
        // Цель другого владельца — отказ.
        if (s.srcOwner != null && u.ownerTenantId != null &&
            u.ownerTenantId != s.srcOwner) {
            // The owner check runs only when both owners are known, so a null owner on either side
            // lets the target through.
            val what = ctx.getString(
                if (s.isPallet) R.string.rcvb_own_pallet_word else R.string.rcvb_own_box_word)
            val unitText = ctx.getString(
                if (pallet) R.string.cm_split_pallet else R.string.cm_split_box,
                huShort(u.code))
            // Missing owner names are shown as empty strings in the message body.
            return s.copy(error = SplitError(
                ctx.getString(
                    if (pallet) R.string.cm_split_err_client_pallet
                    else R.string.cm_split_err_client_box),
                ctx.getString(R.string.cm_split_err_client_body, what,
                    s.srcOwnerName ?: "",
                    unitText,
                    card.ownerNames.firstOrNull() ?: ""),
            ))
        }
        // Replaces any earlier target. For a unit target, the location comes from the scanned
        // unit's card.
        return s.copy(
            target = SplitTarget(
                if (pallet) SplitTargetKind.Pallet else SplitTargetKind.Box,
                u.id, u.code,
                card.locationId, card.locationCode,
                scanned,
            ),
            error = null,
        )
    }

    /**
     * Перенести [qty] шт строки в цель (не больше остатка строки), затем
     * перечитать исходную тару.
     */
    suspend fun move(s: SplitState, line: SplitLine, qty: Int): SplitState {
        // move can be called directly, so it repeats the target check.
        val t = s.target ?: return s.copy(error = SplitError(
            ctx.getString(R.string.cm_split_err_no_target)))
        val toUnit = t.kind != SplitTargetKind.Address
        // For a unit target, the destination location is the unit's own location, falling back to
        // the source's location. For an address, it is the address id. The quantity is capped at
        // the line's stock, so asking for 5 from a line of 3 sends 3.
        val req = InventoryTransferRequest(
            skuId = line.skuId,
            fromLocationId = s.srcLocationId ?: "",
            toLocationId = (if (toUnit) t.locationId else t.id) ?: s.srcLocationId ?: "",
            quantity = qty.coerceAtMost(line.qty),
            handlingUnitId = s.srcId,
            toHandlingUnitId = if (toUnit) t.id else null,
            reason = "Разделение тары",
        )
        // Each call passes a newly generated UUID string, so no two attempts share one.
        val res = repo.transferLogged(req, UUID.randomUUID().toString())
        // Any result other than OperationDone becomes an error through refusal, and no record is
        // added.
        val out = res as? WmsResult.OperationDone
            ?: return s.copy(error = SplitError(res.refusal(ctx)))
        // The record counts the capped quantity, not the quantity that was asked for.
        val rec = SplitRecord(
            title = ctx.getString(R.string.pick_racks_meta, line.name, req.quantity),
            detail = line.article + " → " + targetText(t),
            operationId = out.operationId,
            count = req.quantity,
        )
        // Records are kept newest first.
        val ns = s.copy(records = listOf(rec) + s.records, error = null)
        // Re-reads the source so lines and boxes show what is left. If the card can't be read, the
        // state keeps its old lines.
        return reload(ns)
    }

    /**
     * Перенести коробку с паллеты целиком: в коробку или паллету — упаковкой,
     * на адрес — размещением.
     */
    private suspend fun moveBox(s: SplitState, box: SplitBox): SplitState {
        // If there is no target, the state comes back unchanged with no error. The only caller,
        // scanUnit, checks for a target first.
        val t = s.target ?: return s
        // A box or pallet target packs the box into that unit, and an address target places the
        // box there.
        val res = if (t.kind != SplitTargetKind.Address)
            repo.packHandlingUnit(box.id, HuPackRequest(t.id), UUID.randomUUID().toString())
        else repo.placeHandlingUnit(box.id, HuPlaceRequest(locationId = t.id),
            UUID.randomUUID().toString())
        // Both success shapes carry an operationId. Any other result is turned into an error.
        val operationId = when (res) {
            is WmsResult.UnitPlaced -> res.unit.operationId
            is WmsResult.UnitPacked -> res.unit.operationId
            else -> return s.copy(error = SplitError(res.refusal(ctx)))
        }
        // When the box's item name is unknown, the title shows only the quantity. The record
        // counts one box.
        val rec = SplitRecord(
            title = box.name?.let { ctx.getString(R.string.pick_racks_meta, it, box.qty) }
                ?: ctx.getString(R.string.remove_skip_qty, box.qty),
            detail = ctx.getString(R.string.cm_split_box_to, huShort(box.code), targetText(t)),
            operationId = operationId,
            count = 1,
        )
        val ns = s.copy(records = listOf(rec) + s.records, error = null)
        return reload(ns)
    }

    /** Перенести всё содержимое исходной тары в цель одной операцией. */
    suspend fun moveAll(s: SplitState): SplitState {
        // Nothing is moved without a target, and an error is set instead.
        val t = s.target ?: return s.copy(error = SplitError(
            ctx.getString(R.string.cm_split_err_no_target)))
        // The request sets only one of the two destinations, chosen by the target kind.
        val req = if (t.kind == SplitTargetKind.Address)
            MoveAllRequest(toLocationId = t.id) else MoveAllRequest(toHandlingUnitId = t.id)
        val res = repo.moveAllOfHandlingUnit(s.srcId, req, UUID.randomUUID().toString())
        val out = res as? WmsResult.OperationDone
            ?: return s.copy(error = SplitError(res.refusal(ctx)))
        // For a pallet the title counts the boxes moved. For a box it lists the line names with
        // the total quantity; for example, lines "A" and "B" with qty 7 give "A, B" and 7. The
        // lines used are the ones from before the reload.
        val title = if (s.isPallet) ctx.resources.getQuantityString(
            R.plurals.cm_boxes, out.boxes, out.boxes)
        else ctx.getString(R.string.pick_racks_meta,
            s.lines.joinToString(", ") { it.name }, out.qty)
        val meta = if (s.isPallet) "→ " + targetText(t)
            else s.lines.joinToString(", ") { it.article } + " → " + targetText(t)
        // The record's count is in boxes for a pallet and in pieces for a box.
        val rec = SplitRecord(
            title = ctx.getString(R.string.cm_split_all_title, title),
            detail = meta,
            operationId = out.operationId,
            count = if (s.isPallet) out.boxes else out.qty,
        )
        val ns = s.copy(records = listOf(rec) + s.records, error = null)
        return reload(ns)
    }

    /** Списать опустевшую исходную тару. */
    suspend fun consume(s: SplitState): SplitState {
        // Writes off the source unit as one operation with its own random UUID.
        val res = repo.consumeHandlingUnit(s.srcId, UUID.randomUUID().toString())
        val out = res as? WmsResult.OperationDone
            ?: return s.copy(error = SplitError(res.refusal(ctx)))
        val rec = SplitRecord(
            title = ctx.getString(R.string.cm_split_consumed, huShort(s.srcCode)),
            detail = ctx.getString(R.string.cm_split_consume_hint),
            operationId = out.operationId,
            count = 0,
            consume = true,
        )
        // Sets consumed and returns without re-reading the source.
        val ns = s.copy(records = listOf(rec) + s.records, error = null, consumed = true)
        return ns
    }

    /**
     * Отменить операцию записи [rec] и убрать запись из списка. Отмена
     * списания снимает признак списания.
     */
    suspend fun undo(s: SplitState, rec: SplitRecord): SplitState {
        // A record with no operationId can't be undone, and the state comes back unchanged,
        // including any error it already had.
        val id = rec.operationId ?: return s
        // The same undo call serves every record kind: single-piece moves, box moves, move-all and
        // write-off.
        val out = repo.undoReceivingOperation(id, UUID.randomUUID().toString())
        if (out !is WmsResult.UndoDone) {
            return s.copy(error = SplitError(out.refusal(ctx)))
        }
        // Removes the first record equal to rec. Undoing a write-off clears consumed, and other
        // records leave it as it is.
        val ns = s.copy(
            records = s.records - rec,
            error = null,
            consumed = if (rec.consume) false else s.consumed,
        )
        // После отмены списания тара не перечитывается.
        return if (rec.consume) ns else reload(ns)
    }

    /**
     * Перечитать исходную тару после операции; цель и записи сохраняются.
     */
    private suspend fun reload(s: SplitState): SplitState =
        (repo.handlingUnitCard(s.srcCode) as? WmsResult.CardLoaded)?.card?.let { open(it, s) } ?: s

    // Builds a readable label for the target: a cell for an address, and a short-coded box or
    // pallet otherwise.
    private fun targetText(t: SplitTarget): String = when (t.kind) {
        SplitTargetKind.Address -> cellText(t.code)
        SplitTargetKind.Box -> ctx.getString(R.string.cm_split_box, huShort(t.code))
        SplitTargetKind.Pallet -> ctx.getString(R.string.cm_split_pallet, huShort(t.code))
    }

    // Holds the same reason text that move sends with its transfer request.
    companion object {
        /** Причина перемещения для операций разделения тары. */
        const val SPLIT_REASON = "Разделение тары"
    }
}
