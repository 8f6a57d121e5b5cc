/*
 * Lays out the body of the receive work screen inside the scaffold padding, picking one of four
 * layouts by checking showPallet, showPut and showBox in that order and falling back to the normal
 * layout. Every branch reads screen state through receiveWorkState(uiState) and hands the same
 * model to its children. Three shared MutableState flags are threaded through: scanState for
 * collapsing scan input, shelfState for the shelf view, and expandState for ConstrainedBody. The
 * remembered ViewModel method references and small lambdas give children the same callback object
 * across recompositions.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.component.CollapsibleScanInput
import store.denco.assembler.ui.theme.Dimens
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll

// 受入作業画面の本体（Scaffold のパディング内）。フラグに応じてパレット・積み付け・箱・
// 通常レイアウトを切り替え、通常レイアウトでは下部スロットも描く。
@Composable
internal fun ReceiveWorkContent(
    ref: ClientRef?,
    showPallet: Boolean,
    showPut: Boolean,
    showBox: Boolean,
    model: ReceiveWorkViewModel,
    onBoxAction: () -> Unit,
    onModeClick: () -> Unit,
    shelfState: MutableState<Boolean>,
    uiState: State<ReceiveWorkUiState>,
    scanState: MutableState<Boolean>,
    onPutInput: (ReceiveWorkViewModel, String) -> Unit,
    expandState: MutableState<Boolean>,
    pad: PaddingValues,
) {
    // Padding is applied before background, so the white fill covers only the area inside the
    // scaffold padding.
    Column(modifier = Modifier
        .fillMaxSize()
        .padding(pad)
        .background(Color.White)
    ) {
        // 更正対象があれば更正バナーを出す。
        if (ref == null) receiveWorkState(uiState).adjust?.let {
            // Keyed on model, so AdjustBanner keeps the same bound reference until the ViewModel
            // instance changes; the banner appears only when ref is null and adjust is non-null.
            val adjRef = remember(model) { model::disableAdjust }
            AdjustBanner(it, adjRef)
        }
        // パレットモード: 残パレット・スキャン入力・パネルを1カラムにまとめる。
        if (showPallet) {
            // Compares the raw screen width in dp with the column limit's numeric value, e.g. 600
            // >= 480 gives true; it ignores the outer padding.
            val wide = LocalConfiguration.current.screenWidthDp >= Dimens.rcvPalletColumn.value
            // 幅上限 rcvPalletColumn + 横中央寄せ。
            Column(
                modifier = Modifier
                    .widthIn(max = Dimens.rcvPalletColumn)
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally)
                    .weight(1f),
            ) {
                // The pallet column is capped at rcvPalletColumn and takes the remaining height
                // through weight(1f), so body, input and panel share that space.
                ReceivePalletBody(state = receiveWorkState(uiState))
                // 画面幅が rcvPalletColumn 以上なら入力欄は畳んだままにする。
                CollapsibleScanInput(
                    label = stringResource(R.string.rcvp_input),
                    enabled = true,
                    onScan = remember(model) { model::onScan },
                    submitLabel = "\u2192",
                    expanded = if (scanCollapsed(scanState) || wide) false else null,
                )
                // The toggle lambda is rebuilt only when scanState is a different object.
                PalletPanel(
                    state = receiveWorkState(uiState),
                    viewModel = model,
                    onKey = remember(scanState) { { toggleScanCollapsed(scanState) } },
                )
            }
        } else if (showPut) {
            // 積み付けモード: 本体・スキャン入力・パネルを縦に並べ、未検出警告を上に重ねる。
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // This Column fills the Box, and UnidentifiedNotFoundHost is declared after it, so
                // the host draws on top of it.
                Column(modifier = Modifier.fillMaxSize()) {
                    // 紐付けシート表示中はそちらを優先する。
                    if (receiveWorkState(uiState).put.bindSheet != null) {
                        // While bindSheet is set it replaces the put body, but the scan input and
                        // PutPanel below stay visible.
                        ReceivePutBindSheet(
                            state = receiveWorkState(uiState),
                            viewModel = model,
                        )
                    } else {
                        ReceivePutBody(
                            state = receiveWorkState(uiState),
                            viewModel = model,
                        )
                    }
                    CollapsibleScanInput(
                        label = stringResource(R.string.rcv_scan_input_label),
                        enabled = true,
                        onScan = remember(model) { model::onScan },
                        submitLabel = "\u2192",
                        expanded = if (scanCollapsed(scanState)) false else null,
                    )
                    // onOpenShelf passes shelfState to onPutPanelClose; onQtyInput forwards the
                    // model, onPutInput and the typed text to onPutPanelInput, and is rebuilt when
                    // either model or onPutInput changes.
                    PutPanel(
                        state = receiveWorkState(uiState),
                        viewModel = model,
                        onQty = remember(shelfState) { { onPutPanelClose(shelfState) } },
                        onKey = remember(scanState) { { onPutPanelToggle(scanState) } },
                        onWhole = remember(model, onPutInput) { { input: String -> onPutPanelInput(model, onPutInput, input) } },
                    )
                }
                UnidentifiedNotFoundHost(
                    state = receiveWorkState(uiState),
                    viewModel = model,
                )
            }
        } else if (showBox) {
            // 箱モード: 本体・スキャン入力・パネル。
            ReceiveBoxBody(
                state = receiveWorkState(uiState),
                viewModel = model,
            )
            // Box mode adds its parts straight to the outer Column without weight, so they stack
            // at their natural heights.
            CollapsibleScanInput(
                label = stringResource(R.string.rcv_scan_input_label),
                enabled = true,
                onScan = remember(model) { model::onScan },
                submitLabel = "\u2192",
                expanded = if (scanCollapsed(scanState)) false else null,
            )
            // The next-box action is passed through unchanged as onBoxAction.
            BoxPanel(state = receiveWorkState(uiState), viewModel = model, onDone = onBoxAction)
        } else {
            // 入庫を伴うモードは棚ターゲット帯、更正中以外はモード帯を出す。
            if (receiveWorkState(uiState).mode.putsGoods) {
                // With no ref the strip opens the mode picker; otherwise it uses a reference to
                // onShelfTargetClick remembered with no keys, kept for the life of this
                // composition.
                ShelfTargetStrip(state = receiveWorkState(uiState),
                    onOpenModes = if (ref == null) onModeClick else remember { ::onShelfTargetClick })
            } else if (!receiveWorkState(uiState).adjustMode) {
                // caseNo is packed only in PALLET mode with a non-null holder; in every other case
                // it is null.
                ModeStrip(
                    mode = receiveWorkState(uiState).mode,
                    today = receiveWorkState(uiState).today,
                    onClick = onModeClick,
                    caseNo = if (receiveWorkState(uiState).mode == ReceiveMode.PALLET && receiveWorkState(uiState).holder != null) receiveWorkState(uiState).packed else null,
                )
            }
            // 中央エリアは利用可能な幅に応じてレイアウトを決める。
            BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Weight 1f gives the constrained body whatever height remains between the strip
                // and the bottom slots.
                ReceiveWorkBoxContent(
                    model = model,
                    commandVisible = expandState,
                    scanVisible = shelfState,
                    uiState = uiState,
                    scanCollapsed = scanState,
                )
            }
            // Dismissing a bottom slot calls onBottomSlotsDismiss with shelfState; the lambda is
            // rebuilt only when shelfState changes.
            BottomSlots(state = receiveWorkState(uiState), model = model,
                onQty = remember(shelfState) { { onBottomSlotsDismiss(shelfState) } })
        }
    }
}

/*
 * Lays out the receive work body inside a height-constrained box. A weighted, scrollable upper
 * column holds the hands plates, the command zone and a collapsible scan input, and the receive
 * feed sits below it. Screen state comes in through uiState and the MutableState flags. User
 * actions go to the view model by method reference, and the command zone's callbacks write the
 * shared visibility flags.
 */
