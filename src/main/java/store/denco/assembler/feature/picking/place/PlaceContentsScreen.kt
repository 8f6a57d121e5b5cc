/*
 * Renders the contents of one pick place and turns user actions into calls on the place and coach
 * view models. PlaceContentsScreen collects the view-model state and the set of coach tips already
 * shown. It turns a pending navigation target into a single onOpenList call and sends every back
 * or leave action through viewModel.back. It then hands a full set of callbacks to
 * PlaceContentsScaffold, which picks either card mode (coachContent plus the coach overlay) or
 * list mode (a Scaffold around PlaceContentsBody). The scaffold keeps the chosen box id in
 * saveable state, and the top-bar subtitle, the bottom bar and the box-selection wrappers all
 * share it.
 */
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
import store.denco.assembler.feature.picking.PickFeel
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalConfiguration
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.ui.component.placecard.Crumb
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import store.denco.assembler.R
import store.denco.assembler.feature.picking.cart.CartChip
import store.denco.assembler.ui.component.AppOverflowMenu
import store.denco.assembler.ui.component.DencoTopBar
import store.denco.assembler.ui.component.placecard.cardDense
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.ui.Alignment
import store.denco.assembler.ui.component.EmptyView
import store.denco.assembler.ui.component.SkeletonCard
import store.denco.assembler.ui.theme.Dimens
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Test tag for the cart chip; the card-dock overload of PlaceContentsScaffold sets the same text
 * as a literal on its CartChip, so tests can find the chip through this constant.
 */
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
    // Lifecycle-aware collection: this recomposes on each new UiState and stops collecting while
    // the lifecycle is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keys of the coach tips already shown; CoachUi carries them to the overlay, which uses them
    // to decide which tip comes next.
    val shown by coach.shown.collectAsStateWithLifecycle()
    // Feedback sink of type (PickFeel) -> Unit; onTakeAccepted and onAdvanceBox call it before
    // they call the view model.
    val onFeedback = rememberPlaceFeedback(viewModel)
    KeepScreenOn()

    // Reads the latest state when the effect runs, not the value captured at composition.
    LaunchedEffect(state.navigateTo) {
        // navigationHandled runs before onOpenList so the target is cleared in the view model. If
        // navigateTo stayed non-null, this effect would fire again with the same target each time
        // the screen re-entered composition.
        state.navigateTo?.let { scope ->
            viewModel.navigationHandled()
            onOpenList(scope)
        }
    }

    // Only the list-mode body uses this scroll state; card mode ignores it.
    val listState = rememberLazyListState()
    // The system back, the close button and closing a case all share this one lambda, so every
    // exit goes through viewModel.back(onClose) rather than calling onClose directly.
    val onBackPressedAction = { goBack(viewModel, onClose) }
    // While this screen is composed, the system back gesture is intercepted and routed to
    // viewModel.back instead of popping straight away.
    BackHandler(onBack = onBackPressedAction)

    // Several handlers are wrapped on the way in. onTake and onAutoAdvanceBox fire haptic or sound
    // feedback before the model call, and onManual calls onScan with the extra true flag.
    // onListMode is wrapped only when the caller passed one, so a null here reaches the scaffold
    // as null. onLeave ends in the same model.back path as onClose.
    PlaceContentsScaffold(
        state = state,
        listState = listState,
        onClose = onBackPressedAction,
        onSweep = onSweep,
        onFoundHere = onFoundHere,
        onOpenRack = viewModel::openRack,
        onScan = { onScanFromInput(viewModel, it) },
        onManual = { onScanWithFlag(viewModel, it) },
        onRowTap = viewModel::onRowTap,
        onTake = { onTakeAccepted(onFeedback, viewModel, it) },
        onTakeRest = viewModel::takeRest,
        onUndo = viewModel::undoOne,
        onTakeAll = viewModel::takeAllProven,
        onReload = viewModel::reload,
        onOpenChild = viewModel::openChild,
        onSelectBox = viewModel::selectBox,
        onAutoAdvanceBox = { onAdvanceBox(onFeedback, viewModel, it) },
        onNotFound = viewModel::notFound,
        onClearCart = viewModel::clearCart,
        onListMode = onListMode?.let { cb -> { onRememberListMode(viewModel, cb) } },
        onStay = viewModel::stayOnPallet,
        onLeave = { goBack(viewModel, onClose) },
        onCrumb = viewModel::openCrumb,
        suspect = rememberSuspectActions(viewModel),
        coach = CoachUi(
            shown = shown,
            onShown = { onMarkShown(coach, it) },
            onSkip = { onMarkAllShown(coach) },
        ),
    )
}

