package store.denco.assembler.feature.wms.stocktake

import android.content.Context
import store.denco.assembler.R
import store.denco.assembler.data.scan.normalizeScan

/** Why this row can't be counted freely: it sits on a lot, or its SKU has several owners in this cell. */
internal fun lockOf(rows: List<StocktakeRow>, row: StocktakeRow): StocktakeLock? {
    // The lot check comes first, so a lot row that also has several owners reports LOT.
    if (row.lotId != null) return StocktakeLock.LOT
    // SKU codes compare ignoring case, and a null owner counts as one distinct owner.
    if (ownersOf(rows, row.skuCode) > 1) return StocktakeLock.MULTI_OWNER
    return null
}

/** How many distinct owners this cell holds of [skuCode]. */
internal fun ownersOf(rows: List<StocktakeRow>, skuCode: String): Int =
    rows.filter { it.skuCode.equals(skuCode, ignoreCase = true) }
        .map { it.ownerId }
        .distinct()
        .size

/** The rows a scanned code refers to: its SKU code, or any of its barcodes. */
internal fun rowsFor(rows: List<StocktakeRow>, code: String): List<StocktakeRow> =
    rows.filter { matches(it, code) }

/**
 * A case-insensitive match on either the SKU code or any barcode.
 */
internal fun matches(row: StocktakeRow, code: String): Boolean =
    row.skuCode.equals(code, ignoreCase = true) || row.barcodes.any { it.equals(code, ignoreCase = true) }

/** True when a count was entered for the current row and differs from its on-hand. */
internal fun hasUnwrittenCount(state: StocktakeState): Boolean {
    // With no current row or no entered count, nothing is pending.
    val past = state.current ?: return false
    val written = state.entered ?: return false
    // Entering the same number as on-hand is not a change: on-hand 4 and entered 4 gives false.
    return written != past.onHand
}

/** The cell code inside a prefixed scan, or the raw code. */
internal fun cellCodeOf(raw: String): String {
    val clean = normalizeScan(raw)
    // The prefix is matched ignoring case after normalizing, and drop(6) removes exactly its six
    // characters, e.g. "denco:A-01" becomes "A-01".
    return if (clean.startsWith("DENCO:", ignoreCase = true)) clean.drop(6) else clean
}

/** The below-allocation refusal, or null when [entered] clears [allocated]. */
internal fun refuseBelowAllocated(entered: Int, allocated: Int, context: Context): StocktakeMessage? {
    // A count equal to the allocation is accepted: allocated 3 refuses 2 but allows 3.
    if (entered >= allocated) return null
    return StocktakeMessage(
        text = context.getString(R.string.stocktake_below_allocated, allocated),
        detail = context.getString(R.string.stocktake_below_allocated_action),
    )
}
