package store.denco.assembler.feature.wms.clientstocktake

import store.denco.assembler.data.wms.StocktakeCardDto
import store.denco.assembler.data.wms.StocktakeJournalItemDto
import store.denco.assembler.data.wms.StocktakeRouteCellDto

// All navigation and writes the tiles and sheets may ask for, handed to every
// descendant. Each callback defaults to a no-op.
class StActions(
    val back: () -> Unit = {},
    val reload: () -> Unit = {},
    val openStocktake: (StocktakeCardDto) -> Unit = {},
    val openCell: (StocktakeRouteCellDto) -> Unit = {},
    val openNext: (String) -> Unit = {},
    val retryCell: () -> Unit = {},
    val startFind: () -> Unit = {},
    val askFinish: () -> Unit = {},
    val finish: () -> Unit = {},
    val closeCell: () -> Unit = {},
    val undoClose: () -> Unit = {},
    val openStepper: (String?) -> Unit = {},
    val setCount: (String, Int) -> Unit = { _, _ -> },
    val toggleName: (String) -> Unit = {},
    val toggleCellDone: () -> Unit = {},
    val toggleRouteDone: () -> Unit = {},
    val toRoute: () -> Unit = {},
    val help: () -> Unit = {},
    val closeHelp: () -> Unit = {},
    val takeOver: () -> Unit = {},
    val toggleListDone: () -> Unit = {},
    val toggleRouteMore: () -> Unit = {},
    val answerRepeat: (Boolean) -> Unit = {},
    val answerBox: (Boolean) -> Unit = {},
    val goElsewhere: (Boolean) -> Unit = {},
    val undoLast: () -> Unit = {},
    val dismissUndo: (Long) -> Unit = {},
    val openScans: (String?) -> Unit = {},
    val voidItem: (StocktakeJournalItemDto) -> Unit = {},
    val openMenu: (Boolean) -> Unit = {},
    val askRecount: (String?) -> Unit = {},
    val cancelRecount: () -> Unit = {},
    val confirmRecount: () -> Unit = {},
    val openJournal: (Boolean) -> Unit = {},
    val journalTab: (Boolean) -> Unit = {},
    val toggleNode: (String) -> Unit = {},
    val chooseLoose: () -> Unit = {},
)
