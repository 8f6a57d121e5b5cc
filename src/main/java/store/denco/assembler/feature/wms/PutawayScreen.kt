/*
 * Draws the putaway flow from WmsPutawayViewModel's uiState, with one body per Step. PickTask
 * shows mode chips and the task list, or a hint in container mode. ScanLocation and PlaceContainer
 * show the task with a placement hint, Confirm shows the matched bin with confirm and rescan
 * buttons, and Done reports the result. Scanning itself happens in the thumb zone built by
 * putawayThumbZone, and the manual location dialog is composed while manualOpen is set. TaskCard
 * turns a task's target cell id into a code through the view model's suspend locationCode.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.scan.rememberScanOutcomeFeedback
import store.denco.assembler.data.wms.PutawayTaskOut
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Размещение принятого: список задач → скан ячейки → подтверждение, или в режиме контейнера
 * скан контейнера → скан ячейки. Шаги ведёт [WmsPutawayViewModel]; скан-зона — [putawayThumbZone].
 */
@Composable
fun PutawayScreen(
    onBack: () -> Unit,
    viewModel: WmsPutawayViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val scanFeedback = rememberScanOutcomeFeedback()
    // Keyed on Unit, the collector starts once when the screen enters composition and is cancelled
    // when it leaves. Each scan outcome from the view model is played through
    // rememberScanOutcomeFeedback.
    LaunchedEffect(Unit) { viewModel.feedback.collect { scanFeedback(it) } }
    if (state.manualOpen) ManualLocationDialog(state, viewModel)

    ScreenScaffold(
        title = stringResource(R.string.wms_putaway_title),
        onBack = onBack,
        thumbZone = putawayThumbZone(state, viewModel, null),
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        ) {
            // Tapping the error text calls clearError; this is the screen's own way to dismiss it.
            state.error?.let {
                Text(
                    it,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.fillMaxWidth().clickable(onClick = viewModel::clearError),
                )
            }
            when (state.step) {
                WmsPutawayViewModel.Step.PickTask -> TaskList(state, viewModel)
                // If a step that needs a task finds task null, the let yields nothing, and only
                // the error (if any) is shown.
                WmsPutawayViewModel.Step.ScanLocation -> state.task?.let { task ->
                    TaskCard(task, viewModel::locationCode)
                    Text(stringResource(R.string.wms_putaway_place_hint), color = WarehouseTokens.stockInkSecondary)
                }
                // Confirm is disabled while loading, so it cannot be sent a second time while a
                // request is running.
                WmsPutawayViewModel.Step.Confirm -> state.task?.let { task ->
                    TaskCard(task, viewModel::locationCode)
                    Text(stringResource(R.string.wms_putaway_bin_matches), color = WarehouseTokens.stockSuccessInk)
                    state.scannedLocationCode?.let { Text(stringResource(R.string.wms_putaway_bin_value, it)) }
                    Button(
                        onClick = viewModel::confirm,
                        enabled = !state.loading,
                        modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
                    ) { Text(stringResource(R.string.wms_manual_confirm)) }
                    TextButton(onClick = viewModel::rescan) { Text(stringResource(R.string.scan_retry)) }
                }
                WmsPutawayViewModel.Step.PlaceContainer -> state.task?.let { task ->
                    TaskCard(task, viewModel::locationCode)
                    Text(stringResource(R.string.wms_putaway_place_hint), color = WarehouseTokens.stockInkSecondary)
                }
                WmsPutawayViewModel.Step.Done -> {
                    // state.queued switches the title to the queued text and adds the queued note
                    // below it.
                    Text(
                        stringResource(if (state.queued) R.string.wms_putaway_done_queued else R.string.wms_putaway_done),
                        style = MaterialTheme.typography.titleLarge,
                    )
                    if (state.queued) Text(stringResource(R.string.wms_putaway_queued_note), color = WarehouseTokens.stockInkSecondary)
                    state.task?.let { TaskCard(it, viewModel::locationCode) }
                    Button(
                        onClick = viewModel::reset,
                        modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
                    ) {
                        // The button always calls reset; only its label changes, "next container"
                        // in container mode and "back to tasks" otherwise.
                        Text(
                            stringResource(
                                if (state.mode == WmsPutawayViewModel.Mode.Container) R.string.wms_putaway_next_container
                                else R.string.wms_putaway_back_to_tasks,
                            ),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Mode chips come first. In container mode a hint replaces the list, and the early return skips
 * the task states. In SKU mode there are three cases: a loading text only while loading with no
 * tasks yet, an empty state with a refresh button, or the task rows.
 */
@Composable
private fun TaskList(state: WmsPutawayViewModel.UiState, viewModel: WmsPutawayViewModel) {
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs)) {
        FilterChip(
            selected = state.mode == WmsPutawayViewModel.Mode.Sku,
            onClick = { viewModel.setMode(WmsPutawayViewModel.Mode.Sku) },
            label = { Text(stringResource(R.string.wms_putaway_task_title)) },
        )
        FilterChip(
            selected = state.mode == WmsPutawayViewModel.Mode.Container,
            onClick = { viewModel.setMode(WmsPutawayViewModel.Mode.Container) },
            label = { Text(stringResource(R.string.object_container)) },
        )
    }
    if (state.mode == WmsPutawayViewModel.Mode.Container) {
        Text(stringResource(R.string.wms_putaway_container_mode_hint), color = WarehouseTokens.stockInkSecondary)
        return
    }
    when {
        // When tasks are already listed, a reload keeps them visible and only disables row taps,
        // instead of replacing the list with the loading text.
        state.loading && state.tasks.isEmpty() -> Text(stringResource(R.string.rcv_loading), color = WarehouseTokens.stockInkSecondary)
        state.tasks.isEmpty() -> {
            Text(stringResource(R.string.wms_putaway_empty_title), style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.wms_putaway_empty_body), color = WarehouseTokens.stockInkSecondary)
            OutlinedButton(onClick = viewModel::loadTasks) { Text(stringResource(R.string.refresh)) }
        }
        else -> {
            Text(stringResource(R.string.wms_putaway_task_hint), color = WarehouseTokens.stockInkSecondary)
            LazyColumn {
                // Rows are keyed by task id, so each row keeps its own state, including its
                // resolved cell code, when the list changes.
                items(state.tasks, key = { it.id }) { task ->
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = Dimens.targetSecondary)
                            .clickable(enabled = !state.loading) { viewModel.openTask(task.id) }
                            .padding(vertical = Dimens.spaceXs),
                    ) { TaskCard(task, viewModel::locationCode) }
                    HorizontalDivider(color = WarehouseTokens.stockBorder)
                }
            }
        }
    }
}

/**
 * Shows the handling unit code, or the generic task title when there is none. It also shows the
 * quantity when known and the target cell code once cellCode returns it.
 */
@Composable
private fun TaskCard(task: PutawayTaskOut, cellCode: suspend (String) -> String?) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                task.handlingUnitCode ?: stringResource(R.string.wms_putaway_task_title),
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            task.quantity?.let {
                Text(stringResource(R.string.wms_putaway_task_units) + ": " + it, color = WarehouseTokens.stockInkSecondary)
            }
        }
        // The task names its target cell by id: its code is read for the label.
        task.toLocationId?.let { id ->
            val code by produceState<String?>(null, id) { value = cellCode(id) }
            // Nothing is drawn until the lookup returns, or at all if it returns null.
            // produceState restarts the lookup when the id changes.
            code?.let { Text(stringResource(R.string.wms_putaway_bin_value, it), color = WarehouseTokens.stockInkSecondary) }
        }
    }
}

/** Подпись кнопки ручного ввода адреса в скан-зоне. */
@Composable
internal fun ManualEntryButtonLabel() {
    Text(stringResource(R.string.wms_putaway_manual_address_button))
}
