/*
 * Chooses the stocktake screen from ui.screen and renders it inside one RzBackdrop, handing each
 * screen its slice of StUi and the shared StActions callbacks.
 */
package store.denco.assembler.feature.wms.clientstocktake

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import store.denco.assembler.ui.component.rz.RzBackdrop

/**
 * Ковёр всегда под всеми экранами — навигация бесшовная: экран плывёт в слое, фон нет.
 */
@Composable
fun ClientStocktakeHost(ui: StUi, a: StActions, modifier: Modifier = Modifier) {
    RzBackdrop(modifier) {
        val route = ui.route
        when (val s = ui.screen) {
            StScreen.List -> ListScreen(ui.list, a)
            // Route and Cell screens draw nothing while their data is null.
            StScreen.Route -> route?.let { RouteScreen(it, a) }
            // Without a route or its card, the cell screen gets an empty number.
            StScreen.Cell -> ui.cell?.let { CellScreen(it, route?.card?.number.orEmpty(), route, a) }
            StScreen.Find -> FindScreen(a)
            is StScreen.Finish -> FinishScreen(s.done, ui, a)
            is StScreen.Journal -> JournalScreen(ui.journal, ui.cell, a)
        }
        // The help sheet is drawn after the active screen, whichever one is shown.
        if (ui.intro) HelpSheet(a)
    }
}
