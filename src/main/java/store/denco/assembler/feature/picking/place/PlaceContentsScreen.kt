package store.denco.assembler.feature.picking.place

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.feature.picking.PickScope
import store.denco.assembler.ui.component.KeepScreenOn

const val PLACE_CART_CHIP_TAG = "place_cart_chip"

/**
 * The place contents view. It wires the view models, state and callbacks into the scaffold.
 *
 * [onListMode] is null by default; then no list-mode callback reaches the scaffold.
 */
@Composable
fun PlaceContentsScreen(
    onClose: () -> Unit,
    onOpenList: (PickScope) -> Unit,
    onSweep: (code: String, expectedRackId: String?) -> Unit = { _, _ -> },
    // Null unless the caller offers a list-mode switch.
    onListMode: (() -> Unit)? = null,
    onFoundHere: (barcode: String) -> Unit = { },
    viewModel: PlaceContentsViewModel = hiltViewModel(),
    coach: PlaceCoachViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val shown by coach.shown.collectAsStateWithLifecycle()
    // The same feedback handler is handed to the sweep, feedback-text and suspect-action paths
    // below.
    val onFeedback = rememberPlaceFeedback(viewModel)
    KeepScreenOn()

    // Reads the latest state when the effect runs, not the value captured at composition.
    LaunchedEffect(state.navigateTo) {
        // The event is cleared before navigating so it fires only once; the null that follows
        // relaunches this effect, which then does nothing.
        state.navigateTo?.let { scope ->
            viewModel.navigationHandled()
            onOpenList(scope)
        }
    }

    // Created here rather than in the scaffold, so the scroll position persists across
    // recompositions of this screen.
    val listState = rememberLazyListState()
    // The system back, the close button and closing a case all share this one lambda, so every
    // exit goes through viewModel.onBackPressed(onClose) rather than calling onClose directly.
    val onBackPressedAction = { viewModel.onBackPressed(onClose) }
    BackHandler(onBack = onBackPressedAction)

    PlaceContentsScaffold(
        uiState = state,
        listState = listState,
        onClose = onBackPressedAction,
        onSweep = onSweep,
        onFoundHere = onFoundHere,
        onOpenRack = viewModel::openRack,
        onSearchChanged = { viewModel.onSearchChanged(it) },
        onSearchSubmit = { viewModel.onSearchSubmit(it) },
        onRowTap = viewModel::onRowTap,
        onSweepRows = { viewModel.onSweep(it, onFeedback) },
        onTakeRest = viewModel::takeRest,
        onUndoOne = viewModel::undoOne,
        onTakeAllProven = viewModel::takeAllProven,
        onReload = viewModel::reload,
        onOpenChild = viewModel::openChild,
        onSelectBox = viewModel::selectBox,
        onFeedback = { viewModel.onFeedbackText(it, onFeedback) },
        onNotFoundHere = viewModel::notFound,
        onClearCart = viewModel::clearCart,
        onListMode = onListMode?.let { cb -> { viewModel.onListModeTapped(cb) } },
        onStayOnPallet = viewModel::stayOnPallet,
        onCloseCase = onBackPressedAction,
        onOpenCrumb = viewModel::openCrumb,
        actions = rememberSuspectActions(viewModel) { onFeedback(false) },
        coachUi = CoachUi(
            shown = shown,
            onSearch = { coach.onSearch(it) },
            onDone = { coach.markDone() },
        ),
    )
}
