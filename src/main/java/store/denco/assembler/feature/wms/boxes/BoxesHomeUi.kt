package store.denco.assembler.feature.wms.boxes

import store.denco.assembler.data.wms.BoxIncomingRow

/**
 * 박스 작업 홈(boxes/home)의 UI 상태 — 오늘 도착배치 목록과 QR 스캔/행 탭의 진행·오류 상태.
 */
data class BoxesHomeUi(
    /** 도착배치 로딩 중. 이미 목록이 있으면 새로고침은 목록을 가리지 않는다. */
    val loading: Boolean = true,
    /** 도착배치 로드 실패 — 표시할 목록이 없을 때만 켜진다. */
    val error: Boolean = false,
    /** 오늘 도착배치 목록(카드 배정이 있는 건만). */
    val rows: List<BoxIncomingRow> = emptyList(),
    /** 스캔/탭으로 코드를 해석 중. */
    val resolving: Boolean = false,
    /**
     * 마지막 오류 코드.
     *
     * 0 = 표시할 오류 없음, 1 = QR이 공급건 코드가 아니거나 해석 실패, 2 = 행에 맞는 공급건을 찾지 못함.
     */
    val problem: Int = 0,
)
