/*
 * Works out how a picking row's place, a cell or a container, is proven by a scan. placeCode gives
 * the code a row demands, and every other helper treats a row without one as having no place step.
 * matchesPlace compares a scan against that code. placeOffer and takeHereOffer build an offer to
 * close the active row at another row's place, while placeUnknownToList flags a place scan that no
 * row knows. placeProof and placeClosingOps turn a row's place state into the proof and confirm
 * ops sent on closing.
 */
package store.denco.assembler.feature.picking

import android.content.Context
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.data.net.dto.PickPlaceRef
import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.ScanOrigin
import store.denco.assembler.data.scan.classifyScan
import store.denco.assembler.data.scan.normalizeScan
import store.denco.assembler.feature.picking.component.placeLabel

/**
 * Accepted on either the scan or the stored code in matchesPlace.
 */
private const val CELL_PREFIX: String = "DENCO:"

/**
 * Values of placeScanRequired: container rows add the handling unit to a place's identity, and
 * none turns the place step off.
 */
const val PLACE_CONTAINER: String = "container"
const val PLACE_NONE: String = "none"

fun placeOffer(
    rows: List<MobilePickRowDto>,
    activeIndex: Int,
    origin: ScanOrigin,
    scanned: String,
    place: PickPlaceRef,
    fromIndex: Int? = null,
    verificationAvailable: Boolean = true,
): PickOutcome.PlaceOther? {
    val row = rows.getOrNull(activeIndex) ?: return null
    if (!(row.isTodo() && row.placePending(verificationAvailable))) return null

    // For non-container rows the row side is null, so this matches only a place without a handling
    // unit.
    if (place.locationId == row.locationId &&
        place.handlingUnitId == row.handlingUnitId?.takeIf { row.placeIsContainer() && it.isNotBlank() }
    ) return null

    return PickOutcome.PlaceOther(
        offer = PickOutcome.PlaceOk(
            rowIndex = activeIndex,
            ops = row.placeClosingOps(origin, place),
            entry = origin,
            taken = place,
        ),
        scanned = scanned,
        fromIndex = fromIndex,
    )
}

fun takeHereOffer(
    rows: List<MobilePickRowDto>,
    scanned: String,
    activeIndex: Int,
    origin: ScanOrigin,
    verificationAvailable: Boolean,
): PickOutcome.PlaceOther? {
    // The first row whose code matches supplies the place, and its index goes out as fromIndex.
    val src = rows.indices.firstOrNull { rows[it].matchesPlace(scanned) } ?: return null
    val place = rows[src].placeRef() ?: return null
    return placeOffer(rows, activeIndex, origin, scanned, place, src, verificationAvailable)
}

/**
 * True only when the active row awaits a place and the scan matches no row's place code.
 */
fun placeUnknownToList(
    rows: List<MobilePickRowDto>,
    scanned: String,
    activeIndex: Int,
    verificationAvailable: Boolean,
): Boolean {
    val active = rows.getOrNull(activeIndex) ?: return false
    if (!(active.isTodo() && active.placePending(verificationAvailable))) return false

    return rows.none { it.matchesPlace(scanned) }
}

/**
 * Needs a code and a non-blank location; the handling unit is kept only for container rows.
 */
fun MobilePickRowDto.placeRef(): PickPlaceRef? {
    val code = placeCode() ?: return null
    val loc = locationId?.takeIf { it.isNotBlank() } ?: return null
    val hu = handlingUnitId?.takeIf { placeIsContainer() && it.isNotBlank() }
    return PickPlaceRef(code = code, locationId = loc, handlingUnitId = hu)
}

fun ScanOrigin.placeEntryWire(): String = if (this == ScanOrigin.Manual) "manual" else "scan"

/**
 * Cases are checked in order: no code, verification off, carried but unconfirmed, confirmed. A row
 * with none of these gets None.
 */
fun MobilePickRowDto.placeProof(verificationAvailable: Boolean): PlaceProof {
    val code = placeCode() ?: return PlaceProof.None
    if (!verificationAvailable) {
        return PlaceProof(
            code = null,
            unavailable = true,
        )
    }
    val carried = placeCarried
    if (carried && !placeConfirmed) {
        return PlaceProof(
            code = null,
            unavailable = false,
            locationId = locationId?.takeIf { it.isNotBlank() },
            handlingUnitId = handlingUnitId?.takeIf { placeIsContainer() && it.isNotBlank() },
        )
    }
    if (placeConfirmed) {
        // A stored taken place wins over the row's own code. Without placeEntry, the bare code
        // proof below is used.
        val answered = placeEntry?.let { entry ->
            placeTaken?.let { PlaceProof.at(it, entry) } ?: PlaceProof.of(this, code, entry)
        }
        if (answered != null) return answered
        return PlaceProof(
            code = code,
            unavailable = false,
        )
    }
    return PlaceProof.None
}

