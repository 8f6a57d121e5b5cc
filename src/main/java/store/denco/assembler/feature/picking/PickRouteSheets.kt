package store.denco.assembler.feature.picking

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import store.denco.assembler.feature.picking.component.PickHandoffSheet
import store.denco.assembler.feature.picking.component.PickListSearchSheet
import store.denco.assembler.feature.picking.component.PickRacksSheet

/**
 * The walk's sheets: the racks sheet and the handoff sheet. The caller owns
 * the sheet-open flags; each sheet mounts only while its flag is set.
 */
@Composable
fun PickRouteSheets(
    state: PickingUiState,
    racksOpen: Boolean,
    handoffOpen: Boolean,
    onGo: (Int) -> Unit,
    onHandoff: () -> Unit,
    onCloseRacks: () -> Unit,
    onCloseHandoff: () -> Unit,
) {
    val context = LocalContext.current
    if (racksOpen) {
        // currentKey is null when activeIndex is outside rows, an empty list included, so no rack
        // is marked current.
        PickRacksSheet(
            groups = state.groups(context),
            currentKey = state.rows.getOrNull(state.activeIndex)?.walkKey(),
            onGo = onGo,
            onDismiss = onCloseRacks,
        )
    }
    if (handoffOpen) {
        // The plan is computed only while this sheet is open.
        PickHandoffSheet(
            plan = pickHandoffPlan(state),
            // The error is shown only when the handoff was refused.
            blocked = state.error.takeIf { state.handoff == PickHandoff.Refused },
            onConfirm = onHandoff,
            onDismiss = onCloseHandoff,
        )
    }
}

/**
 * The whole-list search. The caller owns its visibility (a flag) and its
 * whole-warehouse handler; everything else is `PickListSearchSheet`'s own.
 */
@Composable
fun PickSearchSheet(
    open: Boolean,
    state: PickingUiState,
    onPick: (Int) -> Unit,
    onDismiss: () -> Unit,
    onWholeWarehouse: () -> Unit,
) {
    // Returning early takes the sheet out of composition, so state it remembers is dropped and it
    // opens fresh next time.
    if (!open) return
    PickListSearchSheet(
        rows = state.rows,
        onPick = onPick,
        onDismiss = onDismiss,
        narrowed = state.narrowed,
        onWholeWarehouse = onWholeWarehouse,
    )
}
