/*
 * Drives the find step of a rozysk search through extensions on RozyskViewModel. startFind builds
 * an RzFindState from the selected position and opens the Find screen. onScan routes each scan by
 * the current screen, and on Find a scan becomes either the shelf or the product barcode. record
 * posts the found request, switches to the result screen, and then fetches who recorded it. Every
 * edit reads ui.value.find and writes a copy back into _ui, and changing shelf, barcode or qty
 * clears opId.
 */
package store.denco.assembler.feature.rozysk

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.classifyScan
import store.denco.assembler.data.scan.normalizeScan

private const val ZONE_RECEIVING = "RECEIVING"
private const val ZONE_RETURNS = "RETURNS"

/**
 * The route set holds the unit keys of each place's location code, location barcode and unit scan
 * codes, so withShelf can flag shelves outside it. qtyNeeded falls back to the line's qtyLeft and
 * is raised to at least 1, so the clamp in changeQty always has a valid range.
 */
fun RozyskViewModel.startFind() {
    val position = ui.value.position ?: return
    flushPending()
    val places = position.places
    val route = (places?.places ?: emptyList())
        .flatMap { place -> listOfNotNull(place.locationCode, place.locationBarcode) + place.units.scanCodes() }
        .map { it.unitKey() }.toSet()
    val state = RzFindState(
        orderId = position.orderId,
        line = position.line,
        qtyNeeded = (places?.qtyNeeded ?: position.line.qtyLeft).coerceAtLeast(1),
        receivingCode = places?.places?.firstOrNull { it.zoneType == ZONE_RECEIVING }?.foundCode,
        returnsCode = places?.places?.firstOrNull { it.zoneType == ZONE_RETURNS }?.foundCode,
        routeCodes = route,
    )
    _ui.update { it.copy(screen = RzScreen.Find(position.orderId, position.line.lineId), find = state) }
}

fun RozyskViewModel.onScan(raw: String) {
    when (ui.value.screen) {
        is RzScreen.Find -> findScan(raw)
        is RzScreen.Places -> spotsListScan(raw)
        is RzScreen.Place -> spotScan(raw)
        is RzScreen.NoPlace -> orphanScan(raw)
        else -> Unit
    }
}

fun RozyskViewModel.findScan(raw: String) {
    val find = ui.value.find ?: return
    // Scans are ignored while a request is in flight or while the manual shelf sheet is open.
    if (find.submitting || find.shelfSheet) return
    val code = raw.normalizeScan()
    val next = when (classifyScan(code)) {
        ScanClass.EMPTY -> return
        // Locations and handling units set the shelf; every other non-empty class is tried as a
        // product barcode.
        ScanClass.LOCATION, ScanClass.HANDLING_UNIT -> withShelf(find, code)
        else -> withProduct(find, code)
    }
    _ui.update { it.copy(find = next) }
}

fun RozyskViewModel.skipProductScan() {
    val find = ui.value.find ?: return
    _ui.update { it.copy(find = find.copy(noBarcode = true, barcode = null, error = null, opId = null)) }
}

fun RozyskViewModel.rescan() {
    val find = ui.value.find ?: return
    _ui.update {
        it.copy(find = find.copy(
            noBarcode = false, barcode = null, shelf = null, shelfOutsideRoute = false,
            error = null, failure = null, opId = null,
        ))
    }
}

fun RozyskViewModel.openShelfSheet() = editFind { it.copy(shelfSheet = true, error = null) }
fun RozyskViewModel.closeShelfSheet() = editFind { it.copy(shelfSheet = false) }

fun RozyskViewModel.pickShelfManually(code: String) {
    val find = ui.value.find ?: return
    // Blank input leaves the state untouched, because ifEmpty returns from the whole function.
    val trimmed = code.trim().ifEmpty { return }
    _ui.update { it.copy(find = withShelf(find, trimmed).copy(shelfSheet = false)) }
}

fun RozyskViewModel.changeQty(delta: Int) {
    val find = ui.value.find ?: return
    _ui.update {
        it.copy(find = find.copy(
            qty = (find.qty + delta).coerceIn(1, find.qtyNeeded), failure = null, opId = null,
        ))
    }
}

fun RozyskViewModel.record() {
    val find = ui.value.find ?: return
    val shelf = find.shelf ?: return
    if (!find.productDone || find.submitting) return
    // A Fail result does not clear opId, so retrying with unchanged inputs sends the same id
    // again.
    val insertion = find.opId ?: newOpId()
    _ui.update { it.copy(find = find.copy(submitting = true, failure = null, opId = insertion)) }
    viewModelScope.launch {
        val request = RozyskFoundRequest(insertion, shelf, find.barcode, find.qty)
        when (val r = repo.found(find.line.lineId, request)) {
            is RozyskResult.Ok -> {
                // On success the find state is dropped, and the result is shown before the actor's
                // name is known.
                markDirty()
                val result = RzResultState(find.orderId, find.line, r.value, nowMs())
                _ui.update { it.copy(screen = RzScreen.Result, find = null, result = result) }
                loadWho(find.orderId)
            }
            is RozyskResult.Fail ->
                _ui.update { it.copy(find = it.find?.copy(submitting = false, failure = r.failure)) }
        }
    }
}

/** Кто записал находку — добираем из журнала заказа. */
private fun RozyskViewModel.loadWho(orderId: String) {
    viewModelScope.launch {
        // If the journal call fails, result.who stays unset; otherwise the actorName of the first
        // "found" item is used.
        val journal = (repo.journal(orderId) as? RozyskResult.Ok)?.value ?: return@launch
        val who = journal.items?.firstOrNull { it.kind == "found" }?.actorName
        if (!who.isNullOrBlank()) {
            _ui.update { it.copy(result = it.result?.copy(who = who)) }
        }
    }
}

private fun RozyskViewModel.editFind(edit: (RzFindState) -> RzFindState) {
    val find = ui.value.find ?: return
    _ui.update { it.copy(find = edit(find)) }
}

private fun withProduct(find: RzFindState, code: String): RzFindState {
    // Once a barcode is accepted, rescanning a matching one changes nothing, while any other
    // non-shelf code is reported as NotShelf instead of WrongItem.
    if (find.productDone) {
        if (find.line.barcodes.any { sameBarcode(it, code) }) return find
        return find.copy(error = RzScanError.NotShelf(code))
    }
    return if (find.line.barcodes.any { sameBarcode(it, code) }) {
        find.copy(barcode = code, error = null, failure = null, opId = null)
    } else {
        find.copy(error = RzScanError.WrongItem(code))
    }
}

private fun withShelf(find: RzFindState, code: String): RzFindState = find.copy(
    shelf = code,
    shelfOutsideRoute = code.unitKey() !in find.routeCodes,
    error = null,
    failure = null,
    opId = null,
)

fun String.plainCode(): String =
    removePrefix("DENCO:").removePrefix("DENCO:".lowercase()).trim().lowercase()

fun String.unitKey(): String = plainCode().removePrefix("HU:".lowercase())

fun sameBarcode(a: String, b: String): Boolean {
    val da = a.filter { it.isDigit() }
    val db = b.filter { it.isDigit() }
    // Codes that both contain digits compare by digits alone, ignoring leading zeros, so "0012345"
    // equals "12345"; otherwise the strings are compared ignoring case.
    if (da.isNotEmpty() && db.isNotEmpty()) return da.trimStart('0') == db.trimStart('0')
    return a.equals(b, ignoreCase = true)
}
