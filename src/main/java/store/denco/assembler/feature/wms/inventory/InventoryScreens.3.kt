/*
 * Renders the inventory flow from one InvUi state: the host picks a screen composable by ui.screen
 * and draws Sheets above it. Every screen gets the same ui and actions, so user input goes back
 * only through InvActions callbacks. The entry screen pairs a scrolling tab area with a bottom
 * panel that appears only on the Check tab.
 */
package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz

// Content of InventoryHost: the current screen with the sheets drawn above it.
@Composable
private fun InventoryHostContent(ui: InvUi, actions: InvActions) {
    // Box stacks children in call order, so Sheets, called after the screen, is drawn on top of
    // it.
    Box(Modifier, contentAlignment = Alignment.TopStart) {
        // Exactly one screen composable is shown for the current ui.screen value.
        when (ui.screen) {
            InvScreen.Entry -> EntryScreen(ui, actions)
            InvScreen.Loading -> LoadingScreen(ui, actions)
            InvScreen.Count -> CountScreen(ui, actions)
            InvScreen.Summary -> SummaryScreen(ui, actions)
            InvScreen.Result -> ResultScreen(ui, actions)
        }
        Sheets(ui, actions)
    }
}

@Composable
private fun EntryScreen(ui: InvUi, actions: InvActions) {
    Column(Modifier.fillMaxSize()) {
        RzBar(stringResource(R.string.inv_title), null, onBack = actions.back)
        // weight(1f) gives this scrolling column the height left after the bar and panel, so the
        // panel stays pinned below it.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs + Rz.spaceXxs / 2f),
        ) {
            // The Tasks badge is the task count only when positive: tasks = 3 shows 3, and tasks =
            // 0 gives null. Index 0 maps to Check and any other index to Tasks, so items and icons
            // must stay in that order.
            Segmented(
                items = listOf(
                    stringResource(R.string.inv_tab_check) to null,
                    stringResource(R.string.inv_tab_tasks) to ui.tasks.takeIf { it > 0 },
                ),
                selectedIndex = if (ui.tab == InvTab.Check) 0 else 1,
                onSelect = { actions.tab(if (it == 0) InvTab.Check else InvTab.Tasks) },
                icons = listOf(Icons.Outlined.QrCodeScanner, Icons.Outlined.Checklist),
            )
            if (ui.tab == InvTab.Check) CheckTab(ui, actions) else TasksTab(ui, actions)
        }
        // The panel sits outside the scrolling column and is composed only for the Check tab.
        if (ui.tab == InvTab.Check) {
            RzPanel {
                // Tapping this button calls actions.noLabel.
                RzButton(
                    stringResource(R.string.inv_no_label),
                    actions.noLabel,
                    RzBtn.Neutral,
                    Modifier.fillMaxWidth(),
                    true,
                    icon = Icons.Outlined.LocationOn,
                    sub = stringResource(R.string.inv_no_label_sub),
                )
            }
        }
    }
}
