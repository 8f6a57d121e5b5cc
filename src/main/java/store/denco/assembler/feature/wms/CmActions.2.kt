/*
 * CmActions carries out moves of one handling unit between cells and containers for a move screen.
 * Each public suspend method calls WmsRepository, turns the WmsResult into a new Frame and hands
 * it to the caller's emit callback together with a ScanOutcome. where reads a scanned code first
 * as a location, then as a container, then as an item, and either places or packs the unit. unpack
 * packs with no parent, and undo and undoPlaced reverse a single operation by its id. serial
 * applies a stream of scans to the frame's fixed pallet or address, and successful writes are
 * followed by reload or refreshed so the screen shows server state.
 */
package store.denco.assembler.feature.wms

import android.content.Context
import java.util.UUID
import store.denco.assembler.R
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.wms.HuPackRequest
import store.denco.assembler.data.wms.HuPlaceRequest
import store.denco.assembler.data.wms.LocationOut
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.handlingUnitCard
import store.denco.assembler.data.wms.operationId
import store.denco.assembler.data.wms.packHandlingUnit
import store.denco.assembler.data.wms.placeHandlingUnit
import store.denco.assembler.data.wms.refusal
import store.denco.assembler.data.wms.undoReceivingOperation
import store.denco.assembler.feature.wms.ContainerMoveViewModel.Frame
import store.denco.assembler.feature.wms.receive.isPalletHu

/**
 * Действия «Межкладских»:
 *
 *  - **Куда** — код сперва ищется как ячейка ([WmsRepository.resolveLocationByBarcode], затем по коду);
 *    ячейка — единица ставится туда (`placeHandlingUnit`), иначе код ищется как тара и единица
 *    кладётся внутрь (`packHandlingUnit`). Здесь собираем отказы уровня сценария.
 *  - **Распаковать** — тот же `packHandlingUnit` с пустым `parentId`.
 *  - **Отменить** — `undo-receiving` по id операции.
 *  - [serial] + [undoPlaced] — серийный разбор и его отмена.
 */
