package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

/**
 * Очередь найденных задач: счётчики `total` и `near` и сами задачи.
 */
@Serializable
data class FoundQueue(
    val total: Int = 0,
    val near: Int = 0,
    val items: List<FoundTask> = emptyList(),
)
