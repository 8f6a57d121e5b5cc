package store.denco.assembler.feature.wms.receive

/** Reference to continue an active task. */
data class ContinueRef(val code: String, val qty: Int, val time: String)
