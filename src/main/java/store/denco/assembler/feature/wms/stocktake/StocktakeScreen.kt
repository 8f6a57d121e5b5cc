/*
 * Runs the stocktake screen. It collects the view model's UI state, works out the current step
 * from it, and sends back presses, the bar action, the thumb zone and the body content according
 * to that step. The exit flag, the list filter flag and the last cell code live in saveable local
 * state, so they survive configuration changes. Two dialogs sit on top of the scaffold: an owner
 * picker, shown while the state holds an owner request, and an exit confirmation, shown while the
 * local flag is set.
 */
package store.denco.assembler.feature.wms.stocktake

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.scan.rememberScanOutcomeFeedback
import store.denco.assembler.data.scan.rememberScannerPresence
import store.denco.assembler.ui.component.BarAction
import store.denco.assembler.ui.component.KeepScreenOn
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.theme.Dimens

/**
 * Entry composable; onClose is the only way out, and it is reached either directly or through the
 * exit confirmation.
 */
@Composable
fun StocktakeScreen(onClose: () -> Unit, viewModel: WmsStocktakeViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val feedback = rememberScanOutcomeFeedback()
    // Scan outcomes are emitted as one-shot events and turned into feedback here.
    LaunchedEffect(viewModel) { viewModel.feedback.collect { feedback(it) } }

    // Keep the screen on while this screen is shown.
    KeepScreenOn()
    val scannerPresent = rememberScannerPresence()

    // Set only by leave(); cleared by either dialog button or by dismissing, and only the confirm
    // button also calls onClose.
    var confirmExit by rememberSaveable { mutableStateOf(false) }
    // Toggled by the bar action and passed to the body; the action label switches along with it.
    var showAll by rememberSaveable { mutableStateOf(false) }
    // Last non-null cell code seen in the flow.
    var lastCell by rememberSaveable { mutableStateOf<String?>(null) }
    val currentCell = state.flow.cell
    // Keyed on the cell, so it reruns only when the cell changes; a null cell leaves lastCell
    // untouched, so the body still gets the previous code after the flow clears it.
    LaunchedEffect(currentCell) { state.flow.cell?.let { lastCell = it } }
    // Hoisted here so the list's scroll position lives as long as this screen, not just the body's
    // current content.
    val listState = rememberLazyListState()
    // Recomputed on every recomposition, so it always matches the latest state.
    val step = stepOf(state)
    val title = stringResource(R.string.stocktake_title)

    // Leaving while a cell is open asks for confirmation first.
    fun leave() {
        // The toolbar back button always goes through here, skipping the step-by-step unwinding
        // that system back does.
        if (state.flow.cell != null) confirmExit = true else onClose()
    }

    ScreenScaffold(
        title = title,
        onBack = ::leave,
        onSystemBack = {
            when (step) {
                // System back unwinds one level at a time: counting returns to the cell list, and
                // the cell list leaves the cell. At ScanCell the cell is null, so leave() calls
                // onClose without asking.
                StocktakeStep.CountItem -> viewModel.closeItem()
                StocktakeStep.CellList -> viewModel.leaveCell()
                StocktakeStep.ScanCell -> leave()
            }
        },
        actions = {
            if (step == StocktakeStep.CellList) {
                // The filter toggle exists only on the cell list step.
                BarAction(if (showAll) stringResource(R.string.misc_show_all) else stringResource(R.string.stocktake_filter_new_only), { showAll = !showAll })
            }
        },
        thumbZone = { StocktakeThumbZone(state, step, scannerPresent, confirmExit, viewModel) },
    ) {
        // Inner padding keeps the body clear of the scaffold's bars.
        innerPadding -> StocktakeWorkBody(state, step, lastCell, showAll, scannerPresent, listState, viewModel, Modifier.fillMaxSize().padding(innerPadding))
    }

    // Shown whenever ownerAsk is non-null; a pick sends the companyId to chooseFoundOwner, and
    // closing or dismissing calls cancelFoundOwner.
    state.ownerAsk?.let { ask -> FoundOwnerDialog(ask, viewModel::chooseFoundOwner, viewModel::cancelFoundOwner) }
    // Both buttons get a minimum height of Dimens.targetMain to give a usable touch target.
    if (confirmExit) AlertDialog(onDismissRequest = { confirmExit = false }, confirmButton = { TextButton(onClick = { confirmExit = false; onClose() }, modifier = Modifier.heightIn(min = Dimens.targetMain)) { Text(stringResource(R.string.stk_exit_confirm)) } }, dismissButton = { TextButton(onClick = { confirmExit = false }, modifier = Modifier.heightIn(min = Dimens.targetMain)) { Text(stringResource(R.string.stk_exit_cancel)) } }, title = { Text(stringResource(R.string.stocktake_exit_title)) }, text = { Text(stringResource(R.string.stocktake_exit_body)) })
}

@Composable
private fun FoundOwnerDialog(ask: FoundOwnerAsk, onPick: (Int) -> Unit, onDismiss: () -> Unit) {
    // There is no confirm button; a choice is made by tapping a client row.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss, modifier = Modifier.heightIn(min = Dimens.targetMain)) { Text(stringResource(R.string.misc_close)) } },
        title = { Text(stringResource(R.string.stocktake_found_owner_title)) },
        text = {
            Column {
                Text(stringResource(R.string.stocktake_found_owner_body, ask.row.variant))
                // Failure is checked first, so the error shows even if clients were filled. An
                // empty list without failure shows as loading, including an empty result.
                when {
                    ask.failed -> Text(stringResource(R.string.stk_clients_failed), color = MaterialTheme.colorScheme.error)
                    ask.clients.isEmpty() -> Text(stringResource(R.string.rcvb_loading))
                    else -> LazyColumn(modifier = Modifier.heightIn(max = Dimens.stocktakeOwnerList)) {
                        // companyId is the row key, so it must be unique within clients.
                        items(ask.clients, key = { it.companyId }) { c ->
                            TextButton(onClick = { onPick(c.companyId) }, modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetMain)) {
                                // Only the row whose companyId equals preselected is bolded and
                                // wrapped in the likely label; with preselected 7, just company 7
                                // stands out.
                                Text(
                                    text = if (ask.preselected == c.companyId) stringResource(R.string.stocktake_found_owner_likely, c.name) else c.name,
                                    modifier = Modifier.fillMaxWidth(),
                                    fontWeight = if (ask.preselected == c.companyId) FontWeight.Bold else FontWeight.Normal,
                                )
                            }
                        }
                    }
                }
            }
        },
    )
}

/**
 * Pure mapping from state to step: no cell gives ScanCell, a cell with no current item gives
 * CellList, and both set give CountItem.
 */
fun stepOf(state: WmsStocktakeViewModel.UiState): StocktakeStep = when {
    state.flow.cell == null -> StocktakeStep.ScanCell
    state.flow.current == null -> StocktakeStep.CellList
    else -> StocktakeStep.CountItem
}