// A group of small top-level handler functions for the place-contents screen. Each one
// forwards a user action, such as scanning, taking, advancing, or marking coach tips as
// shown, to the view model or coach view model.

// Intentionally ignores both values.
private fun onUnusedPair(first: String, second: String) {}

// Intentionally ignores the value.
private fun onUnusedText(text: String) {}

/**
 * The model decides whether and when onDone runs, so closing can be held back or replaced by
 * model-side handling.
 */
private fun goBack(model: PlaceContentsViewModel, onDone: () -> Unit) = model.back(onDone)

/**
 * Typed or scanned codes go to onScan with its default for the second argument.
 */
private fun onScanFromInput(model: PlaceContentsViewModel, text: String) = model.onScan(text)

/**
 * Manual entry reaches the same onScan entry point as a scan, but passes true as the second
 * argument.
 */
private fun onScanWithFlag(model: PlaceContentsViewModel, text: String) = model.onScan(text, true)

/**
 * Feedback is emitted first, then the model takes the line with this id; the order keeps the
 * Accepted signal tied to the tap, whatever take then does.
 */
private fun onTakeAccepted(onFeel: (PickFeel) -> Unit, model: PlaceContentsViewModel, text: String) {
    onFeel(PickFeel.Accepted)
    model.take(text)
}

/**
 * A Step signal precedes advancing the active box, which sets it apart from the Accepted signal of
 * a take.
 */
private fun onAdvanceBox(onFeel: (PickFeel) -> Unit, model: PlaceContentsViewModel, text: String) {
    onFeel(PickFeel.Step)
    model.advanceActiveBox(text)
}

/**
 * The model records the list-mode choice before the caller's callback switches screens, so the
 * preference is already stored when the next screen reads it.
 */
private fun onRememberListMode(model: PlaceContentsViewModel, onDone: () -> Unit) {
    model.rememberListMode()
    onDone()
}

private fun onAcceptedFeel(onFeel: (PickFeel) -> Unit) = onFeel(PickFeel.Accepted)

/**
 * Marks one coach tip as seen; this backs the overlay's "got it" action.
 */
private fun onMarkShown(model: PlaceCoachViewModel, key: String) = model.markShown(key)

/**
 * Skip-all spreads every key in PlaceCoachKeys.ALL into the vararg markShown call, so every tip is
 * marked in one call.
 */
private fun onMarkAllShown(model: PlaceCoachViewModel) = model.markShown(*PlaceCoachKeys.ALL.toTypedArray())

/**
 * List-mode entry point with every callback optional, so previews and tests can pass only state.
 * onSelectBox defaults to onOpenChild, so choosing a box opens it unless a caller separates the
 * two. subscribeToBus is passed through to the bottom bar in list mode and to the dock in card
 * mode.
 */
