/*
 * Builds the Compose screen for taking stock out of a storage place: the operator scans a source,
 * works with its placements or batches, collects items into a "hand" load, then writes them off,
 * returns them or cancels a batch. The screen keeps no workflow state of its own. It renders
 * StockRemoveViewModel's state flow and passes user actions back to that view model's on… methods,
 * except leaving, which goes to onClose. RemoveActionPanel picks its buttons by one fixed priority
 * of checks: expanded card, then non-empty hand, then a selected batch in packs view, then a
 * chosen source. That order must stay the same in each label and click branch. Boolean flags in
 * the state open three overlays: the reason sheet, the batch confirm sheet and the exit dialog.
 */
package store.denco.assembler.feature.wms.remove

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.scan.rememberScanOutcomeFeedback
import store.denco.assembler.data.wms.AdjustReason
import store.denco.assembler.data.wms.PlacementItemOut
import store.denco.assembler.ui.canon.CanonActionPanel
import store.denco.assembler.ui.canon.CanonStatusTone
import store.denco.assembler.ui.canon.CanonStatusView
import store.denco.assembler.ui.canon.CanonStatusZone
import store.denco.assembler.ui.canon.CanonTargetStrip
import store.denco.assembler.ui.component.ActionButton
import store.denco.assembler.ui.component.ActionSpec
import store.denco.assembler.ui.component.CollapsibleScanInput
import store.denco.assembler.ui.component.DencoListRow
import store.denco.assembler.ui.component.DencoLoader
import store.denco.assembler.ui.component.KeepScreenOn
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.theme.AssemblerTheme
import store.denco.assembler.ui.theme.Dimens

/**
 * Entry point of the screen. The preset source applies only when both initialLocationId and
 * initialPlaceCode are given, and onClose is the only way out.
 */
