/*
 * Hosts the receiving screen by collecting the view model's state while the lifecycle allows it,
 * starting the view model for the given receipt, mode and client, and passing resume and pause on
 * to it. The screen works out client-dependent flags and keeps dialog flags that survive
 * recreation, then hands them to screenContent with the navigation callbacks. Each new beep in the
 * state plays a tone and a vibration.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.data.scan.rememberTonePlayer
import store.denco.assembler.data.scan.rememberVibration
import store.denco.assembler.ui.theme.AssemblerTheme
import androidx.compose.runtime.MutableState
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.theme.Dimens
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Undo
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import store.denco.assembler.ui.theme.tokens.WarehouseTokens
import android.content.Context
import androidx.compose.ui.platform.LocalContext
import store.denco.assembler.core.hhmmLabel
import store.denco.assembler.ui.canon.CanonStatusTone
import store.denco.assembler.ui.canon.CanonStatusView
import store.denco.assembler.ui.canon.CanonStatusZone
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import store.denco.assembler.ui.theme.tnum

private const val SLOT_LEFT = 0.8f
private const val SLOT_RIGHT = 1.2f

/**
 * Экран приёмки: связывает view model, сохраняемое состояние экрана и побочные эффекты
 * (инициализация, возобновление, звук и вибрация на скан) и рисует содержимое в теме приложения.
 *
 * `initialScan` — код, с которым экран открывается сразу; `clientId` — клиент, если экран открыт из его карточки.
 */
@Composable
fun ReceiveWorkScreen(
    receiptId: String,
    mode: ReceiveMode,
    onClose: () -> Unit,
    onMyActions: () -> Unit,
    onWhereIs: () -> Unit,
    viewModel: ReceiveWorkViewModel = hiltViewModel(),
    initialScan: String? = null,
    clientId: Int? = null,
    onSwitchMode: (orig: ReceiveMode, code: String) -> Unit = { _, _ -> },
    onFoundHere: () -> Unit = {},
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Флаги экрана, переживающие пересоздание.
    val showHint = rememberSaveable { mutableStateOf(false) }
    val showModeDialog = rememberSaveable { mutableStateOf(false) }
    val showExitDialog = rememberSaveable { mutableStateOf(false) }

    // init runs again whenever receiptId, mode or clientId changes; initialScan is not a key, so a
    // different initial code alone does not trigger another init.
    LaunchedEffect(receiptId, mode, clientId) {
        viewModel.init(receiptId, mode, initialScan, clientId)
    }

    // Remembered per view model and onClose, so the back handler keeps one identity across
    // recompositions; onClose goes to the view model's onBack instead of being called here.
    val handleBack = remember(viewModel, onClose) { { closeReceiveSession(viewModel, onClose) } }

    // Коробочный и паллетный режимы без клиента; паллетный — ещё и не в корректировке.
    val boxWithoutClient = state.mode == ReceiveMode.BOX && clientId == null
    // Example: PALLET mode with clientId null and adjustMode true gives false, while BOX mode with
    // clientId null still gives boxWithoutClient true.
    val palletWithoutClient =
        state.mode == ReceiveMode.PALLET && clientId == null && !state.adjustMode

    val putFlow = state.putFlow

    // onResume runs on every resume and onPause on pause or disposal; both restart when receiptId
    // or mode changes.
    LifecycleResumeEffect(receiptId, mode) { resumeReceiveEffect(viewModel, this) }

    // Звук и вибрация на каждый новый сигнал скана.
    val playTone = rememberTonePlayer()
    val vibrate = rememberVibration()
    // Keyed on beep, so a null beep plays nothing and a signal equal to the previous one does not
    // replay.
    LaunchedEffect(state.beep) {
        state.beep?.let { signal ->
            playTone(signal.feel.tones)
            vibrate(signal.feel.vibration)
        }
    }

    AssemblerTheme {
        screenContent(
            state = state,
            viewModel = viewModel,
            showHint = showHint,
            putFlow = putFlow,
            showModeDialog = showModeDialog,
            palletWithoutClient = palletWithoutClient,
            boxWithoutClient = boxWithoutClient,
            onBack = handleBack,
            onFoundHere = onFoundHere,
            onMyActions = onMyActions,
            onWhereIs = onWhereIs,
            showExitDialog = showExitDialog,
            onClose = onClose,
            onSwitchMode = onSwitchMode,
        )
    }
}

