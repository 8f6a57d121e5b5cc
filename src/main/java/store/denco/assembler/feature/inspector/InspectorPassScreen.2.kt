/*
 * Builds the bottom dock of the inspector pass screen: a hairline divider, a collapsible scan
 * input, then a row with a round manual-entry button and two action slots. The scanOpen state is
 * shared by three parts. The scan input's expanded flag is read through scanExpanded, its
 * onExpandedChange callback goes to onScanCode, and the keyboard button flips it through
 * toggleScanInput. Slot actions come from actions, or from defaultDock(level) when actions is
 * null, and clicks are dispatched through runSecondary and runMain. While uiState.busyWrite is
 * set, both the scan input and the slots are disabled.
 */
package store.denco.assembler.feature.inspector

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role

import store.denco.assembler.R
import store.denco.assembler.ui.component.CollapsibleScanInput
import store.denco.assembler.ui.component.placecard.Slot
import store.denco.assembler.ui.component.placecard.SlotKind
import store.denco.assembler.ui.component.placecard.fixedSp
import store.denco.assembler.ui.theme.PlaceCard
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

// Нижний док экрана прохода: поле сканирования, кнопка ручного ввода и два слота действий.
@Composable
internal fun passDockContent(
    dense: Boolean,
    uiState: InspectorUiState,
    callbacks: PassCallbacks,
    scanOpen: MutableState<Boolean>,
    actions: PassActions?,
    level: PassLevel,
) {
    // The background comes before navigationBarsPadding in the chain, so the surface colour also
    // fills the inset area under the system navigation bar.
    Column(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surface)
            .navigationBarsPadding(),
    ) {
        // The divider separates the dock from the scrolling content above it.
        HorizontalDivider(
            thickness = PlaceCard.hairline,
            color = WarehouseTokens.stockBorder,
        )
        // Only horizontal padding is applied, so the scan input lines up with the slot row below.
        Column(modifier = Modifier.padding(horizontal = PlaceCard.dockPad)) {
            // The input is disabled during a write, so no codes are accepted then. The
            // onExpandedChange lambda is re-created only when callbacks changes, and it passes its
            // string argument with callbacks and scanOpen to onScanCode.
            CollapsibleScanInput(
                hint = stringResource(R.string.inspector_scan_hint),
                enabled = !uiState.busyWrite,
                subscribeToBus = callbacks.subscribeToBus,
                onCode = callbacks.onCode,
                manualHint = stringResource(R.string.pick_search_in_list),
                expanded = scanExpanded(scanOpen),
                onExpandedChange = remember(callbacks) { { code: String -> onScanCode(callbacks, scanOpen, code) } },
            )
        }

        // The row height and the gap between items both switch between dense and regular tokens.
        // The test tag lets UI tests find the dock row.
        Row(
            modifier = Modifier
                .testTag("inspector_pass_dock")
                .fillMaxWidth()
                .height(if (dense) PlaceCard.dockDense else PlaceCard.dock)
                .padding(horizontal = PlaceCard.dockPad),
            horizontalArrangement = Arrangement.spacedBy(if (dense) PlaceCard.dockGapDense else PlaceCard.slotGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // «⌨» — явный ручной ввод.
            val toggleScan = remember { { toggleScanInput(scanOpen) } }
            // clip comes before clickable, so both the touch area and the ripple are circular.
            Box(
                modifier = Modifier
                    .size(PlaceCard.dockSlot)
                    .clip(CircleShape)
                    .background(WarehouseTokens.stockSpotlight)
                    .clickable(role = Role.Button, onClick = toggleScan),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Outlined.Keyboard,
                    contentDescription = stringResource(R.string.more_manual),
                    modifier = Modifier.size(PlaceCard.icon28),
                    tint = WarehouseTokens.stockInk,
                )
            }

            // Два слота дока: вторичное и основное действие; без actions — набор по умолчанию для уровня.
            val enabled = actions != null && !uiState.busyWrite
            // With no actions, the default pair for the level is still shown as labels, but both
            // slots stay disabled, because enabled requires actions to be non-null.
            val (secondary, main) = actions?.let { it.second to it.main } ?: defaultDock(level)
            // Both slots share one label size: 17 when dense, 15 otherwise.
            val docLabelSize = fixedSp(if (dense) 17f else 15f)
            // The click lambda is keyed on callbacks and secondary, so it is rebuilt whenever the
            // secondary action changes.
            Slot(
                label = moveLabel(secondary, level, dense),
                kind = if (enabled) SlotKind.Outlined else SlotKind.Off,
                flex = 1f,
                enabled = enabled,
                labelFontSize = docLabelSize,
                onClick = remember(callbacks, secondary) { { runSecondary(callbacks, secondary) } },
            )
            // ПЕРЕСЧЁТ чуть шире.
            Slot(
                label = moveLabel(main, level, dense),
                kind = if (enabled) SlotKind.Main else SlotKind.Off,
                flex = if (main == PassAction.Recount) {
                    // With Recount in dense mode, the split is 1.6 against 1, so the main slot
                    // gets about 62% of the width left after the keyboard button. In regular mode
                    // it is 1.45 against 1, or about 59%.
                    if (dense) 1.6f else 1.45f
                } else {
                    // Any other main action splits evenly when dense. In regular mode the split is
                    // 1.1 against 1, giving the main slot about 52%.
                    if (dense) 1f else 1.1f
                },
                enabled = enabled,
                labelFontSize = docLabelSize,
                onClick = remember(callbacks, main) { { runMain(callbacks, main) } },
            )
        }
    }
}
