package store.denco.assembler.feature.rozysk

/**
 * Заказ: шапка + вкладки (по умолчанию Positions).
 */
data class RzOrderState(
    val orderId: String,
    val preview: RozyskQueueItem? = null,
    val order: RozyskOrder? = null,
    val loading: Boolean = true,
    val failure: RozyskFailure? = null,
    val tab: RzTab = RzTab.Positions,
    val journal: List<RozyskJournalEvent>? = null,
    val journalFailure: RozyskFailure? = null,
    val trailPlaces: RozyskPlaces? = null,
    val trailLine: RozyskPosition? = null,
    val trailFailure: RozyskFailure? = null,
    val busy: Boolean = false,
    val actionFailure: RozyskFailure? = null,
    val releaseAsk: RozyskPosition? = null,
)
