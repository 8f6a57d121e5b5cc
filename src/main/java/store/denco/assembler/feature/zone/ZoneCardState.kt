/*
 * zoneCardState picks one of these per card by priority: Decide first, then Stale, Waiting, Ready,
 * then NoLinkNoList without a link, otherwise NotDownloaded.
 */
package store.denco.assembler.feature.zone

/**
 * Состояние карточки зоны.
 */
sealed interface ZoneCardState {

    data object NotDownloaded : ZoneCardState

    data object NoLinkNoList : ZoneCardState

    /**
     * until carries the session's expiresAt; left counts spec lines not yet among local lines.
     */
    data class Ready(
        /** Осталось */
        val left: Int,
        /** Всего */
        val total: Int,
        val until: Long,
    ) : ZoneCardState

    data object Stale : ZoneCardState

    data object Empty : ZoneCardState

    data class Waiting(
        val n: Int,
    ) : ZoneCardState

    data class Decide(
        val n: Int,
    ) : ZoneCardState
}