@Composable
fun PlaceContentsScaffold(
    state: UiState,
    listState: LazyListState = rememberLazyListState(),
    onClose: () -> Unit = {},
    onSweep: (taskId: String, boxCode: String?) -> Unit = { _, _ -> },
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
    // Holds the id of the box the user picked, or null when none is picked. rememberSaveable keeps
    // it across rotation and process recreation. It is written by the box-selection wrappers and
    // read by the top-bar subtitle and the bottom bar.
    val selectedBox = rememberSaveable { mutableStateOf<String?>(null) }
    // Font scale threshold: at 1.30 or above (say a user scale of 1.3), largeFont is true and the
    // top bar drops its subtitle; at 1.15 the subtitle stays.
    val largeFont = LocalConfiguration.current.fontScale >= 1.30f
    // The box route is read only to turn the selected id into a box code for the subtitle.
    val boxes = state.boxRoute()
    // Card mode and list mode are exclusive: card mode returns early, so the list-mode Scaffold
    // below is never composed alongside it.
    val cardMode = state.cardMode()

    if (cardMode) {
        // Card mode renders inside the coach overlay instead of the scaffold.
        val coachTargets = remember { CoachTargets() }
        CoachAutoComplete(state, coach.shown, coach.onShown)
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
        // Without this return, card mode would also compose the list-mode Scaffold underneath.
        return
    }

    // In list mode the box-selection callback is wrapped so the chosen id is written to
    // selectedBox before onSelectBox runs; this is what lets the top bar show the box code.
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
            { box -> selectedBox.value = box.id; onSelectBox(box) },
            onAutoAdvanceBox,
            onListMode,
            onStay,
            onLeave,
            padding,
        )
    }
}

/** Place 画面本体の Scaffold（上部バー・下部カード・本体）と操作説明コーチングのオーバーレイ。 */
@Composable
fun PlaceContentsScaffold(
    state: UiState,
    ui: CoachUi,
    targets: CoachTargets,
    onBack: () -> Unit,
    actions: SuspectActions,
    // カートチップのタップ
    onCartClick: () -> Unit = {},
    onDockScan: (String) -> Unit = {},
    onSheetSelect: (String) -> Unit = {},
    dockEnabled: Boolean,
    onDockManual: (String) -> Unit = {},
    onItemClick: (String) -> Unit = {},
    onPlaceClick: (String) -> Unit = {},
    onCartItemClick: (String) -> Unit = {},
    onNodeClick: (PlaceNodeDto) -> Unit = {},
    onNodeLongClick: (String) -> Unit = {},
    onRefresh: () -> Unit = {},
    onReserve: (String) -> Unit = {},
    onRelease: (String) -> Unit = {},
    onLoadMore: () -> Unit = {},
    onCrumbClick: (Crumb) -> Unit = {},
) {
    // 下部カードのシート開閉
    var sheetOpen by remember { mutableStateOf(false) }
    // The Box stacks the coach overlay on top of the whole Scaffold, including both bars, because
    // it is drawn after the Scaffold.
    Box(Modifier.fillMaxSize()) {
        // Here the body's slots are filled from differently named parameters: onTake receives
        // onNodeLongClick, onTakeRest receives onReserve, onUndo receives onRelease and onTakeAll
        // receives onLoadMore.
        Scaffold(
            topBar = {
                val plain = stringResource(R.string.hub_pick_place_title)
                // パレットカード表示中のみ、タイトル／サブタイトルをパレット側から取る
                val palletTop = if (state.palletCard()) palletTopBar(LocalContext.current, state) else null
                val topTitle = palletTop?.first ?: plain
                val palletSub = palletTop?.second
                DencoTopBar(
                    title = topTitle,
                    onBack = onBack,
                    subtitle = palletSub,
                    // パレット表示が無いときだけ独自タイトルを出す（高密度カード時は出さない）
                    titleContent = if (palletTop != null) {
                        // A pallet title comes through title and subtitle, so no custom title slot
                        // is supplied.
                        null
                    } else {
                        {
                            // Dense card layouts leave the title slot empty, and the bar falls
                            // back to its own rendering.
                            if (!cardDense()) {
                                Text(
                                    text = plain,
                                    maxLines = 1,
                                    style = MaterialTheme.typography.titleMedium.copy(
                                        fontWeight = FontWeight.W600,
                                    ),
                                )
                            }
                        }
                    },
                    actions = {
                        SuspectBadgeSlot(state = state, actions = actions)
                        // カートコードがあるときのみカートチップを表示
                        state.cartCode?.let { code ->
                            CartChip(code = code, onClear = onCartClick, modifier = Modifier.testTag("place_cart_chip"))
                        }
                        AppOverflowMenu()
                    },
                )
            },
            bottomBar = {
                PlaceCardDock(
                    state,
                    sheetOpen,
                    { sheetOpen = !sheetOpen },
                    onDockScan,
                    { code ->
                        onSheetSelect(code)
                        // Picking from the sheet closes it, so the dock returns to its compact
                        // state after each selection.
                        sheetOpen = false
                    },
                    dockEnabled,
                    onDockManual,
                    onItemClick,
                    { node -> onPlaceClick(node.id) },
                    { node -> onCartItemClick(node.id) },
                )
            },
        ) { inner ->
            PlaceContentsBody(
                state,
                onRowTap = onItemClick,
                onTake = onNodeLongClick,
                onTakeRest = onReserve,
                onUndo = onRelease,
                onTakeAll = onLoadMore,
                onReload = onRefresh,
                onOpenChild = onNodeClick,
                onAutoAdvanceBox = onCartItemClick,
                modifier = Modifier.padding(inner),
            )
        }
        // 操作説明コーチング（表示済みかどうかは ui 側が持つ）
        PlaceCoachOverlay(
            coach = coachNow(state, ui.shown),
            state = state,
            targets = targets,
            onGotIt = ui.onShown,
            onSkipAll = ui.onSkip,
        )
    }
}