fun MobilePickRowDto.placeCode(): String? {
    val raw = placeScanCode ?: return null
    // A blank code or mode none yields null.
    if (raw.isBlank() || placeScanRequired.equals(PLACE_NONE, ignoreCase = true)) return null
    return raw
}

fun MobilePickRowDto.placeIsContainer(): Boolean =
    placeScanRequired.equals(PLACE_CONTAINER, ignoreCase = true)

fun MobilePickRowDto.matchesPlace(scanned: String): Boolean {
    val code = placeCode() ?: return false
    // Both sides are uppercased after normalizeScan. Example: stored A-01 and scan denco:a-01 give
    // DENCO:A-01, which equals the prefix plus the expected code.
    val expected = code.uppercase()
    val got = scanned.normalizeScan().uppercase()
    // The cell prefix may be present on either the scan or the stored code.
    return got == expected || got == CELL_PREFIX + expected || CELL_PREFIX + got == expected
}

fun MobilePickRowDto.placePending(verificationAvailable: Boolean): Boolean =
    verificationAvailable && !placeProven && placeCode() != null

/**
 * True when units are picked and nothing is left for the stop, but the place is still unproven.
 */
fun MobilePickRowDto.awaitingPlace(): Boolean =
    !isClosed() && !placeProven && placeCode() != null && pickedUnits() > 0 && stopRemaining() == 0

val MobilePickRowDto.placeProven: Boolean get() = placeConfirmed || placeCarried

/**
 * Example: L1| for a cell row, or L1|HU7 for a container row.
 */
fun MobilePickRowDto.placeKey(): String? {
    val loc = locationId?.takeIf { it.isNotBlank() } ?: return null
    val hu = handlingUnitId?.takeIf { placeIsContainer() && it.isNotBlank() }
    return loc + "|" + (hu ?: "")
}

/**
 * Maps each SKU to its proven place. When two rows share a SKU, toMap keeps the later row.
 */
fun List<MobilePickRowDto>.placesTaken(): Map<String, String> = mapNotNull { row ->
    if (!row.placeProven || row.pickedUnits() <= 0) return@mapNotNull null
    val sku = row.skuId?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
    val where = row.placeTaken?.code ?: row.placeCode()
    where?.takeIf { it.isNotBlank() }?.let { sku to it }
}.toMap()

fun MobilePickRowDto.isTodo(): Boolean = isOpen() || awaitingPlace()

fun MobilePickRowDto.awaitingPlaceMessage(context: Context): String = if (placeIsContainer()) {
    context.getString(R.string.pick_flow_awaiting_container, placeLabel())
} else {
    context.getString(R.string.pick_flow_awaiting_cell, placeLabel())
}

fun looksLikeContainer(scanned: String): Boolean =
    classifyScan(scanned) == ScanClass.HANDLING_UNIT

fun looksLikePlace(scanned: String): Boolean {
    val kind = classifyScan(scanned)
    return kind == ScanClass.HANDLING_UNIT || kind == ScanClass.LOCATION
}

fun MobilePickRowDto.placeOk(index: Int, entry: ScanOrigin): PickOutcome.PlaceOk =
    PickOutcome.PlaceOk(index, placeClosingOps(entry), placeConfirmed, entry)

fun MobilePickRowDto.placeClosingOps(entry: ScanOrigin, taken: PickPlaceRef? = null): List<PickConfirmOp> {
    // No ops while the row is closed, has units left for the stop, or has nothing picked.
    if (isClosed() || stopRemaining() > 0 || pickedUnits() <= 0) return emptyList()
    // The scan proof falls back to Manual origin. The place proof uses the taken place when given,
    // else the row's own code.
    return this.confirmOps(scannedProof?.origin ?: ScanOrigin.Manual, scannedProof?.code, taken?.let { PlaceProof.at(it, entry) } ?: PlaceProof.of(this, placeCode(), entry))
}