// Body of the receive work box: the scrollable work column above the receive feed.
@Composable
private fun BoxWithConstraintsScope.ReceiveWorkBoxContent(
    model: ReceiveWorkViewModel,
    commandVisible: MutableState<Boolean>,
    scanVisible: MutableState<Boolean>,
    uiState: State<ReceiveWorkUiState>,
    scanCollapsed: MutableState<Boolean>,
) {
    // Compact is true when the box is shorter than Dimens.rcvCompactBody, and it is passed only to
    // CommandZone.
    val compact = maxHeight < Dimens.rcvCompactBody
    // The weighted upper column takes whatever height the feed leaves, and scrolls when its
    // content is taller than that.
    Column(Modifier.fillMaxSize()) {
        // Upper body: hands plates, command zone and scan input in one scrollable column.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm)
        ) {
            // Modes that put goods, and open questions, show the hands plates below the
            // command zone; all other states show them above it.
            val putsGoods = uiState.value.mode.putsGoods
            val awaitingQuestion = uiState.value.question != null
            // This condition and the one after CommandZone are exact complements, so HandsPlates
            // draws once: above when neither flag holds, below otherwise.
            if (!putsGoods && !awaitingQuestion) HandsPlates(uiState.value)
            // The callbacks hide the command area and show the scan input by writing the shared
            // flags.
            CommandZone(
                uiState.value,
                compact,
                model,
                { commandVisible.value = false },
                { scanVisible.value = true }
            )
            if (putsGoods || awaitingQuestion) HandsPlates(uiState.value)
            val scanLabel = stringResource(R.string.rcv_scan_input_label)
            // Reading scanCollapsed.value here recomposes the input whenever that flag changes,
            // and every submitted scan goes to onScanInput.
            CollapsibleScanInput(
                label = scanLabel,
                enabled = true,
                onScan = model::onScan,
                submitLabel = "→",
                expanded = if (scanCollapsed.value) false else null,
            )
        }
        // hasFlash is derived from the flash field of the same state, so it is true only while a
        // flash is set.
        ReceiveFeed(
            uiState.value,
            highlight = uiState.value.flash != null,
            onUndo = model::undoRecord,
            onUndoChip = model::undoLast,
            modifier = Modifier.padding(horizontal = Dimens.spaceSm)
        )
    }
}
