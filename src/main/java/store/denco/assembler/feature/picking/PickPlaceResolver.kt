package store.denco.assembler.feature.picking

import android.content.Context
import androidx.annotation.StringRes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PickPlaceRef
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.feature.picking.place.PlaceRef
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.data.net.dto.PlaceContentsDto
import store.denco.assembler.feature.picking.place.flattenProducts

/**
 * Разбор отсканированного места: по уже разобранным местам, по запомненным отказам или запросом к WMS.
 *
 * @param ui            единый поток состояния экрана сборки.
 * @param repository    источник сведений о местах и их содержимом.
 * @param scope         область, в которой идут запросы к серверу.
 * @param context       для текстов оповещений.
 */
class PickPlaceResolver(
    private val ui: MutableStateFlow<PickingUiState>,
    private val repository: WmsRepository,
    private val scope: CoroutineScope,
    private val context: Context,
) {

    /**
     * Место, разобранное в конкретный источник списания, по отсканированному коду в верхнем регистре.
     */
    private val resolvedPlaces = LinkedHashMap<String, PickPlaceRef>()

    /**
     * Коды, по которым место уже спрашивали и получили отказ, с причиной.
     */
    private val refusedPlaces = LinkedHashMap<String, ScanNotice>()

    /** Место, по которому разбор уже в пути: повторный скан не шлёт второй запрос в сеть. */
    private var resolvingPlace: String? = null

    /** Место, которое уже открывается по скану: повторный скан не шлёт второй запрос в сеть. */
    private var lookingIntoPlace: String? = null

    /**
     * Разобрать скан места, которого нет в лотах строки: сначала по разобранным местам и отказам,
     * иначе показать «спрашиваю» и разобрать место в фоне.
     *
     * @param verdict  неизвестное место, отсканированное для строки.
     * @param accept   принимает место для строки.
     */
    fun resolvePlace(
        verdict: PickOutcome.PlaceUnknown,
        accept: (PickOutcome.PlaceOk) -> ScanNotice?,
    ): ScanNotice? {
        // Cache and guard keys are upper-cased, so "a1" and "A1" share one resolution, refusal and
        // request.
        val key = verdict.scanned.uppercase()

        // Место уже разобрано — решение выводится без похода в сеть.
        resolvedPlaces[key]?.let { resolved -> return offerFor(verdict, resolved, accept) }

        // По этому месту уже получен отказ — показывается та же причина.
        refusedPlaces[key]?.let { fault -> return ui.show(fault) }

        val asking = ui.show(askingPlaceNotice(verdict.scanned))
        // One request per key: a repeat scan of the same place shows "asking" again but launches
        // nothing. Only one key is tracked, so a scan of a different place replaces it.
        if (resolvingPlace == key) return asking
        resolvingPlace = key

        scope.launch {
            val settled = lookUpPlace(verdict, key)
            // Clear the guard only if it still holds this key. A scan of another place in the
            // meantime has taken it over, and clearing it would let that place be asked twice.
            if (resolvingPlace == key) resolvingPlace = null
            // Пока шёл запрос, открыта другая строка — ответ устарел.
            if (ui.value.activeIndex != verdict.rowIndex) return@launch
            // settled is null when the place was stored, so a refusal or failed-ask notice shows
            // only when no resolution is cached for the key.
            if (resolvedPlaces[key]?.let { offerFor(verdict, it, accept) } == null) {
                settled?.let { ui.show(it) }
            }
        }
        return asking
    }

    /**
     * Открыть место по скану, при необходимости спросив сервер, что это за место.
     *
     * @param scanned вход сканера.
     */
    fun lookIntoPlace(scanned: String): ScanNotice? {
        val key = scanned.uppercase()
        val container = looksLikeContainer(scanned)
        refusedPlaces[key]?.let { fault -> return ui.show(fault) }
        resolvedPlaces[key]?.let { place -> return openPlace(place.code, place.locationId, place.handlingUnitId) }

        val asking = ui.show(askingPlaceNotice(scanned))
        if (lookingIntoPlace == key) return asking
        lookingIntoPlace = key
        scope.launch {
            val result = askPlace(scanned, container)
            if (lookingIntoPlace == key) lookingIntoPlace = null
            when {
                result is WmsResult.LocationResolved -> {
                    // The cache keeps the barcode, while the opened place prefers the code; both
                    // fall back to the raw scan.
                    resolvedPlaces[key] = PickPlaceRef(result.location.barcode ?: scanned, result.location.id)
                    openPlace(result.location.code ?: result.location.barcode ?: scanned, result.location.id, null)
                }
                // A handling unit is opened but not stored in resolvedPlaces, so scanning it again
                // asks the server again.
                result is WmsResult.HandlingUnitLoaded ->
                    openPlace(result.unit.code, null, result.unit.id)
                // Only NotFound is remembered as a refusal. Other failures are not stored, so the
                // next scan asks the server again.
                result == WmsResult.NotFound ->
                    ui.show(refuse(key, R.string.pick_place_none, scanned, container))
                else -> ui.show(placeAskFailedNotice(result, context))
            }
        }
        return asking
    }

    /**
     * Открыть место строки: мешок по его id, иначе ячейку по её id. Без того и другого ничего не открывается.
     *
     * @param rowIndex индекс строки.
     */
    fun lookIntoRowPlace(rowIndex: Int) {
        // An index out of range does nothing.
        val row = ui.value.rows.getOrNull(rowIndex) ?: return
        // Blank ids count as absent. A handling unit wins over a cell, and with neither nothing is
        // opened.
        val handlingUnitId = row.handlingUnitId?.takeIf { it.isNotBlank() }
        val locationId = row.locationId?.takeIf { it.isNotBlank() }

        when {
            handlingUnitId != null ->
                openPlace(row.handlingUnitCode ?: row.handlingUnitBarcode ?: row.locationLabel, null, handlingUnitId)
            locationId != null ->
                openPlace(row.locationCode ?: row.locationBarcode ?: row.locationLabel, locationId, null)
        }
    }

    /**
     * Записать открываемое место в состояние.
     *
     * @return текущее оповещение экрана.
     */
    private fun openPlace(code: String?, locationId: String?, handlingUnitId: String?): ScanNotice? {
        ui.update { it.copy(openPlace = PlaceRef(code.orEmpty(), locationId, handlingUnitId)) }
        // The caller gets the notice already on screen, so opening a place does not replace it.
        return ui.value.notice
    }

    /** Сбросить открываемое место в состоянии. */
    fun placeOpened() {
        ui.update { it.copy(openPlace = null) }
    }

    /**
     * Спросить сервер о неизвестном месте и запомнить разобранный источник списания.
     *
     * @param verdict неизвестное место, отсканированное для строки.
     * @return `null`, если место разобрано; иначе причина отказа или оповещение о неудачном запросе.
     */
    private suspend fun lookUpPlace(verdict: PickOutcome.PlaceUnknown, key: String): ScanNotice? {
        val scanned = verdict.scanned
        val container = looksLikeContainer(scanned)
        return when (val answer = askPlace(scanned, container)) {
            is WmsResult.LocationResolved -> {
                resolvedPlaces[key] = PickPlaceRef(answer.location.barcode ?: scanned, answer.location.id)
                null
            }
            is WmsResult.HandlingUnitLoaded -> {
                // Мешок не на полке — источником списания он быть не может.
                val locationId = answer.unit.locationId?.takeIf { it.isNotBlank() }
                    ?: return refuse(key, R.string.pick_place_off_shelf, answer.unit.code)
                // The unit is stored with its shelf location and its own id, so it can act as the
                // source of the write-off.
                resolvedPlaces[key] = PickPlaceRef(answer.unit.barcode, locationId, answer.unit.id)
                null
            }
            WmsResult.NotFound -> refuse(key, R.string.pick_place_none, scanned, container)
            else -> placeAskFailedNotice(answer, context)
        }
    }

    /**
     * Вывести решение по уже разобранному источнику списания.
     *
     * @param place разобранный источник списания.
     */
    private fun offerFor(
        verdict: PickOutcome.PlaceUnknown,
        place: PickPlaceRef,
        accept: (PickOutcome.PlaceOk) -> ScanNotice?,
    ): ScanNotice? {
        val model = ui.value
        val offer = placeOffer(
            model.rows, verdict.rowIndex, verdict.origin, verdict.scanned, place,
            verificationAvailable = model.verificationAvailable,
        )
            // Место не подходит ни одной строке.
            ?: return ui.show(placeRefusal(model.rows, PickOutcome.PlaceWrong(verdict.rowIndex, verdict.scanned)))

        return decideOffer(offer, accept)
    }

    /**
     * Решить по предложению взять из другого места: та же товарная позиция, что у исходной строки, —
     * принять сразу; иначе, если известно место и SKU строки, проверить содержимое места на сервере.
     */
    fun decideOffer(
        verdict: PickOutcome.PlaceOther,
        accept: (PickOutcome.PlaceOk) -> ScanNotice?,
    ): ScanNotice? {
        val rows = ui.value.rows
        val offered = rows.getOrNull(verdict.offer.rowIndex) ?: return null

        // A source row with the same SKU is accepted at once, with no server check.
        verdict.fromIndex?.let { rows.getOrNull(it) }
            ?.takeIf { it.sameSku(offered) }
            ?.let { return accept(verdict.offer) }

        // Без SKU строки проверять содержимое места не по чему.
        val sku = offered.skuId?.takeIf { it.isNotBlank() }
        // With no SKU or no taken place, the offer is shown without checking contents.
        val better = verdict.offer.taken?.takeIf { sku != null }
            ?: return ui.show(takeHereOfferNotice(rows, verdict))

        val asking = ui.show(askingPlaceNotice(verdict.scanned))
        scope.launch {
            // A handling unit id takes precedence over the location id.
            val contents = if (better.handlingUnitId != null)
                repository.placeContents(handlingUnitId = better.handlingUnitId)
            else
                repository.placeContents(locationId = better.locationId)
            // The answer is dropped if another row became active while the request was running.
            if (ui.value.activeIndex != verdict.offer.rowIndex) return@launch
            val place = (contents as? WmsResult.PlaceContentsLoaded)?.place
            // null means the request failed or returned something other than contents. The offer
            // is then shown again, built from the current rows.
            when (place?.let { it.holds(offered) }) {
                true -> accept(verdict.offer)
                false -> ui.show(skuAbsentNotice(offered, context))
                null -> ui.show(takeHereOfferNotice(ui.value.rows, verdict))
            }
        }
        return asking
    }

    /** Спросить сервер о месте: контейнер ищется как мешок, остальное — как ячейка. */
    private suspend fun askPlace(scanned: String, container: Boolean): WmsResult {
        // The container check decides the lookup: a container is looked up as a handling unit,
        // anything else as a cell barcode.
        return if (container) repository.handlingUnitByCode(scanned)
        else repository.resolveLocationByBarcode(scanned)
    }

    /**
     * Запомнить отказ по коду места и вернуть его оповещение.
     */
    private fun refuse(
        key: String,
        @StringRes reason: Int,
        code: String,
        container: Boolean = true,
    ): ScanNotice = placeMissingNotice(reason, code, container).also { refusedPlaces[key] = it }
}

