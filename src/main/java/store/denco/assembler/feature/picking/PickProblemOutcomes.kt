package store.denco.assembler.feature.picking

import android.content.Context
import kotlin.math.min
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickLineDto
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.data.scan.ScanOrigin

/**
 * The mobile `pick_outcome` string constants ([PROBLEM_OUTCOMES], [OUTCOME_DEFERRED])
 * and the row helpers that read them.
 */

/** Outcomes that mark a line as a problem. */
val PROBLEM_OUTCOMES = setOf("partial", "not_found")

/** Outcome that keeps a line open: the stop was put off for later. */
const val OUTCOME_DEFERRED = "deferred"

const val OUTCOME_NOT_FOUND = "not_found"

const val OUTCOME_PARTIAL = "partial"

/** Any stop line is marked deferred. */
fun MobilePickRowDto.isDeferred(): Boolean = stopLines().any { it.pickOutcome == OUTCOME_DEFERRED }

/** Every outcome except deferred closes a line. */
fun outcomeCloses(outcome: String?): Boolean = outcome != null && outcome != OUTCOME_DEFERRED

/** Lines that carry a line id. */
fun MobilePickRowDto.stopLines(): List<MobilePickLineDto> =
    lines.filter { it.lineId.isNotBlank() }

/** Stop lines still awaiting a closing outcome. */
fun MobilePickRowDto.openLines(): List<MobilePickLineDto> =
    stopLines().filterNot { outcomeCloses(it.pickOutcome) }

/** Remaining stop quantity, summed over the open lines. */
fun MobilePickRowDto.stopOrdered(): Int = openLines().sumOf { it.quantity }

/** Any line of this row carries a problem outcome. */
fun MobilePickRowDto.hasProblem(): Boolean = lines.any { it.pickOutcome in PROBLEM_OUTCOMES }

/** The row has lines and none of its stop lines is still open. */
fun MobilePickRowDto.isClosed(): Boolean = lines.isNotEmpty() && openLines().isEmpty()

/** Not closed and not yet picked — still part of the pick. */
fun MobilePickRowDto.isOpen(): Boolean = !isClosed() && this.pickState() != RowPickState.Done

/**
 * The confirm op for a [problem] on the first open line of the stop, naming every open
 * line of the stop. A partial reports [found] clamped below the stop total; a not-found
 * or deferred stop confirms zero. Null if the stop has no open line left, or for a
 * partial when fewer than two units remain.
 */
fun MobilePickRowDto.problemOp(
    problem: PickProblem,
    found: Int,
    origin: ScanOrigin,
    scannedCode: String? = null,
): PickConfirmOp? {
    val openIds = openLines()
    // The op is keyed to the first open line but lists every open line, so one confirm covers the
    // whole stop.
    val line = openIds.firstOrNull() ?: return null
    val qtyPicked = when (problem) {
        PickProblem.NotFound -> 0
        PickProblem.Partial -> {
            // With a single unit a partial is arithmetically impossible
            // (found 0 = not found, found = total = picked), so don't report one.
            val total = stopOrdered()
            if (total < 2) return null
            // Clamped so a partial never reads as not found or as a full pick: total 5 with found
            // 7 gives 4, and found 0 gives 1.
            found.coerceIn(1, total - 1)
        }
        PickProblem.Deferred -> 0
    }
    return PickConfirmOp(
        line.lineId, qtyPicked, origin, outcome = problem.outcome,
        coveredLineIds = openIds.map { it.lineId }, scannedCode = scannedCode,
    )
}

/** Label for a stop finished with a reported shortfall. */
fun shortfallDoneLabel(context: Context): String =
    context.getString(R.string.pick_problem_shortfall_done)

/** A true partial (found between 1 and total − 1) needs two or more units. */
fun MobilePickRowDto.canReportPartial(): Boolean = stopOrdered() >= 2

/**
 * A partial needs scan proof when the row has a primary barcode, unless the catalog
 * reports no twins for it.
 */
fun MobilePickRowDto.partialNeedsScanProof(): Boolean =
    !barcodePrimary.isNullOrBlank() && twinsInCatalog != 0

/**
 * A manual confirm is allowed only for a row without a primary barcode, not scan-only,
 * and with a variant token; [ManualConfirm.Allowed] carries that token.
 */
