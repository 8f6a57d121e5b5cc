package store.denco.assembler.feature.wms.boxes

/** The hint line's mode. */
enum class BoxHintKind { Scan, LeftToN, StickLabel, Done }
