package store.denco.assembler.feature.wms

/** TCP 시트 세그 항목 — 라벨과 선택적 부연·태그. */
internal data class TcpSegItem(val label: String, val sub: String? = null, val tag: String? = null)
