package store.denco.assembler.feature.wms.kiz

import store.denco.assembler.data.wms.KizLine
import store.denco.assembler.data.wms.KizState

/** Состояние операции целиком. */
internal data class KizUi(
    val loading: Boolean = true,
    val message: String? = null,
    val state: KizState? = null,
    /** Строка в открытой карточке. */
    val lineId: String? = null,
    /** Вердикт по последнему коду. */
    val verdict: KizVerdict? = null,
    val target: Pair<String, String?>? = null,
    /** Счётчик для вспышки экрана. */
    val flash: Int = 0,
    val queued: Int = 0,
    /** Последние отсканированные коды. */
    val recent: List<KizRecent> = emptyList(),
    val problem: KizProblem? = null,
) {
    /**
     * Searched again on every read. Null when there is no state or no line has this id; with
     * duplicate ids the first match wins.
     */
    val line: KizLine? get() = state?.lines?.find { it.lineId == lineId }
}
