/*
 * Builds the receiving work screen from the view model's state. It first shows any overlays: the
 * over-scan dialog, the "More" or adjust-reason sheet, and the quantity sheet. Then it either
 * hands the whole screen to the unidentified-goods flow or builds the scaffold with header, action
 * rail, menu and body. The caller owns the sheetOpen, qtyOpen and moreOpen flags; this function
 * only flips them from callbacks, so the next recomposition shows the matching overlay. Picked
 * quantities go to model.item and picked reasons go to model.submitReason.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.theme.Dimens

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
            onPick = model::submitReason,
            onDismiss = { sheetOpen.value = null },
        )
        null -> {}
    }

    // Лист количества: при раскладке — ввод счётчиком, иначе — количество отложенной позиции.
    if (qtyOpen.value && putMode) {
        // A missing series count falls back to 0, so the note text always gets a number.
        val series = putSeries(ui) ?: 0
        // The box label is used only when a target exists and nothing is held; with a held item,
        // box is null and the generic title is shown.
        val box = ui.put.target?.takeIf { ui.held == null }?.let { putShort(it.code) }
        val noteText = stringResource(R.string.rcvput_qty_note)
        val writeText = stringResource(R.string.rcvput_qty_write)
        // In put mode the sheet is capped at max 1, while the held-item branch uses the held
        // quantity.
        QtySheet(
            max = 1,
            onDone = { qty -> model.item(qty); qtyOpen.value = false },
            onDismiss = { qtyOpen.value = false },
            title = box?.let { stringResource(R.string.rcvput_qty_title_in, it) } ?: stringResource(R.string.rcvput_qty_title),
            note = { n -> noteText.format(n, series) },
            writeDigits = { n -> writeText.format(n) },
        )
    } else if (qtyOpen.value) {
        // With nothing held, no sheet is drawn even though qtyOpen stays true.
        ui.held?.let { held ->
            QtySheet(
                max = held.qty,
                onDone = { qty -> model.item(qty); qtyOpen.value = false },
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
        info = { Header(title, sub, isBox, ui, client) },
        actions = { ActionsRail(putMode, model, isIntent, isBox, ui) },
        menu = actions,
        wide = isBox || isIntent || putMode,
    ) { padding ->
        Body(padding, client, isIntent, putMode, isBox, model, onBack, onChangeMode, qtyOpen, ui, moreOpen, onAction, sheetOpen)
    }

    // Box sheets are drawn after the scaffold and only in box mode.
    if (isBox) BoxSheets(ui, model)
}
