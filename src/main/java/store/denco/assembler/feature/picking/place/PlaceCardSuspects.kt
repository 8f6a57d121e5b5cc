package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Nothing is left to take at this level: the place is loaded and every demand line is closed. */
internal fun nothingToTakeHere(state: UiState): Boolean =
    state.loaded && state.demand.all { it.closedQty != null }

/** Open suspects go above the level content once nothing is left to take here. */
internal fun suspectsFirst(state: UiState): Boolean =
    state.suspects.isNotEmpty() && nothingToTakeHere(state)

/**
 * One plate per suspect card: "found" answers yes, the cross answers no. Only a card still asking
 * takes an answer. The section's first index is kept under "§suspects" for the scroll request.
 */
internal fun LazyListScope.suspectItems(c: CardScope) {
    val suspects = c.state.suspects
    if (suspects.isEmpty()) return
    c.positions["§suspects"] = c.n
    suspects.forEach { q ->
        counted(c, "s_${q.id}") {
            MaybeHereRow(
                photo = q.dto.imageUrl,
                name = listOf(articleOf(q.dto), q.dto.name).filter { it.isNotBlank() }.joinToString(" · "),
                left = q.dto.qtyOnHand,
                accent = false,
                enabled = q.stage is SuspectStage.Ask,
                onNotFound = { c.actions.suspect.onNo(q.id) },
                onFound = { c.actions.suspect.onYes(q.id) },
            )
        }
    }
}

/** The suspect callbacks of the card, bound to the view model once per screen. */
@Composable
internal fun rememberSuspectActions(viewModel: PlaceContentsViewModel): SuspectActions = remember(viewModel) {
    SuspectActions(
        onOpen = viewModel::suspectOpen,
        onYes = viewModel::suspectYes,
        onNo = viewModel::suspectNo,
        onLess = viewModel::suspectLess,
        onLessStep = viewModel::suspectLessStep,
        onLessBack = viewModel::suspectLessBack,
        onLessCommit = viewModel::suspectLessCommit,
        onSkip = viewModel::suspectSkip,
        onUnskip = viewModel::suspectUnskip,
        onUndo = viewModel::suspectUndo,
        onHold = viewModel::suspectHold,
        onRetry = viewModel::suspectRetry,
    )
}

/** Top-bar badge with the number of open suspects; a tap asks the card to scroll to them. */
@Composable
internal fun SuspectBadgeSlot(state: UiState, actions: SuspectActions) {
    val open = state.suspects.size + state.suspectsMore
    if (open == 0) return
    TextButton(onClick = { actions.scroll.intValue++ }) { Text("$open") }
}
