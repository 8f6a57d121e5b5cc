/*
 * Renders pieces of the inventory screens with Jetpack Compose: it maps a tab index to a task tab,
 * draws two task cards that each show a count and an open button, and draws a loading screen for a
 * scanned cell. Each composable reads its values from InvUi and wires its buttons straight to
 * callbacks held in InvActions, so none of them keeps state of its own. The loading screen stacks
 * a top bar, a weighted content area and a bottom key panel in one column.
 */
package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Inv
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Index 0 selects System and every other index, including 1 or a negative value, selects Client,
 * so only two tabs can result.
 */
internal fun tasksTabLambda68Lambda67(actions: InvActions, i: Int) {
    actions.tasksTab(if (i == 0) InvTasksTab.System else InvTasksTab.Client)
}

@Composable
internal fun tasksTabLambda70(palette: RzPalette, ui: InvUi, actions: InvActions) {
    Column(
        modifier = Modifier.padding(Rz.noticePad),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(stringResource(R.string.fh_cq_title), style = RzText.nmCard, color = palette.text)
        Text(stringResource(R.string.fh_cq_card_sub), style = RzText.cab, color = palette.t3)
        // The total is printed with toString, with no grouping or plural handling, so 1200 shows
        // as "1200".
        Text(ui.confirmTotal.toString(), style = Inv.tileNum, color = palette.text)
        RzButton(stringResource(R.string.inv_tasks_open), actions.openConfirm, RzBtn.Accent, Modifier.fillMaxWidth())
    }
}

@Composable
internal fun tasksTabLambda72(palette: RzPalette, ui: InvUi, actions: InvActions) {
    Column(
        modifier = Modifier.padding(Rz.noticePad),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(stringResource(R.string.inv_tasks_queue), style = RzText.cab, color = palette.t3)
        Text(ui.tasks.toString(), style = Inv.tileNum, color = palette.text)
        // Same label string as the confirm card, but this button calls openHunt instead of
        // openConfirm.
        RzButton(stringResource(R.string.inv_tasks_open), actions.openHunt, RzBtn.Accent, Modifier.fillMaxWidth())
    }
}

@Composable
private fun LoadingScreen(ui: InvUi, actions: InvActions) {
    val palette = rzPalette()
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        RzBar(stringResource(R.string.inv_title), null, actions.back)
        // weight(1f) gives this area all height left over after the bar and the panel, which keeps
        // the key panel pinned to the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            horizontalAlignment = Alignment.Start,
        ) {
            // With nothing scanned yet, the cell value falls back to an empty string instead of
            // passing null.
            PlaceHeader("cell", ui.scanned ?: "", stringResource(R.string.inv_loading))
            // Placeholder rows shown while the cell contents load
            repeat(3) {
                // Each box is empty, so its height comes only from heightIn's minimum; clip comes
                // before background so the fill gets rounded corners.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Inv.rowMin)
                        .clip(RoundedCornerShape(Rz.bcRadius))
                        .background(palette.overlay),
                )
            }
        }
        RzPanel {
            // Confirm is the primary action, while the extra keys give a way back and a recount
            // while loading.
            KeyBar(
                primary = stringResource(R.string.inv_confirm),
                onPrimary = actions.confirm,
                keys = listOf(stringResource(R.string.bar_esc) to actions.back, stringResource(R.string.inv_recount) to actions.recount),
            )
        }
    }
}