/*
 * Builds Compose state holders for optional and plain boolean flags, with private helpers that
 * read or write them. Closing a receive session calls the view model before the caller's callback.
 * The resume effect loads boxes and returns a pause/dispose handler.
 */
fun onReceiveModeSelected(receiveMode: ReceiveMode, workSessionId: String?) {
}

fun onCancelReceive() {
}

/**
 * Starting at null lets callers tell "no answer yet" apart from an explicit true or false.
 */
fun newOptionalBooleanState(): MutableState<Boolean?> =
    mutableStateOf(
        value = null,
    )

private fun readOptionalBoolean(
    state: MutableState<Boolean?>,
): Boolean? =
    state.value

fun newBooleanState(): MutableState<Boolean> =
    mutableStateOf(
        value = false,
    )

private fun readBoolean(
    state: MutableState<Boolean>,
): Boolean =
    state.value

private fun writeBoolean(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

fun newFlagState(): MutableState<Boolean> =
    mutableStateOf(false)

private fun readFlag(
    state: MutableState<Boolean>,
): Boolean =
    state.value

private fun writeFlag(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

fun closeReceiveSession(
    model: ReceiveWorkViewModel,
    onClosed: () -> Unit,
) {
    // onClosed runs only after closeSession returns, so the callback follows the session close.
    model.closeSession()
    onClosed()
}

// Reloads the boxes every time the screen is resumed.
fun resumeReceiveEffect(
    model: ReceiveWorkViewModel,
    scope: LifecycleResumePauseEffectScope,
): LifecyclePauseOrDisposeEffectResult {
    // Loading happens directly in the resume callback, before the pause handler is registered.
    model.loadBoxes()

    // The returned handler is empty, so pausing or disposing runs no extra work.
    return scope.onPauseOrDispose {}
}

/*
 * Builds the receiving work screen from the view model's state. It first shows any overlays: the
 * over-scan dialog, the "More" or adjust-reason sheet, and the quantity sheet. Then it either
 * hands the whole screen to the unidentified-goods flow or builds the scaffold with header, action
 * rail, menu and body. The caller owns the sheetOpen, qtyOpen and moreOpen flags; this function
 * only flips them from callbacks, so the next recomposition shows the matching overlay. Picked
 * quantities go to model.item and picked reasons go to model.submitReason.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ReceiveWorkScreenContent(
    sheetOpen: MutableState<Boolean?>,
    model: ReceiveWorkViewModel,
    putMode: Boolean,
    qtyOpen: MutableState<Boolean>,
    isIntent: Boolean,
    isBox: Boolean,
    onBack: () -> Unit,
    uiState: State<ReceiveWorkState>,
    onMoreAction: () -> Unit,
    onMyActions: () -> Unit,
    onWhereIs: () -> Unit,
    moreOpen: MutableState<Boolean>,
    onChangeMode: () -> Unit,
    onAction: (Any?, Any?) -> Unit,
) {
    val ui by uiState

    // The overlays are emitted before the unidentified-flow check below, so they still show when
    // that flow replaces the screen.
    ui.over?.let { over ->
        OverScanDialog(over, ui.receiptTitle?.inText, model)
    }

    // true — лист «Ещё», false — лист причины корректировки, null — листа нет.
    when (sheetOpen.value) {
        true -> ModalBottomSheet(
            onDismissRequest = { sheetOpen.value = null },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        ) {
            MoreActionsSheet(sheetOpen, onMoreAction, model, ui)
        }
        false -> AdjustReasonSheet(
            stringResource(R.string.rcv_reason_title_surplus),
            onSelect = model::markSurplus,
            onDismiss = { sheetOpen.value = null },
        )
        null -> {}
    }

    // Лист количества: при раскладке — ввод счётчиком, иначе — количество отложенной позиции.
    if (qtyOpen.value && putMode) {
        // A missing series count falls back to 0, so the note text always gets a number.
        val series = ui.putSeries() ?: 0
        // The box label is used only when a target exists and nothing is held; with a held item,
        // box is null and the generic title is shown.
        val box = ui.put.target?.takeIf { ui.held == null }?.let { putShort(it.code) }
        val noteText = stringResource(R.string.rcvput_qty_note)
        val writeText = stringResource(R.string.rcvput_qty_write)
        // In put mode the sheet is capped at max 1, while the held-item branch uses the held
        // quantity.
        QtySheet(
            initial = 1,
            onDone = { qty -> model.setQty(qty); qtyOpen.value = false },
            onDismiss = { qtyOpen.value = false },
            title = box?.let { stringResource(R.string.rcvput_qty_title_in, it) } ?: stringResource(R.string.rcvput_qty_title),
            note = { n -> noteText.format(n, series) },
            doneLabel = { n -> writeText.format(n) },
        )
    } else if (qtyOpen.value) {
        // With nothing held, no sheet is drawn even though qtyOpen stays true.
        ui.held?.let { held ->
            QtySheet(
                initial = held.qty,
                onDone = { qty -> model.setQty(qty); qtyOpen.value = false },
                onDismiss = { qtyOpen.value = false },
            )
        }
    }

    val client = ui.client
    // Title priority: the intent title, then the client name, then the receipt owner, then the
    // default receiving title.
    val title =
        if (isIntent) stringResource(R.string.intent_3_title)
        else client?.name ?: ui.receiptTitle?.owner ?: stringResource(R.string.wms_receiving_title)

    val narrow = LocalConfiguration.current.screenWidthDp < Dimens.StockNarrow.value
    // Put mode is always compact and plain receiving never is; box and intent modes defer to
    // boxCompact().
    val compact =
        if (putMode) true
        else if (!isBox && !isIntent) false
        else boxCompact()

    // Подпись под заголовком; в компактном виде её нет.
    val sub =
        if (compact) null
        else if (isIntent) ui.pallet?.owner ?: ui.receiptTitle?.owner
        else if (isBox && narrow) stringResource(R.string.rcvb_sub_short)
        else if (isBox) ui.receiptTitle?.let { stringResource(R.string.rcvb_sub, it.date) } ?: stringResource(R.string.rcvb_sub_short)
        else ui.receiptTitle?.let { stringResource(R.string.stk_supply_from, it.date) }

    val myActions = stringResource(R.string.rcv_my_actions)
    val whereIs = stringResource(R.string.rcv_where_is)
    val manual = stringResource(R.string.more_manual)
    val adjust = stringResource(R.string.rcv_adjust_stock)
    val changeMode = stringResource(R.string.stk_change_mode)
    val actions = buildList<Pair<String, () -> Unit>> {
        add(myActions to onMyActions)
        add(whereIs to onWhereIs)
        add(manual to { moreOpen.value = true })
        // The adjust entry appears only without a client and outside adjust mode; it opens the
        // reason sheet by setting sheetOpen to false.
        if (client == null && !ui.adjustMode) add(adjust to { sheetOpen.value = false })
        // Mode change is offered only without a client and only in put, box or intent modes.
        if (client == null && (ui.mode.putsGoods || isBox || isIntent)) add(changeMode to onChangeMode)
    }

    // Поток неопознанного товара заменяет весь экран приёмки.
    if (ui.unid != null) {
        UnidentifiedFlowHost(ui, model)
        // Returning here skips the scaffold and BoxSheets entirely.
        return
    }

    ScreenScaffold(
        title = title,
        onBack = onBack,
        titleContent = { sessionHeader(title, sub, isBox, rememberUpdatedState(ui), client) },
        actions = { ActionsRail(putMode, model, isIntent, isBox, ui) },
        menuItems = actions,
    ) { padding ->
        Body(padding, client, isIntent, putMode, isBox, model, onBack, onChangeMode, qtyOpen, ui, moreOpen, onAction, sheetOpen)
    }

    // Box sheets are drawn after the scaffold and only in box mode.
    if (isBox) BoxSheets(ui, model)
}

/*
 * Builds pieces of the receive-work screen and routes their user actions to ReceiveWorkViewModel
 * and to the Boolean states that hold sheet and panel visibility. Small helpers pair a visibility
 * change with a model call, so callers cannot skip the close step. The reason sheet, the session
 * header and the scaffold actions all read the same ReceiveWorkUiState through readUiState, so
 * each draws from one current snapshot. The scaffold actions pick exactly one action from that
 * state by priority.
 */
/**
 * This passes null to setSheetOpen, exactly as closeSheet does, so the two helpers have the same
 * effect.
 */
private fun clearSheetState(state: MutableState<Boolean>) = setSheetOpen(state, null)

private fun closeSheet(state: MutableState<Boolean>) = setSheetOpen(state, null)

private fun showSheet(state: MutableState<Boolean>) = setSheetOpen(state, true)

private fun closePanel(state: MutableState<Boolean>) = setPanelOpen(state, false)

private fun openAdjustPanel(state: MutableState<Boolean>) = setPanelVisible(state, true)

/**
 * The panel is closed before the model call, so the close request has already been made whatever
 * putMore then does or throws.
 */
private fun putMoreAndClosePanel(model: ReceiveWorkViewModel, state: MutableState<Boolean>, cases: Int) {
    closePanel(state)
    model.putMore(cases)
}

private fun setQtyAndClosePanel(model: ReceiveWorkViewModel, state: MutableState<Boolean>, qty: Int) {
    closePanel(state)
    model.setQty(qty)
}

private fun formatSingleLabel(template: String, amount: Int): String = template.format(amount)

/**
 * The second amount fills the first slot, and the total fills the second slot. For example,
 * firstAmount 3 and secondAmount 2 call format(2, 5).
 */
private fun formatPairLabel(template: String, firstAmount: Int, secondAmount: Int): String = template.format(secondAmount, firstAmount + secondAmount)

@Composable
private fun ColumnScope.reasonSheetContent(
    showSheet: MutableState<Boolean>,
    onPickedReason: () -> Unit,
    model: ReceiveWorkViewModel,
    uiState: State<ReceiveWorkUiState>,
) {
    Column(
        modifier = Modifier.padding(
            start = Dimens.SpaceSm,
            end = Dimens.SpaceSm,
            bottom = Dimens.SpaceLg,
        ),
    ) {
        // The owner is null when the state has no receiptTitle or that title has no owner, and
        // ReasonCard then gets a null clientRef.
        val owner = readUiState(uiState).receiptTitle?.owner
        // The callbacks are remembered by their captured values, so ReasonCard gets stable lambdas
        // until the sheet state, the callback or the model changes.
        ReasonCard(
            clientName = owner,
            onPick = remember(model, showSheet, onPickedReason) {
                { choice: AdjustChoice ->
                    model.enableAdjust(choice)
                    // The model records the adjust choice first, and only then is the sheet
                    // closed and the pick reported.
                    closeSheet(showSheet)
                    onPickedReason()
                }
            },
        )
    }
}

/**
 * Session title with the adjust choice (only when a client is set) and an
 * optional short sub-label.
 */
@Composable
internal fun sessionHeader(
    primary: String?,
    subtitle: String?,
    showReceiptNum: Boolean,
    uiState: State<ReceiveWorkUiState>,
    clientRef: ClientRef?,
) {
    // Without a client the adjust value is dropped even if the state holds one, so SessionTitle
    // gets null.
    val adjust = readUiState(uiState).adjust.takeIf { clientRef != null }
    SessionTitle(
        title = primary.orEmpty(),
        subtitle = subtitle,
        adjust = adjust,
        subtitleShort = if (showReceiptNum) stringResource(R.string.rcvb_sub_short) else null,
    )
}

/**
 * Trailing actions of the screen scaffold: undo of staged writes, the queue
 * chip, or undo of the last operation.
 */
@Composable
internal fun RowScope.scaffoldActions(
    isAddPosture: Boolean,
    model: ReceiveWorkViewModel,
    fullBatchReceipt: Boolean,
    isAdjustMode: Boolean,
    uiState: State<ReceiveWorkUiState>,
) {
    // The first history entry is the one the undo-last branch checks. Empty history gives null,
    // and that branch is then skipped.
    val last = readUiState(uiState).history.firstOrNull()
    // A missing pallet counts as zero queued, which keeps the queue chip hidden.
    val queued = readUiState(uiState).pallet?.queued ?: 0

    // Branches are tried in order, and the first match wins. The add posture always shows staged
    // undo, even when items are queued. If no branch matches, no action is drawn.
    when {
        isAddPosture -> {
            val undoDescription = stringResource(R.string.cm_split_undo)
            // With no staged writes the button stays visible but disabled, and its icon takes the
            // tertiary tint.
            val hasStaged = readUiState(uiState).put.writes.isNotEmpty()
            IconButton(
                onClick = remember(model) { model::undoPut },
                modifier = Modifier.semantics { contentDescription = undoDescription },
                enabled = hasStaged,
            ) {
                // Tint follows whether anything is staged.
                Icon(
                    imageVector = Icons.AutoMirrored.Outlined.Undo,
                    contentDescription = null,
                    tint = if (hasStaged) {
                        WarehouseTokens.stockAccentText
                    } else {
                        WarehouseTokens.stockInkTertiaryLarge
                    },
                )
            }
        }
        // For example, a full-batch receipt with 4 queued shows the chip instead of undo-last,
        // even when that entry is undoable.
        fullBatchReceipt && queued > 0 -> {
            QueueChip(queued)
        }
        (fullBatchReceipt || isAdjustMode) &&
            last != null && last.id in readUiState(uiState).undoable -> {
            // This is reached only in full-batch or adjust mode, and only when the first history
            // entry's id is in the undoable set.
            val undoDescription = stringResource(R.string.rcvb_undo_last)
            IconButton(
                onClick = { model.undoRecord(last) },
                modifier = Modifier.semantics { contentDescription = undoDescription },
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Outlined.Undo,
                    contentDescription = null,
                )
            }
        }
    }
}

/*
 * Decides what the command area of the receive screen shows for the current UI state. CommandZone
 * checks in a fixed order: an open question first, then an error, then goods-putting mode, then
 * the plain command, so a question always hides a pending error. Every answer handler is a call on
 * the view model. holderWords builds the extra detail line for a box that is already bound
 * elsewhere. ShelfStatus is the idle prompt used while goods are being put away.
 */
/**
 * Command area of the receive screen: an open question is shown as a yes/no zone, otherwise a
 * refusal if there is an error, otherwise the shelf status or the plain command.
 */
@Composable
internal fun CommandZone(
    state: ReceiveWorkUiState,
    compact: Boolean,
    model: ReceiveWorkViewModel,
    onSurplus: () -> Unit,
    onChangeQty: () -> Unit,
) {
    // Copying the question into a local val lets the `is` checks below smart-cast it, which a
    // property read does not allow.
    val question = state.question
    if (question == Question.NotInReceipt) {
        val receipt = state.receiptTitle
        QuestionZone(
            question =
                receipt?.let { stringResource(R.string.rcv_q_not_in_receipt_of, it.inText) }
                    ?: stringResource(R.string.rcv_q_not_in_receipt),
            yesLabel = stringResource(R.string.rcv_q_surplus),
            onYes = onSurplus,
            noLabel = stringResource(R.string.rcv_q_set_aside),
            onNo = remember(model) { model::setAside },
            compact = compact,
        )
    } else if (question is Question.BoxBoundElsewhere) {
        // With no holder, the prompt falls back to the question's own message and holderWords
        // returns null.
        val holder = question.holder
        QuestionZone(
            question = holder?.let { stringResource(R.string.rcv_q_box_bound) } ?: question.message,
            yesLabel = stringResource(R.string.rcv_q_box_relabel),
            onYes = remember(model) { model::confirmRebind },
            noLabel = stringResource(R.string.rcv_q_box_postpone),
            onNo = remember(model) { model::setAside },
            compact = compact,
            answer = holderWords(LocalContext.current, question, model.userKey()),
        )
    } else if (question is Question.ConfirmQty) {
        QuestionZone(
            question = stringResource(R.string.rcv_q_qty, question.qty),
            yesLabel = stringResource(R.string.rcv_q_qty_yes, question.qty),
            onYes = remember(model, question) { { model.confirmQty(question.qty) } },
            noLabel = stringResource(R.string.rcv_q_change),
            onNo = remember(model, onChangeQty) {
                {
                    // The question is dismissed before the quantity change is opened.
                    model.dismissQuestion()
                    onChangeQty()
                }
            },
            compact = compact,
        )
    } else if (question is OnOtherPallet) {
        // Nothing is drawn here for this question.
    } else if (state.error != null) {
        // Reached only when no question is open.
        Refusal(
            error = state.error,
            stopped = state.stop,
            onRetract = remember(model) { model::clearError },
        )
    } else if (state.mode.putsGoods) {
        ShelfStatus(state)
    } else {
        Command(state, compact)
    }
}

private fun holderWords(context: Context, q: Question.BoxBoundElsewhere, me: String): String? {
    val holder = q.holder ?: return null
    // The binding user is compared as a string with model.userKey() to choose "by you" or "by
    // other"; a null id leaves this part out.
    val who = holder.boundByUserId?.let {
        context.getString(
            if (it.toString() == me) R.string.rcv_q_box_by_you else R.string.rcv_q_box_by_other,
        )
    }
    val at = hhmmLabel(holder.boundAt)
        ?.let { context.getString(R.string.rcv_q_box_at, it) }
    // Null parts are dropped and the rest are joined with " · ", so a location and a who text
    // alone give "location · who". If every part is missing, the empty result becomes null.
    return listOfNotNull(
        huLabel(context, null, holder.handlingUnitCode),
        holder.location,
        holder.receiptNumber,
        who,
        at,
    ).joinToString(" · ").ifBlank { null }
}

/**
 * Idle status block telling the worker to scan the shelf or the item, depending on the step.
 */
@Composable
private fun ShelfStatus(state: ReceiveWorkUiState) {
    // SCAN_WHERE asks for the shelf; every other step asks for the item.
    val text =
        stringResource(
            if (state.step == WorkStep.SCAN_WHERE) R.string.rcv_cmd_scan_shelf else R.string.rcv_scan_item,
        )
    CanonStatusZone(CanonStatusView(CanonStatusTone.Idle, text, busy = state.busy), false)
}

/*
 * Builds the bottom action row of the receive work screen from the current UI state, wiring its
 * buttons to the view model. The mode, plus whether something is held or a holder is set, decides
 * a nullable label-and-action pair for each side. The row then lays out each pair as a weighted
 * slot, or as an empty spacer of the same weight.
 */
/** Bottom row of the receive screen: a quantity or box slot on the left and a
 *  hands/holder action slot on the right, depending on the receive mode. */
@Composable
internal fun BottomSlots(
    state: ReceiveWorkUiState,
    model: ReceiveWorkViewModel,
    onQty: () -> Unit,
) {
    val held = state.held
    // Each side is either null or a label paired with an action. The casts to () -> Unit make
    // every branch yield the same pair type.
    val (left, right) = when (state.mode) {
        ReceiveMode.SHELF, ReceiveMode.PUT -> when {
            held != null -> ("×${held.qty}" to onQty) to
                (stringResource(R.string.rcv_release_hands) to model::releaseHands as (() -> Unit))
            else -> null to null
        }
        // In BOX mode only a damaged-box button appears, on the left, and only while something is
        // held. The right side always stays empty.
        ReceiveMode.BOX -> if (held == null) null to null
        else (stringResource(R.string.rcv_box_damaged_btn) to model::markBoxDamaged as (() -> Unit)) to null
        // Held is checked before holder, so when both are set the release-hands action wins over
        // finishing the pallet.
        ReceiveMode.PALLET -> when {
            held != null -> null to
                (stringResource(R.string.rcv_release_hands) to model::releaseHands as (() -> Unit))
            state.holder != null -> null to
                (stringResource(R.string.rcv_pallet_done) to model::releaseHolder as (() -> Unit))
            else -> null to null
        }
        // While holding, UNPACK shows the quantity plus a return-to-container action. With only a
        // holder set, it offers switching to another container.
        ReceiveMode.UNPACK -> when {
            held != null -> ("×${held.qty}" to onQty) to
                (stringResource(R.string.rcv_back_to_container) to model::releaseHands as (() -> Unit))
            state.holder != null -> null to
                (stringResource(R.string.wms_stock_action_other_container) to model::releaseHolder as (() -> Unit))
            else -> null to null
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("stock-panel")
            .heightIn(min = WarehouseTokens.stockPanelHeight)
            .background(Color.White)
            .padding(horizontal = Dimens.SpaceSm, vertical = Dimens.SpaceXs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSm),
    ) {
        // Weights split the space left after spacing, e.g. 0.8 to 1.2 gives 40% left and 60%
        // right; BOX splits it evenly.
        val (leftWeight, rightWeight) = if (state.mode == ReceiveMode.BOX) 1f to 1f else 0.8f to 1.2f

        // An empty slot keeps its share of the row as a spacer; quantity slots take the mode colour.
        left?.let { (label, action) ->
            Slot(label, action, if (label.startsWith("×")) state.mode.color else null, leftWeight)
        } ?: Spacer(Modifier.weight(leftWeight))
        // The right slot is called without a colour argument.
        right?.let { (label, action) ->
            Slot(label, action, weight = rightWeight)
        } ?: Spacer(Modifier.weight(rightWeight))
    }
}

/*
 * Renders a rounded count badge for unsent items, with a cloud-off icon followed by the number, in
 * the attention colours of the warehouse theme. The visible text is only the bare number, so the
 * whole chip gets one spoken summary built from a string resource, while the icon stays silent.
 */
// Chip that shows how many items are still waiting to be sent.
@Composable
fun QueueChip(count: Int) {
    // The count fills the resource's format argument, giving screen readers a full phrase instead
    // of a lone digit.
    val summary = stringResource(R.string.home_unsent, count)
    // heightIn sets only a minimum, so larger text can make the chip taller instead of being
    // clipped.
    Surface(
        modifier =
            Modifier
                .heightIn(min = Dimens.rcvPalletChip)
                .padding(end = Dimens.spaceXxs)
                .semantics { contentDescription = summary },
        shape = CircleShape,
        color = WarehouseTokens.stockAttentionContainer,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = Dimens.spaceSm),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Left without a description because the Surface's semantics already announce the
            // summary.
            Icon(
                Icons.Outlined.CloudOff,
                contentDescription = null,
                modifier = Modifier.size(Dimens.rcvIconSmall),
                tint = WarehouseTokens.stockAttentionInk,
            )
            // The count is shown unformatted and uncapped, so 1200 renders as "1200".
            Text(
                "$count",
                color = WarehouseTokens.stockAttentionInk,
                style = tnum(TextStyle(fontSize = 16.sp, fontWeight = FontWeight.W700)),
            )
        }
    }
}