class CmActions(
    private val repo: WmsRepository,
    private val ctx: Context,
    private val loader: CmLoader,
) {

    /**
     * Each repository write gets a newly generated random UUID string, so a repeated scan sends a
     * different key from the earlier attempt.
     */
    private fun key() = UUID.randomUUID().toString()
    /**
     * Gives the pallet or box word depending on u.isPallet; where uses it in the receiving-zone
     * refusal detail.
     */
    private fun kindWord(u: CmUnit): String =
        ctx.getString(if (u.isPallet) R.string.cm_split_kind_pallet else R.string.cm_split_kind_box)

    /**
     * Barcode lookup is tried first. Any other result, including Offline, falls through to
     * locationByCode, and whatever that second call returns is the result.
     */
    private suspend fun location(code: String): WmsResult =
        repo.resolveLocationByBarcode(code).let { if (it is WmsResult.LocationResolved) it else repo.locationByCode(code) }

    /**
     * Display label preference: the location code, then its barcode, then the raw scanned text.
     */
    private fun label(loc: LocationOut, fallback: String) =
        loc.code ?: loc.barcode ?: fallback

    /**
     * Marks the error as retryable and carries the code to rescan; unpack and serial pass null
     * because they have nothing to retry.
     */
    private fun offline(retry: String?) =
        CmError(ctx.getString(R.string.cm_err_offline_title), hint = null, retryPending = true, retryCode = retry)

    // --- куда --------------------------------------------------------------------------------

    suspend fun where(
        code: String,
        cur: Frame.Where,
        emit: (Frame, ScanOutcome?) -> Unit,
    ) {
        val unit = cur.unit
        when (val r = location(code)) {
            is WmsResult.LocationResolved -> {
                val loc = r.location
                val cell = label(loc, code)
                // Counts as the same place only when the location matches and the unit is not
                // inside a container. A box in a pallet at that cell still gets placed, which
                // moves it out onto the cell. No server call is made here, and the notice is
                // emitted with a null outcome.
                if (loc.id == unit.locationId && unit.parentId == null) {
                    emit(cur.copy(error = null, notice = ctx.getString(R.string.cm_where_same_place, cellText(cell))), null); return
                }
                val res = repo.placeHandlingUnit(unit.id, HuPlaceRequest(locationId = loc.id), key())
                if (res is WmsResult.UnitPlaced) {
                    // The origin prefers the parent container code, so a box that was in a pallet
                    // reports the pallet as where it came from.
                    done(unit, from = unit.parentCode ?: unit.locationCode, to = cell,
                        packed = false, op = res.operationId(), targetLoc = loc.id, emit = emit)
                } else if (res is WmsResult.Offline) {
                    // Offline leaves the Where frame for a Card frame and keeps the scanned code
                    // so the move can be retried.
                    emit(Frame.Card(unit = unit, error = offline(code)), ScanOutcome.ERROR)
                } else {
                    // Отказ из-за зоны приёмки показываем своим текстом, прочие — как пришли.
                    val msg = res.refusal(ctx)
                    // Receiving-zone refusals are detected by a case-insensitive substring match
                    // of a localized word in the server text. For example, a refusal containing
                    // that word produces a title naming the target cell and a detail naming the
                    // capitalised unit kind and its current cell.
                    if (msg.contains(ctx.getString(R.string.cm_zone_receiving_word), ignoreCase = true)) {
                        val title = ctx.getString(R.string.cm_err_rcv_title, cellText(cell))
                        val detail = ctx.getString(
                            R.string.cm_err_rcv_detail,
                            kindWord(unit).replaceFirstChar { it.uppercase() },
                            cellText(unit.locationCode.orEmpty()),
                        )
                        whereFail(emit = emit, cur = cur, message = title, hint = detail)
                    } else {
                        whereFail(emit = emit, cur = cur, message = res.refusal(ctx))
                    }
                }
            }
            is WmsResult.Offline -> emit(Frame.Card(unit = unit, error = offline(code)), ScanOutcome.ERROR)
            else -> {
                // Не ячейка — ищем тару по коду; не нашлась — проверяем, не товар ли это.
                val card = (repo.handlingUnitCard(code) as? WmsResult.CardLoaded)?.card
                // Any non-card result from handlingUnitCard, Offline included, lands here and is
                // treated as not a container.
                if (card == null) {
                    val look = (repo.scanLookup(code) as? WmsResult.ScanLookupLoaded)?.lookup
                    when {
                        // The scan is reported as an item only when the lookup is found and
                        // carries a skuId; everything else is reported as not found.
                        look != null && look.found && look.skuId != null ->
                            whereFail(emit = emit, cur = cur,
                                message = ctx.getString(R.string.cm_err_item_scan))
                        else ->
                            whereFail(emit = emit, cur = cur,
                                message = ctx.getString(R.string.cm_err_not_found, code),
                                hint = ctx.getString(R.string.cm_err_not_found_hint))
                    }
                    return
                }
                val hu = card.unit
                val isPalletHu = isPalletHu(hu.huType, hu.code)
                // The first matching branch wins, so the order sets the message. A pallet scanned
                // onto itself hits the first branch, a pallet into any other container the second,
                // a box into a box the third, and a box into its current pallet the fourth.
                when {
                    hu.id == unit.id ->
                        whereFail(emit = emit, cur = cur,
                            message = if (unit.isPallet) ctx.getString(R.string.cm_split_err_same_pallet)
                                else ctx.getString(R.string.cm_err_same_box))
                    unit.isPallet ->
                        whereFail(emit = emit, cur = cur,
                            message = ctx.getString(R.string.cm_err_pallet_in_pallet))
                    !isPalletHu ->
                        whereFail(emit = emit, cur = cur,
                            message = ctx.getString(R.string.cm_err_box_in_box))
                    hu.id == unit.parentId ->
                        whereFail(emit = emit, cur = cur,
                            message = ctx.getString(R.string.cm_err_same_parent, cmShortText(hu.code)))
                    // The client mismatch check runs only when both owner ids are known; if either
                    // is null, packing proceeds.
                    unit.ownerTenantId != null && hu.ownerTenantId != null
                        && hu.ownerTenantId != unit.ownerTenantId ->
                        whereFail(emit = emit, cur = cur,
                            message = ctx.getString(R.string.cm_split_err_client_pallet),
                            hint = ctx.getString(R.string.cm_err_client_detail,
                                unit.owner.orEmpty(), cmShortText(hu.code),
                                card.ownerNames.firstOrNull() ?: hu.ownerName.orEmpty()))
                    else -> {
                        // Packing sets the scanned container as the unit's new parent.
                        val res = repo.packHandlingUnit(unit.id, HuPackRequest(hu.id), key())
                        if (res is WmsResult.UnitPacked) {
                            // The container's own location is used as the target, so the neighbour
                            // list shown is that of the pallet's cell.
                            done(unit, from = unit.parentCode ?: unit.locationCode, to = hu.code,
                                packed = true, op = res.operationId(), targetLoc = card.locationId, emit = emit)
                        } else if (res is WmsResult.Offline) {
                            emit(Frame.Card(unit = unit, error = offline(code)), ScanOutcome.ERROR)
                        } else {
                            whereFail(emit = emit, cur = cur, message = res.refusal(ctx))
                        }
                    }
                }
            }
        }
    }

    private fun whereFail(
        emit: (Frame, ScanOutcome?) -> Unit,
        cur: Frame.Where,
        message: String,
        hint: String? = null,
    ) {
        // Keeps the Where frame so the user can scan again, sets the error and clears any earlier
        // notice.
        emit(cur.copy(error = CmError(message, hint), notice = null), ScanOutcome.ERROR)
    }

    /** Итог на экран: исход, новый путь и свежая карта цели. */
    private suspend fun done(
        u: CmUnit, from: String?, to: String?, packed: Boolean, op: String?, targetLoc: String?,
        emit: (Frame, ScanOutcome?) -> Unit,
    ) {
        // The unit is reloaded after the write, so Done shows the new parent and location rather
        // than the pre-move data.
        val after = reload(u)
        // With no target location there is no neighbour map, and around stays null.
        val around = targetLoc?.let {
            // The address label falls back from the reloaded location code to the target text,
            // then to an empty string.
            loader.address(it, after.locationCode ?: to ?: "").let { a ->
                // сама единица и её родитель не показываются среди соседей
                val gone = setOf(u.id, after.parentId)
                a.copy(
                    pallets = a.pallets.filterNot { it.id in gone },
                    boxes = a.boxes.filterNot { it.id in gone },
                )
            }
        }
        emit(Frame.Done(after, from, to, packed, op, around), ScanOutcome.APPLIED)
    }

    /** Свежая копия единицы с сервера. Не вышло — показываем последнюю известную. */
    private suspend fun reload(u: CmUnit): CmUnit {
        // Any result other than CardLoaded, or a card the loader cannot map, returns the unit
        // unchanged.
        val card = (repo.handlingUnitCard(u.code) as? WmsResult.CardLoaded)?.card ?: return u
        return loader.unit(card) ?: u
    }

    // --- распаковать -------------------------------------------------------------------------

    /**
     * Вынуть коробку из паллеты. Тот же `packHandlingUnit` с пустым `parentId`.
     */
    suspend fun unpack(u: CmUnit, emit: (Frame, ScanOutcome?) -> Unit) {
        // A null parentId takes the box out of its pallet. Done reports the move from the old
        // parent to the unit's cell and carries no neighbour map.
        when (val r = repo.packHandlingUnit(u.id, HuPackRequest(parentId = null), key())) {
            is WmsResult.UnitPacked -> emit(
                Frame.Done(reload(u), from = u.parentCode, to = u.locationCode,
                    packed = false, operationId = r.operationId()),
                ScanOutcome.APPLIED,
            )
            is WmsResult.Offline -> emit(Frame.Card(unit = u, error = offline(null)), ScanOutcome.ERROR)
            else -> emit(Frame.Card(unit = u, error = CmError(r.refusal(ctx))), ScanOutcome.ERROR)
        }
    }

    // --- отменить ----------------------------------------------------------------------------

    /**
     * undo-receiving по id ровно той операции, что дала этот итог.
     */
    suspend fun undo(d: Frame.Done, emit: (Frame, ScanOutcome?) -> Unit) {
        // Without an operation id, nothing is emitted and the frame stays as it was.
        val op = d.operationId ?: return
        // Any result other than UndoDone, Offline included, is shown as a refusal on the same Done
        // frame.
        when (val r = repo.undoReceivingOperation(op, key())) {
            is WmsResult.UndoDone -> emit(Frame.Undone(reload(d.unit), d.from, d.to), ScanOutcome.APPLIED)
            else -> emit(
                d.copy(error = CmError(r.refusal(ctx))),
                ScanOutcome.ERROR,
            )
        }
    }

    // --- серийный разбор ---------------------------------------------------------------------

    /**
     * Один код за шаг: адрес — ошибка; иначе единица кладётся в паллету серии или на её адрес и
     * добавляется в начало журнала серии.
     */
    suspend fun serial(code: String, cur: Frame.Serial, emit: (Frame, ScanOutcome?) -> Unit) {
        val address = cur.address
        // The text used in error messages comes from the address code, else the pallet code, else
        // an empty string.
        val placedAt = address?.code ?: (cur.pallet?.code ?: "")
        val cell = address?.let { cellText(it.code) } ?: cmShortText(placedAt)

        // Any code that resolves as a location is rejected in serial mode before any unit lookup
        // is made.
        when (location(code)) {
            is WmsResult.LocationResolved ->
                return serialFail(emit = emit, cur = cur,
                    message = ctx.getString(R.string.cm_err_address_in_serial, cell))
            else -> {}
        }
        val cardResult = repo.handlingUnitCard(code)
        if (cardResult is WmsResult.Offline) {
            return emit(cur.copy(error = offline(null)), ScanOutcome.ERROR)
        }
        val card = (cardResult as? WmsResult.CardLoaded)?.card
            ?: return serialFail(emit = emit, cur = cur,
                message = ctx.getString(R.string.cm_err_not_found, code),
                hint = ctx.getString(R.string.cm_err_not_found_hint))
        // A card the loader cannot turn into a CmUnit gets the same not-found message.
        val unit = loader.unit(card)
            ?: return serialFail(emit = emit, cur = cur,
                message = ctx.getString(R.string.cm_err_not_found, code),
                hint = ctx.getString(R.string.cm_err_not_found_hint))

        // When the frame has a pallet, the unit is packed into it after the same-pallet and
        // pallet-in-pallet checks. Only without a pallet is it placed at address?.id, which may be
        // null.
        val res = cur.pallet?.let {
            if (unit.id == it.id) return serialFail(emit = emit, cur = cur,
                message = ctx.getString(R.string.cm_split_err_same_pallet))
            if (unit.isPallet) return serialFail(emit = emit, cur = cur,
                message = ctx.getString(R.string.cm_err_pallet_in_pallet))
            repo.packHandlingUnit(unit.id, HuPackRequest(parentId = it.id), key())
        } ?: repo.placeHandlingUnit(unit.id, HuPlaceRequest(locationId = address?.id), key())

        if (res is WmsResult.UnitPlaced || res is WmsResult.UnitPacked) {
            // unit was loaded before the write, so target records the unit's previous parent or
            // location code.
            val placedRec = CmPlaced(placed = unit, target = unit.parentCode ?: unit.locationCode,
                receiving = unit.receiving, operationId = res.operationId())
            // Newest first: the record is prepended to the journal.
            val next = cur.copy(placed = listOf(placedRec) + cur.placed, error = null)
            emit(refreshed(next), ScanOutcome.APPLIED)
        } else if (res is WmsResult.Offline) {
            emit(cur.copy(error = offline(null)), ScanOutcome.ERROR)
        } else {
            serialFail(emit = emit, cur = cur, message = res.refusal(ctx))
        }
    }

    private fun serialFail(
        emit: (Frame, ScanOutcome?) -> Unit,
        cur: Frame.Serial,
        message: String,
        hint: String? = null,
    ) {
        // Keeps the serial journal intact and only sets the error.
        emit(cur.copy(error = CmError(message, hint)), ScanOutcome.ERROR)
    }

    /** Undo из журнала серии: **по id операции, не «предыдущей».** */
    suspend fun undoPlaced(rec: CmPlaced, cur: Frame.Serial, emit: (Frame, ScanOutcome?) -> Unit) {
        // A journal record without an operation id cannot be undone, and nothing is emitted.
        val op = rec.operationId ?: return
        when (val r = repo.undoReceivingOperation(op, key())) {
            is WmsResult.UndoDone -> {
                // List minus removes the first record equal to rec, leaving the rest of the
                // journal in order.
                val next = cur.copy(placed = cur.placed - rec, error = null)
                emit(refreshed(next), ScanOutcome.APPLIED)
            }
            else -> emit(cur.copy(error = CmError(
                r.refusal(ctx))),
                ScanOutcome.ERROR)
        }
    }

    private suspend fun refreshed(s: Frame.Serial): Frame.Serial {
        // Refetches the address and reloads the pallet after each change, so the frame shows
        // current contents.
        val address = s.address?.let { loader.address(it.id, it.code, it.receiving) }
        val pallet = s.pallet?.let { reload(it) }
        return s.copy(address = address, pallet = pallet)
    }
}
