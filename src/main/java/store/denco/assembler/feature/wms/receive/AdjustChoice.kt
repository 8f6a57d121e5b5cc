package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.wms.AdjustReason

/** Выбранная причина корректировки; для «другое» обязательна непустая заметка. */
data class AdjustChoice(val reason: AdjustReason, val note: String? = null) {
    /**
     * Only OTHER needs a note; whitespace-only counts as missing.
     */
    val valid: Boolean get() = reason != AdjustReason.OTHER || !note.isNullOrBlank()
}
