/*
 * Immutable snapshot of a split: source carrier, remaining lines and boxes, completed records,
 * with totals recomputed on every read.
 */
package store.denco.assembler.feature.wms

/** Состояние WMS-сборки. */
data class SplitState(
    val srcId: String,
    val srcCode: String,
    val isPallet: Boolean,
    val srcLocationId: String?,
    val srcOwner: String?,
    val srcOwnerName: String?,
    val lines: List<SplitLine>,
    val boxes: List<SplitBox> = emptyList(),
    val target: SplitTarget? = null,
    val records: List<SplitRecord> = emptyList(),
    val error: SplitError? = null,
    val consumed: Boolean = false,
) {
    /**
     * Lines with qty 3 and 2 give 5.
     */
    val leftQty: Int get() = lines.sumOf { it.qty }
    val doneCount: Int get() = records.sumOf { it.count }
    /**
     * True only when both lines and boxes are empty.
     */
    val isEmpty: Boolean get() = lines.isEmpty() && boxes.isEmpty()
}