@Composable
fun StockRemoveScreen(
    initialLocationId: String? = null,
    initialPlaceCode: String? = null,
    onClose: () -> Unit,
    viewModel: StockRemoveViewModel = hiltViewModel(),
) {
    // Collected with the lifecycle, so the flow is observed only while the screen is at least
    // started; every branch below reads this snapshot.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val feedback = rememberScanOutcomeFeedback()

    // Опциональный предзаданный источник.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs each time the screen enters composition, not on
        // recomposition; a lone id or a lone code is ignored.
        val id = initialLocationId
        val code = initialPlaceCode
        if (id != null && code != null) viewModel.onSetSource(id, code)
    }

    // Разовые сигналы исхода от ViewModel → обратная связь.
    LaunchedEffect(viewModel) { viewModel.feedback.collect { feedback(it) } }

    // Защита от потери набранного груза.
    BackHandler {
        // Mirrors the toolbar onBack below: with items in hand the system back key opens the exit
        // dialog instead of closing, so both copies must change together.
        if (state.hand.isNotEmpty()) viewModel.onShowExitConfirm(true) else onClose()
    }
    KeepScreenOn()

    AssemblerTheme {
        // The panel callbacks pass current state back into the view model. onTakeExpanded takes
        // the full qtyOnHand of the expanded placement and sends nothing if the id is null or the
        // item is gone from placements. onResetBatch resends the selected key, or an empty string
        // when none is selected. onExpand resends the expanded id.
        ScreenScaffold(
            title = stringResource(R.string.stock_remove_title),
            onBack = {
                // При наборе груза «Назад» спрашивает подтверждение (см. BackHandler выше).
                if (state.hand.isNotEmpty()) viewModel.onShowExitConfirm(true) else onClose()
            },
            thumbZone = {
                CollapsibleScanInput(
                    label =
                        if (state.hand.isEmpty()) {
                            // An empty hand means the next scan names the source; once something
                            // is held, the prompt switches to the destination.
                            stringResource(R.string.remove_scan_source)
                        } else {
                            stringResource(R.string.remove_scan_dest)
                        },
                    enabled = true,
                    onScan = viewModel::onScan,
                )
                RemoveActionPanel(
                    state = state,
                    onTakeAll = viewModel::onTakeAll,
                    onReturn = viewModel::onReturn,
                    onWriteOff = { viewModel.onShowReasonSheet(true) },
                    onStorno = { viewModel.onShowConfirmSheet(true) },
                    onResetBatch = { viewModel.onSelectBatch(state.selectedBatchKey.orEmpty()) },
                    onExpand = { viewModel.onExpandItem(state.expandedItemId) },
                    onTakeExpanded = {
                        val id = state.expandedItemId
                        val out = state.placements.find { it.inventoryItemId == id }
                        if (id != null && out != null) viewModel.onTakeItem(id, out.qtyOnHand)
                    },
                    modifier =
                        Modifier.testTag(
                            "remove-panel",
                        ).padding(horizontal = Dimens.SpaceSm, vertical = Dimens.SpaceMd),
                )
            },
        ) { padding ->
            Column(Modifier.fillMaxSize().padding(padding)) {
                // Контекст работы — общая канон-полоса.
                CanonTargetStrip(
                    code = state.sourceLocationCode,
                    hint = stringResource(R.string.remove_scan_hint),
                    kind =
                        if (state.view == RemoveView.Lying) {
                            // The kind text follows the current view, and tapping it calls
                            // onToggleView; the detail shows handQty only while the hand is
                            // non-empty.
                            stringResource(
                                R.string.remove_view_lying,
                            )
                        } else {
                            stringResource(R.string.remove_view_packs)
                        },
                    detail = if (state.hand.isEmpty()) "" else stringResource(R.string.remove_take_n, state.handQty),
                    narrow = false,
                    onOpenModes = viewModel::onToggleView,
                    modifier = Modifier.testTag("remove-strip"),
                )
                // The reserve prompt action is wired to onTakeReserved; toStatusView decides
                // whether it is shown.
                CanonStatusZone(
                    status = state.toStatusView(viewModel::onTakeReserved),
                    collapseIdle = false,
                    modifier = Modifier.testTag("remove-status").fillMaxWidth(),
                )
                // weight(1f) gives the list whatever height the strip and status leave, so only
                // this area scrolls.
                Box(Modifier.weight(1f)) {
                    // While placements load, a four-row placeholder replaces the list in both
                    // views.
                    if (state.placementsLoading) {
                        DencoLoader(rows = 4)
                    } else {
                        LazyColumn(
                            Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(Dimens.SpaceSm),
                        ) {
                            // The view flag decides which rows fill the same LazyColumn, so
                            // switching views replaces the items instead of adding to them.
                            when (state.view) {
                                RemoveView.Lying ->
                                    placementItems(state.placements, state.expandedItemId) {
                                        // A tap sends that row's inventoryItemId, which also
                                        // drives the expanded card and the primary button below.
                                        viewModel.onExpandItem(it)
                                    }
                                // Packs view shows batches, marks selectedBatchKey, and a tap
                                // sends that batch key to onSelectBatch.
                                RemoveView.Packs ->
                                    removePacks(state.batches, state.selectedBatchKey) { viewModel.onSelectBatch(it) }
                            }
                        }
                    }
                }
            }
        }

        // Opened by the write-off action while something is held; the chosen reason goes to
        // onListenAdjust, and a swipe or outside tap clears the flag.
        if (state.showReasonSheet) {
            ModalBottomSheet(
                onDismissRequest = { viewModel.onShowReasonSheet(false) },
                sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            ) {
                ReasonSheet(
                    onPick = { viewModel.onListenAdjust(it) },
                    onDismiss = { viewModel.onShowReasonSheet(false) },
                )
            }
        }
        // Copied into a local so the null check smart-casts; if the flag is set but no batch is
        // selected, no sheet appears.
        val selectedBatch = state.selectedBatch
        if (state.showConfirmSheet && selectedBatch != null) {
            ModalBottomSheet(
                onDismissRequest = { viewModel.onShowConfirmSheet(false) },
                modifier = Modifier.testTag("remove-confirm-sheet"),
                sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            ) {
                ConfirmBatchSheet(
                    batch = selectedBatch,
                    onConfirm = viewModel::onStornoSelectedBatch,
                    onDismiss = { viewModel.onShowConfirmSheet(false) },
                )
            }
        }

        // Confirm calls onClose directly without telling the view model; the dismiss button and
        // outside taps only clear the flag. The title carries handQty.
        if (state.showExitConfirm) {
            AlertDialog(
                onDismissRequest = { viewModel.onShowExitConfirm(false) },
                confirmButton = {
                    TextButton(onClick = onClose) { Text(stringResource(R.string.remove_exit_confirm)) }
                },
                dismissButton = {
                    TextButton(onClick = { viewModel.onShowExitConfirm(false) }) {
                        Text(stringResource(R.string.remove_exit_stay))
                    }
                },
                title = { Text(stringResource(R.string.remove_exit_title, state.handQty)) },
                text = { Text(stringResource(R.string.remove_exit_text)) },
            )
        }
    }
}

/**
 * Lays out a two-slot panel: the secondary button goes in the lambda argument and the primary in
 * the trailing lambda, each taking half the width through weight(1f).
 */