// Chooses what to show for the current state: leave warning, scan prompt,
// cart, empty list, skeleton loading, tree list, flat list, or a reload button.
@Composable
fun PlaceContentsBody(
    state: UiState,
    listState: LazyListState = rememberLazyListState(),
    onRowTap: (String) -> Unit = {},
    onTake: (String) -> Unit = {},
    onTakeRest: (String) -> Unit = {},
    onUndo: (String) -> Unit = {},
    onTakeAll: () -> Unit = {},
    onReload: () -> Unit = {},
    onOpenChild: (PlaceNodeDto) -> Unit = {},
    onSelectBox: (PlaceNodeDto) -> Unit = onOpenChild,
    onAutoAdvanceBox: (String) -> Unit = {},
    onListMode: (() -> Unit)? = null,
    onStay: () -> Unit = {},
    onLeave: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Copying these into locals lets the when branches smart-cast them to non-null, which a
    // property read on state cannot guarantee.
    val leaveWarning = state.leaveWarning
    val cartView = state.cartView
    // Branch order sets priority: the first match wins. A leave warning hides everything, a scan
    // prompt hides the cart and the lists, and so on down to the reload button.
    when {
        // A pending leave warning wins even over loaded data; stay and leave are the only ways out
        // of this view.
        leaveWarning != null ->
            PlaceLeaveWarning(state, leaveWarning, onStay, onLeave, modifier)
        // While a scan is awaited, no list is shown; the prompt is given the list-mode callback,
        // which may be null.
        state.awaitingScan ->
            PlaceScanPrompt(onListMode, modifier)
        // The cart view takes precedence over the place's own lines whenever the state carries
        // one.
        cartView != null ->
            PlaceCartView(cartView, modifier)
        // Loaded with zero lines shows the empty view, with the place code filled into the detail
        // text. This check comes before the tree check, so a loaded tree with totalLines 0 still
        // shows as empty.
        state.loaded && state.totalLines == 0 ->
            EmptyView(
                onRefresh = onReload,
                modifier = modifier,
                title = stringResource(id = R.string.remove_empty_cell),
                detail = stringResource(id = R.string.pick_place_empty_detail, state.placeCode),
            )
        // Skeletons appear only before the first successful load: with loading true and loaded
        // false. A reload while loaded is true skips this branch and keeps the current list on
        // screen.
        state.loading && !state.loaded ->
            // Placeholder cards while the first load runs.
            Column(
                modifier = modifier.padding(horizontal = Dimens.SpaceMd),
                verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSm),
            ) {
                // Two placeholder cards fill the space of the first rows.
                SkeletonCard(); SkeletonCard()
            }

        // A loaded tree gets the pinned plate plus a scrolling tree list; a loaded state without a
        // tree falls through to the flat list below.
        state.loaded && state.tree != null ->
            Column(
                modifier = modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Keyed off the cell, so a different cell starts fresh.
                val expandedIds = rememberSaveable(state.placeCode) {
                    // An empty set means the "done" fold starts closed for every newly opened
                    // cell.
                    mutableStateOf(emptySet<String>())
                }
                // The current location, pinned above the list.
                PlaceContentsPlate(state, onAutoAdvanceBox, Modifier.fillMaxWidth())
                // The weighted list fills the remaining room and scrolls on
                // its own, so the page itself does not scroll. The width and
                // padding of the rows are explicit, because the default of
                // the lazy context is not "the full width".
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    state = listState,
                    contentPadding = PaddingValues(
                        start = Dimens.SpaceMd, top = Dimens.SpaceXs,
                        end = Dimens.SpaceMd, bottom = Dimens.SpaceXs,
                    ),
                    reverseLayout = false,
                    verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
                ) {
                    // The lazy scope is passed explicitly because placeListContent is a plain
                    // function, not a LazyListScope extension.
                    placeListContent(
                        state = state,
                        onOpenChild = onOpenChild,
                        onRowTap = onRowTap,
                        onTake = onTake,
                        onTakeRest = onTakeRest,
                        onUndo = onUndo,
                        onSelectBox = onSelectBox,
                        stateHolder = expandedIds,
                        scope = this,
                    )
                }
            }

        // Loaded but with no tree: lines render as a flat demand list that shares listState, so
        // the scroll position carries over.
        state.loaded ->
            PlaceFlatDemandList(
                state = state,
                listState = listState,
                onRowTap = onRowTap,
                onTake = onTake,
                onTakeRest = onTakeRest,
                onUndo = onUndo,
                onTakeAll = onTakeAll,
                modifier = modifier,
            )

        else ->
            // Nothing loaded and not loading, i.e. the load failed: offer a
            // reload button instead of an empty screen.
            Column(
                modifier = modifier.padding(horizontal = Dimens.SpaceMd),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The minimum height keeps the button at the main touch-target size.
                Button(
                    onClick = onReload,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.TargetMain),
                ) { Text(stringResource(id = R.string.reload)) }
            }
    }
}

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
 * A closed fold state: the initial value is false.
 */
