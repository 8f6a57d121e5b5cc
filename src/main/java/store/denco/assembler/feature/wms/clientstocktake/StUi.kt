/*
 * Immutable state of the stocktake UI, holding the shown screen, each screen's own state and the
 * finish progress.
 */
package store.denco.assembler.feature.wms.clientstocktake

/**
 * Starts on the task list, with route, cell and journal null by default.
 */
data class StUi(
    val screen: StScreen = StScreen.List,
    val list: StListState = StListState(),
    val route: StRouteState? = null,
    val cell: StCellState? = null,
    val find: StFindState = StFindState(),
    val finishing: Boolean = false,
    val finishFailure: StFailure? = null,
    val notClosed: Int = 0,
    val czCodes: Int = 0,
    val deferred: Int = 0,
    val intro: Boolean = false,
    val journal: StJournal? = null,
)
