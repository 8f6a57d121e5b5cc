package store.denco.assembler.feature.wms

import store.denco.assembler.data.wms.PlacementItemOut

/** 키별 적재 내용물 — 비동기 로드 상태(loading/error)를 함께 보관. */
data class TargetContents(
    val key: String,
    val rows: List<PlacementItemOut> = emptyList(),
    val loading: Boolean = true,
    val error: String? = null,
)