/** Same non-blank SKU and same owner tenant (a missing tenant counts as empty). */
fun MobilePickRowDto.sameSku(other: MobilePickRowDto): Boolean =
    !skuId.isNullOrBlank() && skuId == other.skuId &&
        ownerTenantId.orEmpty() == other.ownerTenantId.orEmpty()

/** Whether the place has stock of the row's SKU, as a direct item or anywhere in its product tree. */
fun PlaceContentsDto.holds(row: MobilePickRowDto): Boolean {
    val sku = row.skuId.orEmpty()
    val tenant = row.ownerTenantId.orEmpty()
    if (items.any { holdsSame(sku, tenant, it.skuId, it.ownerTenantId, it.qtyOnHand) }) return true
    // A null tree gives null, which "== true" turns into false.
    return tree?.flattenProducts()?.any { (_, p) ->
        holdsSame(sku, tenant, p.skuId, p.ownerTenantId, p.qtyOnHand)
    } == true
}

/**
 * Stock of zero or less never counts. An empty tenant on either side matches any tenant, so row
 * tenant "" and item tenant "t1" still hold. This is looser than sameSku, which needs equal
 * tenants.
 */
private fun holdsSame(
    sku: String, tenant: String,
    itemSku: String, itemTenant: String, qty: Int,
): Boolean = qty > 0 && itemSku == sku && (tenant.isEmpty() || itemTenant.isEmpty() || itemTenant == tenant)
