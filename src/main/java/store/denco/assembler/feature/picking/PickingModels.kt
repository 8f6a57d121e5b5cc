package store.denco.assembler.feature.picking

import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.util.trimScan

/**
 * Pure decisions the picking screen acts on: what one scan means for an open problem and how the
 * progress bar advances.
 */

/**
 * The open problem (if any) is settled by **this** scan: the operator scanned that SKU again. The
 * row is re-read fresh; a problem whose row no longer exists counts as settled.
 */
fun PendingProblem.awaits(rows: List<MobilePickRowDto>, code: String): Boolean {
    val row = rows.getOrNull(rowIndex) ?: return true
    return row.matchesBarcode(code.trimScan())
}

/**
 * The next progress value: while the total stays the same the bar never moves backwards, a changed
 * total starts over from [done], and the value never exceeds the tasks that actually exist.
 */
fun advanceProgress(previous: PickProgress, done: Int, total: Int): PickProgress {
    val safeTotal = total.coerceAtLeast(0)
    // With an unchanged total the earlier count wins, so a lower done is ignored. For example, 3
    // of 10 then done 2 stays 3, while a new total of 12 restarts at 2.
    val carried = if (previous.total == safeTotal) previous.done else 0
    // A done of 15 against a total of 10 is clamped to 10.
    return PickProgress(done = maxOf(carried, done).coerceIn(0, safeTotal), total = safeTotal)
}