@Composable
private fun RemoveActionPanel(
    state: StockRemoveState,
    onTakeAll: () -> Unit,
    onReturn: () -> Unit,
    onWriteOff: () -> Unit,
    onStorno: () -> Unit,
    onResetBatch: () -> Unit,
    onExpand: () -> Unit,
    onTakeExpanded: () -> Unit,
    modifier: Modifier = Modifier,
) {
    CanonActionPanel(
        modifier,
        null,
        {
            // Вторичное действие: свернуть карточку, вернуть груз или сбросить выбор партии.
            val label =
                when {
                    // The priority is expanded card, then held items, then a selected batch in
                    // packs view; with none of these there is no secondary button.
                    state.expandedItemId != null -> stringResource(R.string.remove_collapse)
                    state.hand.isNotEmpty() -> stringResource(R.string.remove_return)
                    state.view == RemoveView.Packs && state.selectedBatchKey != null ->
                        stringResource(R.string.remove_reset_batch)
                    else -> null
                }
            if (label != null) {
                ActionButton(
                    ActionSpec(
                        label,
                        ActionSpec.Kind.Outlined,
                        lines = 2,
                        onClick =
                            when {
                                // Same order as the label checks. The else branch is reached only
                                // when the label came from the packs-with-batch case, because
                                // otherwise no button is drawn.
                                state.expandedItemId != null -> onExpand
                                state.hand.isNotEmpty() -> onReturn
                                else -> onResetBatch
                            },
                    ),
                    Modifier.weight(1f),
                )
            } else {
                // An empty weighted Box keeps the primary button at half width when there is no
                // secondary action.
                Box(Modifier.weight(1f))
            }
        },
    ) {
        // Основное действие; без подходящего варианта — неактивное «Взять всё».
        val label: String? =
            when {
                // An expanded item with qtyOnHand 7 gives "take 7". If the id is no longer among
                // placements, the label is null and the button falls back to a disabled take-all.
                state.expandedItemId != null ->
                    state.placements
                        .firstOrNull { it.inventoryItemId == state.expandedItemId }
                        ?.let { stringResource(R.string.remove_take_n, it.qtyOnHand) }
                state.hand.isNotEmpty() -> stringResource(R.string.remove_write_off)
                state.view == RemoveView.Packs && state.selectedBatchKey != null -> {
                    // An unknown batch key shows a quantity of 0 rather than hiding the label.
                    val qty = state.batches.firstOrNull { it.batchKey == state.selectedBatchKey }?.canRemoveQty ?: 0
                    stringResource(R.string.remove_storno_slot, qty)
                }
                // Take-all is offered only when summed stock is above zero: quantities 3 and 0 sum
                // to 3 and enable it, while all zeros leave the label null.
                state.sourceLocationId != null ->
                    if (state.placements.sumOf { it.qtyOnHand } > 0) {
                        stringResource(R.string.remove_take_all)
                    } else {
                        null
                    }
                else -> null
            }
        // A null label shows take-all text but disabled. In packs view stornoEnabled also gates
        // the button, even when the label came from an expanded card or held items.
        ActionButton(
            ActionSpec(
                label ?: stringResource(R.string.remove_take_all),
                ActionSpec.Kind.Filled,
                enabled = label != null && (state.view != RemoveView.Packs || state.stornoEnabled),
                lines = 2,
                onClick =
                    when {
                        // Mirrors the label order. In packs view without a selected batch, the
                        // click still targets onStorno.
                        state.expandedItemId != null -> onTakeExpanded
                        state.hand.isNotEmpty() -> onWriteOff
                        state.view == RemoveView.Packs -> onStorno
                        else -> onTakeAll
                    },
            ),
            Modifier.weight(1f),
        )
    }
}

/**
 * Adds placement rows to the enclosing LazyColumn. An empty list adds one item keyed "empty" with
 * a message and returns before any rows.
 */
private fun LazyListScope.placementItems(
    placements: List<PlacementItemOut>,
    expandedItemId: String?,
    onExpand: (String) -> Unit,
) {
    if (placements.isEmpty()) {
        item("empty") { Text(stringResource(R.string.remove_no_placements)) }
        return
    }
    // inventoryItemId is the lazy key, so it must be unique within the list. It keeps each row's
    // identity when the list changes.
    items(placements, key = { it.inventoryItemId }) { item ->
        PlacementRow(
            item = item,
            expanded = item.inventoryItemId == expandedItemId,
            onClick = { onExpand(item.inventoryItemId) },
        )
    }
}

