package store.denco.assembler.feature.wms.receive

/** Отметка коробки. */
enum class BoxMark { FRESH, QUEUED, REJECTED }
