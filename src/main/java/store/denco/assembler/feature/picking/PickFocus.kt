package store.denco.assembler.feature.picking

/** Фокус на строке [index]; [seq] отличает повторные запросы фокуса на ту же строку. */
data class PickFocus(val index: Int, val seq: Int)
