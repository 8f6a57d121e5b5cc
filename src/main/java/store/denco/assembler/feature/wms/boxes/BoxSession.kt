/*
 * Immutable state of a box-scanning session: the open and closed boxes, per-product N targets, and
 * the last scanned code and time for duplicate filtering.
 */
package store.denco.assembler.feature.wms.boxes

import store.denco.assembler.data.wms.BoxUnit

data class BoxSession(
    val layout: BoxLayout,
    val openId: String? = null,
    val closed: Set<String> = emptySet(),
    val packN: Map<String, Int> = emptyMap(),
    val lastCode: String? = null,
    val lastAt: Long = 0L,
    val lastPut: BoxLastPut? = null,
    val myId: Int? = null,
) {
    /**
     * Recomputed from layout on every read.
     */
    val open: BoxUnit? get() = layout.unit(openId)
}
