package store.denco.assembler.feature.wms.inventory

import kotlinx.serialization.Serializable

/**
 * Журнал «Охот»: общее число `total` и список `items`.
 */
@Serializable
data class SpotJournal(
    val total: Int = 0,
    val items: List<Spot> = emptyList(),
)
