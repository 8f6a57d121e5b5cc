package store.denco.assembler.feature.wms.boxes

/** 기본 라벨 크기. */
private const val LABEL_SIZE_DEFAULT = "58x40"

/** 폴링 간격(ms). */
private const val POLL_MS = 3_000L
