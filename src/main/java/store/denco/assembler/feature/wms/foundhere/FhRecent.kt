package store.denco.assembler.feature.wms.foundhere

/** Запись истории недавних операций. */
data class FhRecent(val opId: String, val place: String, val qty: Int, val at: Long, val waiting: Boolean)
