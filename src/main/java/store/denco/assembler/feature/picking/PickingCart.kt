package store.denco.assembler.feature.picking

import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.data.scan.ScanEvent
import store.denco.assembler.data.scan.ScanOrigin
import store.denco.assembler.feature.picking.component.unplacedShortLabel

/**
 * Carried-cart merge logic (cart ↔ server rows ↔ saved local scans).
 */

/**
 * Snapshot the locally-noted line qty per open row, with the row's scan and place info.
 * Closed rows drop out, and so do open rows whose lines were all left at zero without
 * any scan or place confirmation.
 */
internal fun List<MobilePickRowDto>.localScans(): List<PickLocalScan> = mapNotNull { r ->
    if (r.isClosed()) null
    else {
        // Duplicate lineIds keep the last qty, and a row with no open lines is dropped.
        val picked = r.openLines().associate { it.lineId to it.qtyPicked }
        // A row counts when a line was read (`qtyPicked > 0`) or the row carries scan info.
        if (picked.isEmpty() ||
            (picked.values.all { it == 0 } && r.scannedUnits <= 0 && !r.placeConfirmed)
        ) {
            null
        } else {
            PickLocalScan(
                picked = picked,
                scannedUnits = r.scannedUnits,
                code = r.scannedProof?.code,
                origin = r.scannedProof?.origin ?: ScanOrigin.Scan,
                placeConfirmed = r.placeConfirmed,
                placeEntry = r.placeEntry,
                placeTaken = r.placeTaken,
            )
        }
    }
}

/**
 * Re-apply saved local scans onto the loaded server rows — qty, the scan proof, place-confirm
 * and place taken. Only open rows with no scanned units and no place confirmation take them,
 * and a line only takes its saved qty (capped at its quantity) when it has no outcome yet.
 */
internal fun List<MobilePickRowDto>.withSavedScans(
    saved: List<PickLocalScan>,
): List<MobilePickRowDto> {
    if (saved.isEmpty()) return this
    val savedByLocation = HashMap<String, PickLocalScan>()
    // A lineId found in several saved groups maps to the last one.
    for (sv in saved) {
        // Key by every line the saved group knew about.
        for (lineId in sv.picked.keys) savedByLocation[lineId] = sv
    }
    return map { r ->
        if (r.isClosed() || (r.scannedUnits > 0 || r.placeConfirmed)) {
            r
        } else {
            // The first line with a saved entry picks the group for the whole row, including its
            // scan and place fields.
            val sv = r.lines.firstNotNullOfOrNull { l -> savedByLocation[l.lineId] }
            if (sv == null) {
                r
            } else r.copy(
                lines = r.lines.map { l ->
                    val noted = sv.picked[l.lineId] ?: 0
                    // Example: noted 7 on a quantity of 5 gives 5. A line with an outcome, or
                    // noted 0, keeps the server qty.
                    if (l.pickOutcome == null && noted > 0) l.copy(qtyPicked = minOf(noted, l.quantity)) else l
                },
                scannedUnits = sv.scannedUnits,
                scannedProof = sv.code?.let { ScanEvent(it, sv.origin) },
                placeConfirmed = sv.placeConfirmed,
                placeEntry = sv.placeEntry,
                placeTaken = sv.placeTaken,
            )
        }
    }
}

/** Refresh an existing cart projection (preserving its order) from the loaded rows.
 *  Lines missing from [rows] keep their last-known values; new lines are appended. */
internal fun List<PickCartLine>.foldedFrom(
    rows: List<MobilePickRowDto>,
): List<PickCartLine> {
    val byLine = LinkedHashMap<String, PickCartLine>()
    for (row in rows) for (l in row.lines) {
        // Lines with a blank id never enter the projection.
        if (l.lineId.isBlank()) continue
        byLine[l.lineId] = PickCartLine(
            lineId = l.lineId,
            orderId = l.orderId,
            units = l.qtyPicked,
            outcome = l.pickOutcome,
            name = row.skuName.orEmpty(),
            variant = row.variantToken?.takeIf { it.isNotBlank() } ?: row.skuCode.orEmpty(),
            place = row.cellLabel(),
            need = l.quantity,
        )
    }
    // Keep every line of the current projection, refreshing those present in the rows.
    val out = LinkedHashMap<String, PickCartLine>()
    // Removing the match leaves only new lines in byLine, which are then appended after the
    // existing order.
    for (cur in this) out[cur.lineId] = byLine.remove(cur.lineId) ?: cur
    for (l in byLine.values) out[l.lineId] = l
    // Drop lines with no units carried unless they are closed.
    return out.values.filter { it.units > 0 || it.closed }
}

/** Overlay the cart's units onto the rows by `lineId`, never lowering the server qty;
 *  a line without an outcome takes the cart's. */
internal fun List<MobilePickRowDto>.withCart(
    cart: List<PickCartLine>,
): List<MobilePickRowDto> {
    if (cart.isEmpty()) return this
    val byLine = cart.associateBy { it.lineId }
    return map { r ->
        var changed = false
        val lines = r.lines.map { l ->
            val c = byLine[l.lineId] ?: return@map l
            // Example: server 3 and cart 5 give 5, while server 6 and cart 5 keep 6.
            val units = maxOf(l.qtyPicked, c.units)
            val outcome = l.pickOutcome ?: c.outcome
            if (units != l.qtyPicked || outcome != l.pickOutcome) {
                changed = true
                l.copy(qtyPicked = units, pickOutcome = outcome)
            } else l
        }
        // An untouched row is returned as the same instance.
        if (changed) r.copy(lines = lines) else r
    }
}

/** The row's cell label: the unplaced short label, else a non-blank location code, else the location label. */
internal fun MobilePickRowDto.cellLabel(): String =
    unplacedShortLabel() ?: locationCode?.takeIf { it.isNotBlank() } ?: locationLabel
