package store.denco.assembler.feature.picking

import android.content.Context
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.ScanOrigin
import store.denco.assembler.data.scan.ScanVerdict
import store.denco.assembler.data.scan.classifyScan
import store.denco.assembler.data.scan.routeScan
import store.denco.assembler.feature.picking.component.isPalletScan

const val OUTCOME_PICKED = "picked"

/**
 * Pure decision: what a raw [code] means for the pick session. The scan first goes through
 * [routeScan]; only a passed code reaches the row and place matching.
 */
fun route(
    rows: List<MobilePickRowDto>,
    code: String,
    activeIndex: Int,
    origin: ScanOrigin,
    context: Context,
    verificationAvailable: Boolean = true,
    emptyListMessage: String,
): PickOutcome {
        val passed = when (val verdict = routeScan(code, context, true)) {
            ScanVerdict.Ignored -> return PickOutcome.Ignored
            is ScanVerdict.Refused -> return PickOutcome.Ignored // picking shows no toasts
            is ScanVerdict.Passed -> verdict.code
        }
        // An empty list returns before any place or barcode matching, with the caller's message.
        if (rows.isEmpty()) return PickOutcome.Unknown(emptyListMessage)

        val activeRow = rows.getOrNull(activeIndex)
        // The active row's place code confirms its place.
        val active = activeRow?.takeIf { !it.isClosed() && it.matchesPlace(passed) }
        // The active row's place is checked before any barcode, so a code that matches both
        // confirms the place.
        if (active != null) return active.placeOk(activeIndex, origin)

        val hitIndices = rows.indices
            .filter { rows[it].matchesBarcode(passed) && rows[it].isTodo() }
        val hitIndex = when {
            // The active line's barcode always hits it while it is still to do.
            activeRow?.matchesBarcode(passed) == true && activeRow.isTodo() -> activeIndex
            else -> hitIndices.firstOrNull { it > activeIndex } ?: hitIndices.firstOrNull() ?: -1
        }
        if (hitIndex >= 0) {
            val hit = rows[hitIndex]
            // A line waiting for its place is not reduced by a barcode — feedback only.
            if (hit.awaitingPlace()) {
                return PickOutcome.AlreadyPicked(hitIndex, hit.awaitingPlaceMessage(context))
            }
            // Confirm ops only for the last unit of a line whose place is not pending.
            val offerConfirm = hit.stopRemaining() <= 1 && !hit.placePending(verificationAvailable)
            val ops = if (offerConfirm) {
                hit.confirmOps(origin, passed, hit.placeProof(verificationAvailable))
            } else {
                emptyList()
            }
            val viaMarkingCode = classifyScan(passed) == ScanClass.MARKING_CODE
            // Several todo rows carry this barcode and none of them is the active one.
            val alsoInOtherRow = if (hitIndices.size >= 2 && !hitIndices.contains(activeIndex)) {
                hitIndices.firstOrNull { it != hitIndex }
            } else {
                null
            }
            // The scan jumped away from an active row that is already partially scanned.
            val leftPartialActive = hitIndex != activeIndex && activeRow != null &&
                activeRow.isTodo() && activeRow.scannedUnits > 0
            return PickOutcome.Hit(
                hitIndex,
                ops,
                alsoInOtherRow,
                viaMarkingCode,
                leftPartialActive,
            )
        }

        // A place code of another open row.
        val placeIndex = rows.indexOfFirst { !it.isClosed() && it.matchesPlace(passed) }
        // A barcode hit always wins over another row's place code, because this check comes after
        // it.
        if (placeIndex >= 0) return rows[placeIndex].placeOk(placeIndex, origin)

        // The code matches a line that is no longer to do.
        val anyHit = rows.indexOfFirst { it.matchesBarcode(passed) }
        // Unlike hitIndices, this also finds rows that are no longer to do, so a repeated scan
        // gets a message instead of "unknown".
        if (anyHit >= 0) {
            val row = rows[anyHit]
            val msg = when {
                row.hasProblem() -> context.getString(R.string.pick_flow_marked_problem, row.pickLabel(context))
                else -> context.getString(R.string.pick_flow_already_picked, row.pickLabel(context), row.hereOrdered())
            }
            return PickOutcome.AlreadyPicked(anyHit, msg)
        }

        if (looksLikePlace(passed)) {
            // A pallet code of the active row is reported as a wrong place with no scroll target,
            // before any take-here offer.
            if (activeRow != null && activeRow.isPalletScan(passed)) {
                return PickOutcome.PlaceWrong(activeIndex, passed, null)
            }
            // A non-null offer returns at once and skips the unknown-place and wrong-place checks.
            takeHereOffer(rows, passed, activeIndex, origin, verificationAvailable)?.let { return it }
            if (placeUnknownToList(rows, passed, activeIndex, verificationAvailable)) {
                return PickOutcome.PlaceUnknown(activeIndex, passed, origin)
            }
            // Scroll to a row at a different location that needs this place, if any.
            val scrollTarget = rows
                .indexOfFirst { it.matchesPlace(passed) && it.locationLabel != activeRow?.locationLabel }
                .takeIf { it >= 0 }
            // scrollTarget is null when no row at another location needs this place.
            return PickOutcome.PlaceWrong(activeIndex, passed, scrollTarget)
        }

        // An unknown code: the active line's expected label is shown when there is one.
        val wanted = activeRow?.let { it.pickLabel(context) }
        val unknownMsg =
            if (wanted == null) context.getString(R.string.pick_flow_unknown_code, passed) else context.getString(R.string.pick_flow_unknown_code_wanted, passed, wanted)
        return PickOutcome.Unknown(unknownMsg)
    }