private fun createExpandedState(): MutableState<Boolean> = mutableStateOf(false)

/**
 * Reads and writes the state's value under the name expanded.
 */
private var MutableState<Boolean>.expanded: Boolean
    get() = this.value
    set(value) {
        this.value = value
    }

private fun toggleExpanded(
    state: MutableState<Boolean>,
) {
    // Flips the flag; the composables reading it recompose on the change.
    state.expanded = !state.expanded
}

/**
 * Bridges to placeTreeItems with one Boolean fold state: doneExpanded reads it and onToggleDone
 * flips it. onTake and onTakeRest both receive onSubmit, and a null onSelect falls back to
 * onNodeClick for box selection.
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
        onOpenChild = onNodeClick,
        onRowTap = onToggle,
        onTake = onSubmit,
        onTakeRest = onSubmit,
        onUndo = onClear,
        doneExpanded = expandedState.expanded,
        onToggleDone = {
            toggleExpanded(expandedState)
        },
        onSelectBox = onSelect ?: onNodeClick,
    )
}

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
    onClear: (PlaceNodeDto) -> Unit,
    onSelect: (String) -> Unit,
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

@Composable
private fun PlaceContentsScaffoldRestart(
    state: UiState,
    listState: LazyListState,
    onBack: () -> Unit,
    onPair: (String, String?) -> Unit,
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
    onInfo: (Crumb) -> Unit,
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

@Composable
private fun PlaceContentsScaffoldRestart2(
    state: UiState,
    listState: LazyListState,
    onBack: () -> Unit,
    onPair: (String, String?) -> Unit,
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
    onInfo: (Crumb) -> Unit,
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
 * Reads the current value of the state holder.
 */
private fun uiStateOf(
    state: State<UiState>,
): UiState {
    return state.value
}

/**
 * Returns the set held by the state without copying it.
 */
private fun selectedKeys(
    state: State<Set<String>>,
) = state.value

/**
 * Passes arguments by position, so onRetry fills the onListMode slot and onDone fills onFoundHere;
 * both view models are passed in, not injected.
 */
