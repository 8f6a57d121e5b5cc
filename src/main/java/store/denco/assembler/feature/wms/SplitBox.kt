package store.denco.assembler.feature.wms

/** Ящик палеты. */
data class SplitBox(val id: String, val code: String, val name: String?, val qty: Int)
