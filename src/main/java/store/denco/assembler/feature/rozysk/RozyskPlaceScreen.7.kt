/*
 * Draws two bottom sheets in RzSheet for a shelf-picking screen. One lists per-line actions for
 * the line held in SpotPickState.actionLine; the other asks whether to move to another shelf.
 * Neither keeps state of its own: each button only calls a callback from RzActions, and colors
 * come from rzPalette.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzSheet
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Shows the selected line's item name and article, then buttons that each pass that line's lineId
 * to a matching RzActions callback.
 */
@Composable
private fun LineSheet(st: SpotPickState, actions: RzActions) {
    val p = rzPalette()
    // With no selected line, the function returns before RzSheet is called, so no sheet is drawn.
    val line = st.actionLine ?: return
    // Read once so every button lambda below passes the same id.
    val lineId = line.lineId
    RzSheet(onClose = actions.closeSheet) {
        Text(line.itemName, style = RzText.sheetTitle, color = p.t3)
        Text(line.displayArticle, style = RzText.sheetTitle, color = p.text)
        RzButton(stringResource(R.string.rz_line_reset), { actions.resetTake(lineId) }, RzBtn.Neutral, Modifier.fillMaxWidth())
        RzButton(stringResource(R.string.rz_line_take_no_scan), { actions.takeNoScan(lineId) }, RzBtn.Neutral, Modifier.fillMaxWidth())
        RzButton(stringResource(R.string.rz_line_take_all), { actions.takeAll(lineId) }, RzBtn.Ok, Modifier.fillMaxWidth())
        Row {
            RzButton(stringResource(R.string.rz_line_not_here), { actions.lineNotHere(lineId) }, RzBtn.Danger, Modifier.weight(1f))
            RzButton(stringResource(R.string.rz_line_open_order), { actions.openSpotOrder(lineId) }, RzBtn.Neutral, Modifier.weight(1f))
        }
        RzButton(stringResource(R.string.rz_line_open_position), { actions.openSpotPosition(lineId) }, RzBtn.Neutral, Modifier.fillMaxWidth())
    }
}

/** Asks whether to switch to the other shelf or stay on the opened one. */
@Composable
private fun OtherShelfSheet(other: String, opened: String, actions: RzActions) {
    val p = rzPalette()
    // Dismissing the sheet runs the same callback as the stay button.
    RzSheet(onClose = actions.stayOnSpot) {
        // The title takes the other shelf first and the opened shelf second.
        Text(stringResource(R.string.rz_other_title, other, opened), style = RzText.sheetTitle, color = p.text)
        Text(stringResource(R.string.rz_other_body), style = RzText.sheetBody, color = p.t2)
        RzButton(stringResource(R.string.rz_other_here, other), actions.acceptOtherShelf, RzBtn.Ok, Modifier.fillMaxWidth())
        RzButton(stringResource(R.string.rz_other_stay, opened), actions.stayOnSpot, RzBtn.Neutral, Modifier.fillMaxWidth())
    }
}