@Composable
private fun PlaceContentsScreenRestart(
    onBack: () -> Unit,
    onToken: (PickScope) -> Unit,
    onPair: (String, String?) -> Unit,
    onRetry: () -> Unit,
    onDone: (String) -> Unit,
    model: PlaceContentsViewModel,
    model1: PlaceCoachViewModel,
) =
    PlaceContentsScreen(onBack, onToken, onPair, onRetry, onDone, model, model1)

// The pieces of the list-mode scaffold and the card mode that PlaceContentsScaffold lays out.

/** Card mode: the place card over the dock, with the coach overlay drawn on top of both bars. */
@Composable
private fun coachContent(
    state: UiState,
    coach: CoachUi,
    targets: CoachTargets,
    onClose: () -> Unit,
    suspect: SuspectActions,
    onClearCart: () -> Unit,
    selectedBox: MutableState<String?>,
    onScan: (String) -> Unit,
    onManual: (String) -> Unit,
    subscribeToBus: Boolean,
    onTake: (String) -> Unit,
    onNotFound: (String) -> Unit,
    onOpenChild: (PlaceNodeDto) -> Unit,
    onSelectBox: (PlaceNodeDto) -> Unit,
    onRowTap: (String) -> Unit,
    onCrumb: (Crumb) -> Unit,
    onReload: () -> Unit,
    onUndo: (String) -> Unit,
    onTakeRest: (String) -> Unit,
    onTakeAll: () -> Unit,
    onAutoAdvanceBox: (String) -> Unit,
) {
    // Tracks whether the dock's expanded panel is open; it is local to card mode and resets when
    // card mode leaves composition.
    var manualOpen by remember { mutableStateOf(false) }
    // Density is read once per composition and passed to the header title.
    val dense = cardDense()
    // The Box stacks the coach overlay over the scaffold, so coach highlights can cover both bars.
    Box(Modifier.fillMaxSize()) {
        // Only the dock's box choice writes the id into selectedBox; CardActions passes
        // onSelectBox through without that write.
        Scaffold(
            topBar = {
                DencoTopBar(
                    title = stringResource(R.string.hub_pick_place_title),
                    onBack = onClose,
                    titleContent = { PlaceHeaderTitle(state, dense, onClearCart) },
                    actions = { AppOverflowMenu() },
                )
            },
            bottomBar = {
                PlaceCardDock(
                    state, manualOpen, { manualOpen = !manualOpen }, onScan, onManual, subscribeToBus,
                    onTake, onNotFound, onOpenChild,
                    onSelectBox = { box -> selectedBox.value = box.id; onSelectBox(box) },
                )
            },
        ) { inner ->
            PlaceCardBody(
                state,
                CardActions(
                    onRowTap = onRowTap,
                    onSelectBox = onSelectBox,
                    onOpenChild = onOpenChild,
                    onCrumb = onCrumb,
                    onReload = onReload,
                    onUndo = onUndo,
                    onTakeRest = onTakeRest,
                    onTakeAll = onTakeAll,
                    onAutoAdvanceBox = onAutoAdvanceBox,
                    onNotFound = onNotFound,
                    suspect = suspect,
                ),
                Modifier.padding(inner),
            )
        }
        // Composed last, so it draws above the scaffold. coachNow chooses the tip from the state
        // and the keys already shown.
        PlaceCoachOverlay(coachNow(state, coach.shown), state, targets, coach.onShown, coach.onSkip)
    }
}

