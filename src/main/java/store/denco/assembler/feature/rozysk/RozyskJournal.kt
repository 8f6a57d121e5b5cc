package store.denco.assembler.feature.rozysk

import kotlinx.serialization.Serializable

/** Журнал одной задачи. */
@Serializable
data class RozyskJournal(
    val items: List<RozyskJournalEvent> = emptyList(),
)
