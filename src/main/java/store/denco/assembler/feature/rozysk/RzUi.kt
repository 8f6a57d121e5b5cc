package store.denco.assembler.feature.rozysk

/**
 * UI-состояние мастера «Розыск»: экран, очередь, споты и под-режимы поиска.
 */
data class RzUi(
    val screen: RzScreen = RzScreen.Places,
    val queue: RzQueueState = RzQueueState(),
    val spots: RzSpotsState = RzSpotsState(),
    val spot: RzSpotState? = null,
    val placeDone: RzPlaceDoneState? = null,
    val orphans: RzOrphansState? = null,
    val order: RzOrderState? = null,
    val position: RzPositionState? = null,
    val find: RzFindState? = null,
    val result: RzResultState? = null,
    val filters: Boolean = false,
    val clientQuery: String = "",
)
