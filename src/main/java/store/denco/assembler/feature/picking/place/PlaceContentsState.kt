package store.denco.assembler.feature.picking.place

import store.denco.assembler.data.scan.normalizeScan

/** `DENCO:12.05` → `12`; null when the part before the dot is empty or not all digits. */
internal fun rackCodeOf(address: String?): String? {
    val a = (address ?: return null).normalizeScan() ?: return null
    // Without the prefix the text is used as is, so `12.05` also gives `12`.
    val code = a.removePrefix("DENCO:").substringBefore('.')
    return code.takeIf { it.isNotEmpty() && it.all { ch -> ch.isDigit() } }
}

fun UiState.rowOf(itemId: String): PlaceRow? = demand.firstOrNull { it.itemId == itemId }

/** Every line has a closing quantity, nothing is shorted and nothing is queued offline. */
val UiState.allTaken: Boolean
    get() {
        // Empty demand is excluded because all() is true for an empty list; nothing counts as
        // taken while verifyingRoot is set.
        if (verifyingRoot || demand.isEmpty()) return false
        return demand.all { it.closedQty != null && !it.isShortfall && !it.queuedOffline }
    }

/** Every line was attempted and at least one of them is queued offline. */
val UiState.allTakenOffline: Boolean
    get() {
        // Same guard: all() alone would pass an empty list.
        if (demand.isEmpty()) return false
        return demand.all { it.isAttempted } && demand.any { it.queuedOffline }
    }

/** Ask/Less are still waiting for an answer. */
private val SuspectStage.waiting: Boolean get() = this is SuspectStage.Ask || this is SuspectStage.Less

/** Waiting suspects plus the ones not loaded yet. */
val UiState.suspectsLeft: Int get() = suspects.count { it.stage.waiting } + suspectsMore

/** The open waiting suspect, else the first waiting one; null when none is waiting. */
val UiState.suspectOpen: SuspectQ? get() =
    suspects.firstOrNull { it.id == suspectOpenId && it.stage.waiting }
        ?: suspects.firstOrNull { it.stage.waiting }
