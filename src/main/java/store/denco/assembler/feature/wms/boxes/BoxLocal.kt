package store.denco.assembler.feature.wms.boxes

import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.BoxSnapshot

/**
 * Локально сохранённое состояние коробов: снимок, закрытые коробы, счётчики упаковки и время сохранения.
 */
@Serializable
data class BoxLocal(
    val snapshot: BoxSnapshot,
    val closed: Set<String> = emptySet(),
    val packN: Map<String, Int> = emptyMap(),
    val savedAt: Long = 0L,
)