@Composable
private fun PlacementRow(
    item: PlacementItemOut,
    expanded: Boolean,
    onClick: () -> Unit,
) {
    // The top line shows the SKU code on the left and qtyOnHand on the right, with the product
    // name below.
    DencoListRow(onClick = onClick) {
        Row(Modifier.fillMaxWidth()) {
            Text(item.skuCode, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            Text(item.qtyOnHand.toString(), style = MaterialTheme.typography.titleMedium)
        }
        Text(
            item.productName,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The reserved badge appears only for a positive qtyAllocated, followed by the allocated
        // count.
        if (item.qtyAllocated > 0) {
            Text(
                stringResource(R.string.remove_reserved_badge) + " · " + item.qtyAllocated,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Only the expanded row shows who last placed the item, taken from lastReceipt; nothing is
        // shown when there is no receipt.
        if (expanded) {
            item.lastReceipt?.let { receipt ->
                // «Кто положил»: имя и дата вида ДД.ММ ЧЧ:ММ из ISO-отметки.
                val who =
                    buildString {
                        receipt.byName?.let { append(it) }
                        receipt.at?.let { at ->
                            if (isNotEmpty()) append(" ")
                            // An ISO value shaped YYYY-MM-DDTHH:MM:SS becomes "DD.MM HH:MM".
                            // Without a 'T' the time part is empty. A date part that does not
                            // split into three pieces drops the date. trim removes the leftover
                            // space.
                            val parts = at.substringBefore('T').split('-').takeIf { it.size == 3 }
                            val date = parts?.let { it[2] + "." + it[1] } ?: ""
                            append((date + " " + at.substringAfter('T', "").take(5)).trim())
                        }
                    }
                // A blank result, with neither a name nor a usable time, hides the line entirely.
                if (who.isNotBlank()) {
                    Text(
                        stringResource(R.string.remove_who_placed, who),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/**
 * Lists the write-off reasons as tappable rows; a tap passes the matching AdjustReason to onPick,
 * and closing the sheet is left to the caller.
 */
@Composable
private fun ReasonSheet(
    onPick: (AdjustReason) -> Unit,
    onDismiss: () -> Unit,
) {
    Column(Modifier.padding(Dimens.SpaceMd)) {
        Text(
            stringResource(R.string.remove_reason_title),
            Modifier.padding(bottom = Dimens.SpaceSm),
            style = MaterialTheme.typography.titleMedium,
        )
        val reasons =
            listOf(
                AdjustReason.DAMAGE to stringResource(R.string.remove_reason_damage),
                AdjustReason.LOSS to stringResource(R.string.remove_reason_loss),
                AdjustReason.WRONG_RECEIPT to stringResource(R.string.remove_reason_wrong_receipt),
                AdjustReason.MISSORT to stringResource(R.string.stk_reason_missort),
            )
        // The rows appear in the order of the reasons list above.
        for ((reason, label) in reasons) {
            DencoListRow(onClick = { onPick(reason) }) {
                Text(label, style = MaterialTheme.typography.bodyLarge)
            }
        }
        Spacer(Modifier.height(Dimens.SpaceLg))
    }
}

/**
 * Converts screen state into the shared status model. It is composable because it resolves string
 * resources.
 */
@Composable
private fun StockRemoveState.toStatusView(onTakeReserved: (() -> Unit)? = null): CanonStatusView {
    // Maps tones one to one; as a when expression over the enum it must cover every RemoveTone
    // value.
    val tone =
        when (statusTone) {
            RemoveTone.Idle -> CanonStatusTone.Idle
            RemoveTone.Success -> CanonStatusTone.Success
            RemoveTone.Attention -> CanonStatusTone.Attention
            RemoveTone.Error -> CanonStatusTone.Error
        }
    // The action button needs both a pending reserve prompt item and a callback; otherwise the
    // status has no action.
    val action =
        if (reservePromptItemId != null && onTakeReserved != null) {
            stringResource(R.string.remove_take_reserved) to onTakeReserved
        } else {
            null
        }
    // Без своего сообщения в режиме пачек показываем отсутствие прав на партии.
    if (statusMessage == null && view == RemoveView.Packs && batchNoRights) {
        // This branch ignores statusTone and returns an Idle tone with no action, passing true as
        // the last argument.
        return CanonStatusView(
            CanonStatusTone.Idle,
            stringResource(R.string.remove_no_rights_batch),
            stringResource(R.string.remove_no_rights_batch_detail),
            null,
            true,
        )
    }
    // The last argument is true only for the Idle tone, and a missing message becomes empty text.
    return CanonStatusView(
        tone,
        statusMessage ?: "",
        statusDetail,
        action,
        statusTone == RemoveTone.Idle,
    )
}
