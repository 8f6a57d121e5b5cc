/*
 * Renders the place contents screen in one of two layouts, picked by cardMode(state): a coach
 * overlay in card mode, or otherwise a Scaffold whose top bar, bottom bar and list each get part
 * of the callbacks. The selected box code is held once and shared by the top bar, the bottom bar
 * and the coach content, so all of them see the same selection.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalConfiguration
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.ui.component.placecard.Crumb

/**
 * Every callback defaults to a no-op except onListMode, which defaults to null, and onSelectBox,
 * which defaults to onOpenChild so that selecting a box opens it unless the caller passes its own
 * handler.
 */
@Composable
fun PlaceContentsScaffold(
    state: UiState,
    listState: LazyListState = rememberLazyListState(),
    onClose: () -> Unit = {},
    onSweep: (taskId: String, boxCode: String) -> Unit = { _, _ -> },
    onFoundHere: (itemCode: String) -> Unit = {},
    onOpenRack: () -> Unit = {},
    onScan: (code: String) -> Unit = {},
    onManual: (itemCode: String) -> Unit = {},
    onRowTap: (openTaskId: String) -> Unit = {},
    onTake: (openTaskId: String) -> Unit = {},
    onTakeRest: (taskId: String) -> Unit = {},
    onUndo: (taskId: String) -> Unit = {},
    onTakeAll: () -> Unit = {},
    onReload: () -> Unit = {},
    onOpenChild: (PlaceNodeDto) -> Unit = {},
    onSelectBox: (PlaceNodeDto) -> Unit = onOpenChild,
    onAutoAdvanceBox: (String) -> Unit = {},
    onNotFound: (String) -> Unit = {},
    onClearCart: () -> Unit = {},
    onListMode: (() -> Unit)? = null,
    onStay: () -> Unit = {},
    onLeave: () -> Unit = {},
    subscribeToBus: Boolean = true,
    onCrumb: (Crumb) -> Unit = {},
    suspect: SuspectActions = SuspectActions(),
    coach: CoachUi = CoachUi.Off,
) {
    // rememberSaveable keeps the selected box code across configuration changes; null means no box
    // is selected.
    val selectedBox = rememberSaveable { mutableStateOf<String?>(null) }
    // A font scale of 1.30 counts as large and 1.15 does not; only the top bar receives this flag.
    val largeFont = LocalConfiguration.current.fontScale >= 1.30f
    // Recomputed on each recomposition and passed only to the top bar.
    val boxes = boxRoute(state)
    val cardMode = cardMode(state)

    if (cardMode) {
        // Card mode renders inside the coach overlay instead of the scaffold.
        val coachTargets = remember { CoachTargets() }
        CoachAutoComplete(state, coach.shown, coach.onShown)
        // coachContent reads the targets through this provider; onCrumb, suspect and coach are
        // forwarded only in this branch.
        ProvideCoachTargets(coachTargets) {
            coachContent(
                state,
                coach,
                coachTargets,
                onClose,
                suspect,
                onClearCart,
                selectedBox,
                onScan,
                onManual,
                subscribeToBus,
                onTake,
                onNotFound,
                onOpenChild,
                onSelectBox,
                onRowTap,
                onCrumb,
                onReload,
                onUndo,
                onTakeRest,
                onTakeAll,
                onAutoAdvanceBox,
            )
        }
        // Returning here skips the Scaffold, so listState, onSweep, onFoundHere, onOpenRack,
        // onListMode, onStay and onLeave are not used in card mode.
        return
    }

    // The Scaffold's content padding is passed to listContent so the list can be inset from the
    // top and bottom bars.
    Scaffold(
        topBar = {
            topBarContent(
                boxes,
                state,
                largeFont,
                onClose,
                onClearCart,
                selectedBox,
                onFoundHere,
                onSweep,
                onOpenRack,
            )
        },
        bottomBar = {
            bottomBarContent(state, onScan, onManual, selectedBox, subscribeToBus, onTake, onNotFound)
        },
    ) { padding ->
        listContent(
            state,
            listState,
            onRowTap,
            onTake,
            onTakeRest,
            onUndo,
            onTakeAll,
            onReload,
            onOpenChild,
            onSelectBox,
            onAutoAdvanceBox,
            onListMode,
            onStay,
            onLeave,
            padding,
        )
    }
}
