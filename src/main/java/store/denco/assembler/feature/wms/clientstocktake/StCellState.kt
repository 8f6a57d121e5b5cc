package store.denco.assembler.feature.wms.clientstocktake

/**
 * Everything the stock-count cell can render, in one immutable value.
 *
 * `lines` groups the count by SKU; `boxes` is the inner-container detail grouped
 * by HU. A flat (loose) cell has no boxes.
 */
data class StCellState(
    val code: String,
    val locationId: String? = null,
    val reason: String = "stock",

    /** Per-SKU expected-vs-counted lines. */
    val lines: List<StLine> = emptyList(),

    /** True until the first load resolves. */
    val loading: Boolean = true,
    val failure: StFailure? = null,
    val busy: Boolean = false,
    val verdict: StVerdict = StVerdict(),
    val queuedNote: Boolean = false,
    val closing: Boolean = false,

    val deferred: Int = 0,
    val stepperSku: String? = null,
    val doneExpanded: Boolean = false,
    val expandedName: String? = null,
    val busyBy: StBusyBy? = null,
    val takeover: StTakeover = StTakeover.Idle,
    val takeoverFailure: StFailure? = null,

    // -------- Palette mode (inner containers) --------
    /** Inner-container groups in the bin; empty for a flat loose cell. */
    val boxes: List<StBox> = emptyList(),
    /** The group of container-less loose units; null if none. */
    val loose: StBox? = null,
    /** The entry sheet's active mode (container vs loose). */
    val looseMode: Boolean = false,
    /** Composition SKUs toggled off; empty means all counted. */
    val toggled: Set<String> = emptySet(),
    /** The currently lit box, or null. */
    val litBox: StBox? = null,

    // -------- The count sheet --------
    /** Last saved movement, shown in the undo bar; null hides the bar. */
    val undo: StUndo? = null,
    val dupAsk: String? = null,
    val boxAsk: StBoxAsk? = null,
    val elsewhere: String? = null,
    /** Non-null when the scan screen is on. */
    val scans: StScans? = null,

    // -------- Recovery surfaces --------
    val menu: Boolean = false,
    /** The recount prompt open for editing, or null. */
    val recountAsk: StRecount? = null,
    val fixing: Boolean = false,
) {
    /** The lit box's HU id, or null when there is no lit box or its id is blank. */
    val currentHu: String? get() = litBox?.id?.ifBlank { null }

    /**
     * Recomputed from `lines` on every read, so it always matches them. Because it sits in the
     * class body, it is left out of equals, copy and toString. Lines counting 3 and 4 give 7, and
     * empty `lines` gives 0.
     */
    val found: Int get() = lines.sumOf { it.counted }
    /**
     * Summed the same way from each line's expected quantity, so lines expecting 5 and 2 give 7.
     * It is paired with `found` for the whole cell.
     */
    val expected: Int get() = lines.sumOf { it.expected }
}
