/*
 * Private helpers for the place contents screen. A Boolean MutableState records whether the place
 * tree shows more items, and an extension property and toggle read and flip it. A LazyListScope
 * extension hands that flag and the tree callbacks to placeTreeItems. Composable wrappers pass
 * their arguments unchanged, in order, to PlaceContentsBody, PlaceContentsScaffold and
 * PlaceContentsScreen. Two small readers return the current value of a State holder.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import store.denco.assembler.data.net.dto.PlaceNodeDto

@Suppress("LongParameterList")
private fun onTextA(it: String) {
}

@Suppress("LongParameterList")
private fun onTextB(it: String) {
}

@Suppress("LongParameterList")
private fun onTextC(it: String) {
}

@Suppress("LongParameterList")
private fun onTextD(it: String) {
}

private fun onActionA() {
}

private fun onActionB() {
}

private fun onNodeSelected(
    it: PlaceNodeDto,
) {
}

private fun onTextE(
    it: String,
) {
}

private fun onActionC() {
}

private fun onActionD() {
}

/**
 * The flag starts false, so placeTreeItems gets hasMore = false until the first toggle;
 * mutableStateOf is not remembered here, so a caller that wants the flag to survive recomposition
 * has to keep the returned instance.
 */
private fun createExpandedState(): MutableState<Boolean> = mutableStateOf(false)

/**
 * Reads and writes go straight through value, so a write notifies every composable that read this
 * state.
 */
private var MutableState<Boolean>.expanded: Boolean
    get() = this.value
    set(value) {
        this.value = value
    }

private fun toggleExpanded(
    state: MutableState<Boolean>,
) {
    // Pure negation: false becomes true and a second call brings it back to false, so repeated
    // calls alternate.
    state.expanded = !state.expanded
}

/**
 * hasMore is read once, when the items are added; a later change reaches the list only through
 * recomposition of the caller that adds the items again.
 */
private fun LazyListScope.addTreeItems(
    state: UiState,
    onToggle: (String) -> Unit,
    onNodeClick: (PlaceNodeDto) -> Unit,
    onNodeLongClick: (PlaceNodeDto) -> Unit,
    onSubmit: (String) -> Unit,
    onClear: (String) -> Unit,
    expandedState: MutableState<Boolean>,
    onSelect: ((PlaceNodeDto) -> Unit)?,
) {
    // 트리 항목을 LazyColumn 에 추가 — 펼침 여부와 그 토글은 expandedState 로 넘긴다.
    placeTreeItems(
        state = state,
        onToggle = onToggle,
        onNodeClick = onNodeClick,
        onNodeLongClick = onNodeLongClick,
        onSubmit = onSubmit,
        onClear = onClear,
        hasMore = expandedState.expanded,
        onHasMoreChange = {
            toggleExpanded(expandedState)
        },
        onSelect = onSelect,
    )
}

/**
 * Arguments go through by position, so their order must match PlaceContentsBody; onOpen, onClose,
 * onBack, onReset and onRetry share the type () -> Unit, and swapping any two would still compile
 * but wire the wrong action.
 */
@Composable
private fun PlaceContentsBodyRestart(
    state: UiState,
    listState: LazyListState,
    onToggle: (String) -> Unit,
    onTextChange: (String) -> Unit,
    onFilter: (String) -> Unit,
    onSubmit: (String) -> Unit,
    onOpen: () -> Unit,
    onClose: () -> Unit,
    onNodeClick: (PlaceNodeDto) -> Unit,
    onClear: (String) -> Unit,
    onSelect: (PlaceNodeDto) -> Unit,
    onBack: () -> Unit,
    onReset: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier,
) =
    PlaceContentsBody(
        state,
        listState,
        onToggle,
        onTextChange,
        onFilter,
        onSubmit,
        onOpen,
        onClose,
        onNodeClick,
        onClear,
        onSelect,
        onBack,
        onReset,
        onRetry,
        modifier
    )

/**
 * Positional pass-through to PlaceContentsScaffold; many parameters share (String) -> Unit or ()
 * -> Unit, so a change in parameter order has to be mirrored here exactly or handlers end up
 * silently swapped.
 */
