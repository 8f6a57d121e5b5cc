package store.denco.assembler.feature.picking.place

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceDemandDto
import store.denco.assembler.data.net.dto.ScanDemandDto
import store.denco.assembler.data.net.dto.ScanLookupDto
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.feature.picking.matchesBarcode

/**
 * Сканирование SKU на экране места: учёт штук по строкам места и добор
 * позиций из ЛК, если на экране подходящей строки нет.
 */
class PlacePicker(
    private val state: MutableStateFlow<UiState>,
    private val repository: WmsRepository,
    private val scope: CoroutineScope,
    private val feedback: MutableSharedFlow<ScanOutcome>,
    private val claimStop: (PlaceRow) -> Unit,
    // Предупреждение: заголовок, пояснение и itemId строки (если есть).
    private val warn: (String, String, String?) -> Unit,
    // Отказ: заголовок и под ним одна строка-причина.
    private val refuse: (String, String) -> Unit,
    // Вызывается, когда позиция добрана полностью.
    private val autoTake: (String) -> Unit,
    private val context: Context,
    private val zoneOn: () -> Boolean = { false },
) {
    /** Скан SKU: засчитывает штуку по подходящей строке места, иначе ищет
     * позицию по списку заказов. */
    fun onSkuScan(code: String, manual: Boolean) {
        val now = state.value
        // До загрузки места сканы не принимаются.
        if (!now.loaded) {
            refuse(
                if (now.loading) context.getString(R.string.pick_place_loading_retry)
                else context.getString(R.string.pick_place_not_read_retry),
                context.getString(R.string.pick_place_scan_label_again),
            )
            return
        }
        // Demand rows come before plain rows, so on equal terms the earlier demand row wins the
        // pick.
        val matches = (now.demand + now.plain).filter { it.matchesBarcode(code) }
        // Берём незакрытую и не добранную полностью строку; в приоритете —
        // строка активного короба, иначе первая подходящая.
        val candidates = matches.filter {
            it.demand != null &&
                it.closedQty == null &&
                now.pickedOf(it.itemId) < it.demand.qtyRequired
        }
        // A row in the active box is preferred. Otherwise the first candidate is taken, even if it
        // sits in another box.
        val row =
            candidates.firstOrNull { it.boxId != null && it.boxId == now.activeBoxId }
                ?: candidates.firstOrNull()
        // No countable row. An open demand row that still matches has already reached its
        // quantity, so the scan is reported as a repeat and no lookup starts.
        if (row == null) {
            // Строка с этим кодом есть, но уже добрана — повтор не засчитывается.
            matches
                .firstOrNull { it.demand != null && it.closedQty == null }
                ?.let {
                    warn(
                        context.getString(R.string.pick_place_extra_piece),
                        context.getString(R.string.pick_place_repeat_not_counted),
                        it.itemId,
                    )
                    return
                }
            askListForDemand(code, manual, matches)
            return
        }
        // Штука взята из другого отсканированного короба — запоминаем, откуда;
        // иначе переключаем активный короб на короб строки.
        val priorTaken = now.scannedBoxId
        // When the scanned box differs from the row's box, the piece is attributed to the scanned
        // box, and the active box stays as it is.
        if (priorTaken != null && row.boxId != null && row.boxId != priorTaken) {
            state.value = state.value.copy(takenFrom = state.value.takenFrom + (row.itemId to priorTaken))
        } else if (row.boxId != null && row.boxId != now.activeBoxId) {
            state.value = state.value.copy(activeBoxId = row.boxId)
        }
        pickOne(row, code, manual)
    }

    /** Учёт одной штуки по строке: новый итог ([Outcome]) и штрихкод,
     * которым она подтверждена. Последняя штука — автодобор. */
    fun pickOne(row: PlaceRow, code: String?, manual: Boolean) {
        // Rows without demand are never counted here and give no feedback.
        val demand = row.demand ?: return
        val now = state.value
        val done = now.pickedOf(row.itemId)
        if (done >= demand.qtyRequired) {
            // Лишняя штука в учёт не идёт.
            extraPiece(row.itemId)
            return
        }
        val pickedNow = done + 1
        // A manual entry proves no barcode, so the barcode proven earlier for this item is kept,
        // or null if there is none.
        val barcode = code?.takeIf { !manual } ?: now.proven[row.itemId]
        state.value =
            now.copy(
                outcome = Outcome(
                    context.getString(
                        R.string.pick_place_picked_progress,
                        pickedNow,
                        demand.qtyRequired,
                    ),
                ),
                cursorId = row.itemId,
                proven = now.proven + (row.itemId to barcode.orEmpty()),
                picked = now.picked + (row.itemId to pickedNow),
            )
        // Only the first piece of an item claims the stop.
        if (done == 0) claimStop(row)
        feedback.tryEmit(ScanOutcome.ACCEPTED)
        // done is below qtyRequired here, so autoTake fires exactly once per item, on the last
        // piece.
        if (pickedNow == demand.qtyRequired) autoTake(row.itemId)
    }

    /** Ищет строку из списка с этим штрихкодом; если её нет — запрашивает
     * позицию в ЛК по коду. */
    private fun askListForDemand(
        code: String,
        manual: Boolean,
        here: List<PlaceRow> = emptyList(),
    ) {
        val now = state.value
        // A row added from the list earlier is reused before any network lookup, so the same line
        // is not added twice.
        val mine = now.demand.firstOrNull {
            it.fromList && it.closedQty == null && it.matchesBarcode(code) &&
                now.pickedOf(it.itemId) < (it.demand?.qtyRequired ?: 0)
        }
        if (mine != null) {
            pickOne(mine, code, manual)
            return
        }
        state.value = now.copy(
            outcome = Outcome(context.getString(R.string.pick_place_searching_orders)),
        )
        // The lookup finishes later and then works from the state current at that time. Any result
        // other than a loaded lookup is refused.
        scope.launch {
            when (val r = repository.scanLookup(code)) {
                is WmsResult.ScanLookupLoaded -> takeFromLookup(r.lookup, code, manual, here)
                else -> refuse(
                    context.getString(R.string.pick_place_ask_list_failed),
                    context.getString(R.string.pick_place_repeat_when_online),
                )
            }
        }
    }

    /** Добавляет позицию из ответа ЛК новой строкой места и засчитывает
     * по ней штуку. */
    private fun takeFromLookup(
        lookup: ScanLookupDto,
        code: String,
        manual: Boolean,
        here: List<PlaceRow>,
    ) {
        // Если код уже совпал со строками на экране — берём только позиции
        // тех же владельцев.
        val ownersInHand = here
            .mapNotNull { it.ownerTenantId.takeIf { id -> id.isNotBlank() } }
            .toSet()
        // Blank owner ids are dropped. With no owners in hand, every owner's lines are offered.
        val offered =
            lookup.demand.filter { ownersInHand.isEmpty() || it.ownerTenantId in ownersInHand }
        // freeNeed subtracts what open rows of the same SKU and owner already require. For
        // example, a need of 5 with 3 already shown leaves 2. With 3 need and 4 shown the result
        // is clamped to 0.
        val line = offered.firstOrNull { freeNeed(it, lookup) > 0 }
        val need = line?.let { freeNeed(it, lookup) } ?: 0
        val withDemand = here.firstOrNull { it.demand != null }
        val withoutDemand = here.firstOrNull { it.demand == null }
        // The warning follows the first case that applies: an extra piece on a demand row, then a
        // row with no demand, then lines that exist but are fully covered, then no need at all.
        if (line == null) {
            when {
                withDemand != null -> extraPiece(withDemand.itemId)
                withoutDemand != null ->
                    warn(
                        context.getString(R.string.pcard_err_not_needed),
                        context.getString(R.string.pcard_err_not_needed_hint),
                        withoutDemand.itemId,
                    )
                offered.isNotEmpty() ->
                    warn(
                        context.getString(R.string.pick_place_sku_taken_in_list),
                        context.getString(R.string.pick_place_close_in_list_detail),
                        null,
                    )
                else ->
                    warn(
                        context.getString(R.string.pcard_err_not_needed),
                        context.getString(R.string.pcard_err_not_needed_hint),
                        null,
                    )
            }
            return
        }
        val order = lookup.owners.firstOrNull { it.ownerTenantId == line.ownerTenantId }
        // Falls back to the own-owner label when the line's owner is not in the lookup.
        val organization = order?.ownerName ?: context.getString(R.string.stocktake_own_owner)
        val row =
            PlaceRow(
                "line:${line.lineId}",
                lookup.skuId.orEmpty(),
                lookup.skuCode ?: code,
                lookup.productName.orEmpty(),
                organization,
                line.ownerTenantId,
                code,
                0,
                demand =
                    PlaceDemandDto(
                        lineId = line.lineId,
                        orderId = line.orderId,
                        qtyRequired = need,
                        demandLines = line.demandLines,
                    ),
                baseArticle = lookup.baseArticle,
                variantToken = lookup.variantToken,
                barcodes = lookup.barcodes,
                hasBarcode = lookup.barcodes.isNotEmpty(),
                imageUrl = lookup.imageUrl,
                fromList = true,
            )
        // The scanned box takes precedence over the active box for attribution.
        val box = state.value.scannedBoxId ?: state.value.activeBoxId
        state.value =
            state.value.copy(
                demand = listOf(row) + state.value.demand,
                takenFrom =
                    if (box != null) {
                        state.value.takenFrom + (row.itemId to box)
                    } else {
                        state.value.takenFrom
                    },
            )
        pickOne(row, code, manual)
    }

    private fun extraPiece(itemId: String) =
        warn(
            context.getString(R.string.pick_place_extra_piece),
            context.getString(R.string.pick_place_repeat_not_counted),
            itemId,
        )

    /** Сверяет код со всеми штрихкодами строки. */
    private fun PlaceRow.matchesBarcode(code: String): Boolean =
        (barcodes + listOfNotNull(barcode)).matchesBarcode(code)

    /** Сколько уже требуется по открытым строкам места того же SKU и
     * владельца. */
    private fun alreadyShown(
        item: store.denco.assembler.data.net.dto.ScanDemandDto,
        lookup: ScanLookupDto,
    ): Int =
        state.value.demand
            .filter {
                it.skuId == lookup.skuId &&
                    it.ownerTenantId == item.ownerTenantId &&
                    it.closedQty == null
            }.sumOf { it.demand?.qtyRequired ?: 0 }

    /** Свободная потребность позиции ЛК сверх уже показанного на месте. */
    private fun freeNeed(item: ScanDemandDto, lookup: ScanLookupDto): Int =
        (item.qtyRequired - alreadyShown(item, lookup)).coerceAtLeast(0)

}