/** List-mode top bar: the place title with the cart chip, and the sweep, rack and found-here entries. */
@Composable
private fun topBarContent(
    boxes: List<PlaceNodeDto>,
    state: UiState,
    largeFont: Boolean,
    onClose: () -> Unit,
    onClearCart: () -> Unit,
    selectedBox: MutableState<String?>,
    onFoundHere: (String) -> Unit,
    onSweep: (String, String?) -> Unit,
    onOpenRack: () -> Unit,
) {
    // Subtitle rule: if the selected id matches a box on the route, that box's code is shown;
    // otherwise the place code is shown, and a blank result or a large font hides it. Example:
    // with selectedBox "b2" and a route box {id "b2", code "A-3"}, the subtitle is "A-3"; with an
    // unmatched id it shows placeCode. The search entry calls onSweep with the place code and the
    // tree's rack code.
    DencoTopBar(
        title = stringResource(R.string.hub_pick_place_title),
        onBack = onClose,
        // The route's chosen box, else the place, names the bar.
        subtitle = (boxes.firstOrNull { it.id == selectedBox.value }?.code ?: state.placeCode)
            .takeIf { it.isNotBlank() && !largeFont },
        titleContent = { PlaceHeaderTitle(state, largeFont, onClearCart) },
        actions = {
            AppOverflowMenu(
                extraItems = listOf(
                    stringResource(R.string.pick_action_search) to { onSweep(state.placeCode, state.treeRackCode) },
                    stringResource(R.string.pick_racks_title) to onOpenRack,
                    stringResource(R.string.fh_title) to { onFoundHere(state.placeCode) },
                ),
            )
        },
    )
}

/** List-mode bottom bar: the shared place bar with the manual search open while a box is chosen. */
@Composable
private fun bottomBarContent(
    state: UiState,
    onScan: (String) -> Unit,
    onManual: (String) -> Unit,
    selectedBox: MutableState<String?>,
    subscribeToBus: Boolean,
    onTake: (String) -> Unit,
    onNotFound: (String) -> Unit,
) {
    // The fifth argument is true exactly while a box id is held in selectedBox, so the bar's mode
    // follows the user's box choice.
    PlaceBottomBar(state, onScan, onManual, subscribeToBus, selectedBox.value != null, onTake, onNotFound)
}

/** List-mode body inside the scaffold's padding. */
@Composable
private fun listContent(
    state: UiState,
    listState: LazyListState,
    onRowTap: (String) -> Unit,
    onTake: (String) -> Unit,
    onTakeRest: (String) -> Unit,
    onUndo: (String) -> Unit,
    onTakeAll: () -> Unit,
    onReload: () -> Unit,
    onOpenChild: (PlaceNodeDto) -> Unit,
    onSelectBox: (PlaceNodeDto) -> Unit,
    onAutoAdvanceBox: (String) -> Unit,
    onListMode: (() -> Unit)?,
    onStay: () -> Unit,
    onLeave: () -> Unit,
    padding: PaddingValues,
) {
    // The arguments are positional and must stay in the same order as PlaceContentsBody's
    // parameters; swapping two callbacks of the same type would still compile.
    PlaceContentsBody(
        state, listState, onRowTap, onTake, onTakeRest, onUndo, onTakeAll, onReload, onOpenChild,
        onSelectBox, onAutoAdvanceBox, onListMode, onStay, onLeave, Modifier.padding(padding),
    )
}

/** The tree rows of the body's list; the "done" fold opens and closes through [stateHolder]. */
private fun placeListContent(
    state: UiState,
    onOpenChild: (PlaceNodeDto) -> Unit,
    onRowTap: (String) -> Unit,
    onTake: (String) -> Unit,
    onTakeRest: (String) -> Unit,
    onUndo: (String) -> Unit,
    onSelectBox: (PlaceNodeDto) -> Unit,
    stateHolder: MutableState<Set<String>>,
    scope: LazyListScope,
) {
    // The done fold is open when DONE_FOLD is in the set, and the toggle builds a new set instead
    // of changing the old one. Example: {} toggles to {"done"}, which opens the fold, and back to
    // {}. The set is saved per place code in the body, so moving to another cell starts closed
    // again.
    scope.placeTreeItems(
        state, onOpenChild, onRowTap, onTake, onTakeRest, onUndo,
        doneExpanded = DONE_FOLD in stateHolder.value,
        onToggleDone = {
            stateHolder.value = if (DONE_FOLD in stateHolder.value) stateHolder.value - DONE_FOLD
            else stateHolder.value + DONE_FOLD
        },
        onSelectBox = onSelectBox,
    )
}

/**
 * The key stored in the saved set to mark the done fold as open.
 */
private const val DONE_FOLD = "done"