fun MobilePickRowDto.manualConfirmOnRow(): ManualConfirm {
    // Check order decides which message is shown: primary barcode first, then scan-only, then a
    // missing token.
    if (!barcodePrimary.isNullOrBlank()) return ManualConfirm.Blocked(
        R.string.pick_problem_manual_blocked_barcode,
    )
    if (scanOnly) return ManualConfirm.Blocked(R.string.pick_problem_manual_blocked_scan_only)
    // A blank token counts as missing.
    val token = variantToken?.takeIf { it.isNotBlank() } ?: return ManualConfirm.Blocked(
        R.string.pick_problem_manual_blocked_article,
    )
    return ManualConfirm.Allowed(token)
}

/**
 * Demote a stop's lines by a found count: the open lines are walked in order and each
 * takes as many of the [found] units as it orders. A line that got all its units is
 * picked, one that got none not_found, the rest partial. [forcedOutcome] overrides the
 * derived outcome for every open line.
 */
fun distributeStop(
    lines: List<MobilePickLineDto>, found: Int, forcedOutcome: String? = null,
): List<MobilePickLineDto> {
    // A negative found counts as zero, so no line gets a negative picked count.
    var remaining = found.coerceAtLeast(0)
    return lines.map { l ->
        if (outcomeCloses(l.pickOutcome) || l.lineId.isBlank()) return@map l
        // Lines ordering 3 and 2 with found 4: the first takes 3 and is picked, the second takes 1
        // and is partial.
        val take = min(remaining, l.quantity)
        remaining -= take
        // A forced outcome replaces only the label; the picked count still follows the
        // distribution.
        val outcome = forcedOutcome ?: when {
            take >= l.quantity -> "picked"
            take == 0 -> "not_found"
            else -> "partial"
        }
        l.copy(qtyPicked = take, pickOutcome = outcome)
    }
}

/**
 * Only the row at rowIndex changes; an index out of range returns the rows unchanged.
 */
fun List<MobilePickRowDto>.withStopOutcome(
    rowIndex: Int, found: Int, forcedOutcome: String? = null,
): List<MobilePickRowDto> =
    mapIndexed { i, r ->
        if (i != rowIndex) r else r.copy(lines = distributeStop(r.lines, found, forcedOutcome))
    }

/**
 * Overlay queued ops onto fresh rows, in order. An op applies to the first row holding
 * its line; a picked op takes the rest of that row, any other op demotes the row by its
 * picked count (only a deferred outcome is forced onto the lines).
 */
fun List<MobilePickRowDto>.withQueuedOutcomes(
    ops: List<PickConfirmOp>,
): List<MobilePickRowDto> {
    var rows = this
    // Ops apply in queue order, each against the rows left by the ones before.
    for (op in ops) {
        val rowIndex = rows.indexOfFirst { row -> row.lines.any { it.lineId == op.lineId } }
        // An op whose line is in no fresh row is dropped.
        if (rowIndex < 0) continue
        rows = if (op.outcome == "picked") {
            rows.withRestTaken(rowIndex)
        } else {
            // Partial and not_found are derived again from qtyPicked, so a not_found op with 0
            // marks every open line not_found.
            val forced = if (op.outcome == OUTCOME_DEFERRED) op.outcome else null
            rows.withStopOutcome(rowIndex, op.qtyPicked, forced)
        }
    }
    return rows
}

/** Carry the local scans of [previous] over onto these rows. */
fun List<MobilePickRowDto>.withLocalScans(
    previous: List<MobilePickRowDto>,
): List<MobilePickRowDto> = withSavedScans(previous.localScans())

/** Reset the picked count and outcome of [lineIds] in the row at [rowIndex]. */
fun List<MobilePickRowDto>.withOutcomeCleared(
    rowIndex: Int,
    lineIds: Set<String>,
): List<MobilePickRowDto> = mapIndexed { i, row ->
    if (i != rowIndex) return@mapIndexed row
    row.copy(lines = row.lines.map { line ->
        if (line.lineId !in lineIds) return@map line
        // A null outcome reopens the line, since outcomeCloses treats null as open.
        line.copy(qtyPicked = 0, pickOutcome = null)
    })
}