@Composable
private fun PlaceContentsScaffoldRestart(
    state: UiState,
    listState: LazyListState,
    onBack: () -> Unit,
    onPair: (String, String) -> Unit,
    onSelect: (String) -> Unit,
    onRetry: () -> Unit,
    onToggle: (String) -> Unit,
    onTextChange: (String) -> Unit,
    onFilter: (String) -> Unit,
    onOpen: (String) -> Unit,
    onClose: (String) -> Unit,
    onSubmit: (String) -> Unit,
    onClear: () -> Unit,
    onReset: () -> Unit,
    onNodeClick: (PlaceNodeDto) -> Unit,
    onNodeLongClick: (PlaceNodeDto) -> Unit,
    onDetail: (String) -> Unit,
    onDone: (String) -> Unit,
    onTogglePenpal: () -> Unit,
    onToggleGps: () -> Unit,
    onDismiss: () -> Unit,
    onRefresh: () -> Unit,
    penpalBanner: Boolean,
    onInfo: (String) -> Unit,
    cubeActions: SuspectActions,
    ui: CoachUi,
) =
    PlaceContentsScaffold(
        state,
        listState,
        onBack,
        onPair,
        onSelect,
        onRetry,
        onToggle,
        onTextChange,
        onFilter,
        onOpen,
        onClose,
        onSubmit,
        onClear,
        onReset,
        onNodeClick,
        onNodeLongClick,
        onDetail,
        onDone,
        onTogglePenpal,
        onToggleGps,
        onDismiss,
        onRefresh,
        penpalBanner,
        onInfo,
        cubeActions,
        ui
    )

/**
 * Same positional forwarding as the wrapper above, with an identical parameter list, so both need
 * the same edits when PlaceContentsScaffold changes.
 */
@Composable
private fun PlaceContentsScaffoldRestart2(
    state: UiState,
    listState: LazyListState,
    onBack: () -> Unit,
    onPair: (String, String) -> Unit,
    onSelect: (String) -> Unit,
    onRetry: () -> Unit,
    onToggle: (String) -> Unit,
    onTextChange: (String) -> Unit,
    onFilter: (String) -> Unit,
    onOpen: (String) -> Unit,
    onClose: (String) -> Unit,
    onSubmit: (String) -> Unit,
    onClear: () -> Unit,
    onReset: () -> Unit,
    onNodeClick: (PlaceNodeDto) -> Unit,
    onNodeLongClick: (PlaceNodeDto) -> Unit,
    onDetail: (String) -> Unit,
    onDone: (String) -> Unit,
    onTogglePenpal: () -> Unit,
    onToggleGps: () -> Unit,
    onDismiss: () -> Unit,
    onRefresh: () -> Unit,
    penpalBanner: Boolean,
    onInfo: (String) -> Unit,
    cubeActions: SuspectActions,
    ui: CoachUi,
) =
    PlaceContentsScaffold(
        state,
        listState,
        onBack,
        onPair,
        onSelect,
        onRetry,
        onToggle,
        onTextChange,
        onFilter,
        onOpen,
        onClose,
        onSubmit,
        onClear,
        onReset,
        onNodeClick,
        onNodeLongClick,
        onDetail,
        onDone,
        onTogglePenpal,
        onToggleGps,
        onDismiss,
        onRefresh,
        penpalBanner,
        onInfo,
        cubeActions,
        ui
    )

/**
 * Reading value inside a composition subscribes that scope to later changes of the state.
 */
private fun uiStateOf(
    state: State<UiState>,
): UiState {
    return state.value
}

/**
 * Returns the current set as held; an empty set is passed through unchanged.
 */
private fun selectedKeys(
    state: State<Set<String>>,
) = state.value

/**
 * model goes in before model1, matching the order PlaceContentsScreen takes them.
 */
@Composable
private fun PlaceContentsScreenRestart(
    onBack: () -> Unit,
    onToken: (String) -> Unit,
    onPair: (String, String) -> Unit,
    onRetry: () -> Unit,
    onDone: (String) -> Unit,
    model: PlaceContentsViewModel,
    model1: PlaceCoachViewModel,
) =
    PlaceContentsScreen(onBack, onToken, onPair, onRetry, onDone, model, model1)
