/*
 * One SKU group of a place result; only moved is computed, from moves.
 */
package store.denco.assembler.feature.wms.foundhere

import store.denco.assembler.data.wms.FoundMove

/** Строка итога: SKU-группа одного места. */
data class FhRow(
    val name: String?,
    val code: String?,
    val qty: Int,
    val moves: List<FoundMove>,
    val found: Int,
    val alreadyHere: Int,
) {
    /**
     * Recomputed on each read: move quantities 2 and 3 give 5, and no moves give 0.
     */
    val moved: Int get() = moves.sumOf { it.qty }
}
