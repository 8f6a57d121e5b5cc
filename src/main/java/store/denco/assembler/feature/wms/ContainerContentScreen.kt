/*
 * Builds the container screen entirely from one UiState snapshot collected from the view model.
 * Loading is tied to huId, and one-shot feedback events go to the scan feedback handler. The
 * scaffold's full-screen state, the bottom thumb zone and the body are each derived from that
 * snapshot. Every user action calls a view model method, and the resulting new state recomposes
 * the screen. OutcomeTier chooses the single banner at the top of the body.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import store.denco.assembler.R
import store.denco.assembler.data.scan.rememberScanOutcomeFeedback
import store.denco.assembler.data.scan.rememberScannerPresence
import store.denco.assembler.feature.wms.receive.ActionChip
import store.denco.assembler.ui.currentWidthClass
import store.denco.assembler.ui.component.CollapsibleScanInput
import store.denco.assembler.ui.component.OutcomeTone
import store.denco.assembler.ui.component.ScanOutcomeBanner
import store.denco.assembler.ui.component.ScreenAction
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.component.ScreenState
import store.denco.assembler.ui.component.WorkPanes

/**
 * Operating screen for a single container (handling unit): lists its contents,
 * takes quantities through the bottom dock, searches a SKU inside the container
 * and offers the container end actions.
 */
@Composable
fun ContainerContentScreen(
    huId: String,
    onClose: () -> Unit,
    scannerPresent: Boolean = rememberScannerPresence(),
    viewModel: WmsContainerContentViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val scanFeedback = rememberScanOutcomeFeedback()
    val context = LocalContext.current
    // Keyed on huId, so opening a different container reloads, while recompositions with the same
    // id do not trigger another load.
    LaunchedEffect(huId) { viewModel.load(huId) }
    // Keyed on Unit, so the collector starts once when the screen enters composition and is
    // cancelled when it leaves; each event is handed to the handler from
    // rememberScanOutcomeFeedback.
    LaunchedEffect(Unit) { viewModel.feedback.collect { scanFeedback(it) } }
    val widthClass = currentWidthClass()

    ScreenScaffold(
        title = stringResource(R.string.stk_kind_container),
        onBack = onClose,
        state =
            when {
                // The load error is checked before loading, so a failed load shows the error
                // screen even while no unit has arrived yet.
                uiState.loadError != null ->
                    ScreenState.Error(
                        title = uiState.loadError!!.what,
                        detail = uiState.loadError!!.next,
                        action = ScreenAction(stringResource(R.string.action_retry)) {
                            // Retry reruns the same load with the current huId.
                            viewModel.load(huId)
                        },
                    )
                // The full-screen spinner appears only before the first unit exists. A reload
                // after that keeps the content visible and relies on the inline spinner further
                // down.
                uiState.loading && uiState.unit == null -> ScreenState.Loading
                else -> ScreenState.Content
            },
        // Scrim closes the dock before it closes the screen.
        onSystemBack = { if (uiState.dockOpen) viewModel.cancelPending() else onClose() },
        thumbZone =
            when {
                // thumbZone takes a nullable composable. The outer braces are the when branch and
                // the inner braces are the lambda itself. The dock is checked first, so while it
                // is open the end actions stay hidden even if canHandle is true.
                uiState.dockOpen ->
                    {
                        {
                            QuantityDock(
                                state = uiState,
                                widthClass = widthClass,
                                onQuantityChange = viewModel::setPendingQuantity,
                                onSubmit = viewModel::submit,
                                onCancel = viewModel::cancelPending,
                            )
                        }
                    }
                // End actions appear only when the dock is closed and canHandle is true. Keep
                // simply closes the screen without calling the view model, and null leaves the
                // thumb zone empty.
                uiState.canHandle ->
                    {
                        {
                            ContainerEndActions(
                                state = uiState,
                                widthClass = widthClass,
                                onKeep = onClose,
                                onShelf = { viewModel.promptPlacement() },
                                onConsume = { viewModel.askConsume() },
                            )
                        }
                    }
                else -> null
            },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // The banner and chip sit above WorkPanes, so they stay outside the weighted area that
            // fills the remaining height.
            OutcomeTier(uiState)
            // Read-only chip: taps do nothing here.
            ActionChip(uiState.chip, onClick = {})
            // The contents list is passed in as a slot. The trailing lambda decides where it
            // appears by calling listSlot after the header, inputs and spinner.
            WorkPanes(
                list = {
                    ContentsPane(
                        state = uiState,
                        widthClass = widthClass,
                        scannerPresent = scannerPresent,
                        onOpenRow = viewModel::openDockForRow,
                        onRetryRow = viewModel::retry,
                        onRetryContents = viewModel::loadContents,
                    )
                },
                modifier = Modifier.fillMaxWidth().weight(1f),
            ) { listSlot ->
                ContainerHeader(uiState)
                // When canHandle is false, the scan, hint and search controls are replaced by a
                // message that names the unit's lifecycle through lifecycleLabel.
                if (uiState.canHandle) {
                    // Without a scanner the manual input is forced open.
                    CollapsibleScanInput(
                        label = stringResource(R.string.scan_prompt_sku_or_bin),
                        enabled = !uiState.loading,
                        onScan = viewModel::onScanCode,
                        submitLabel =
                            stringResource(
                                R.string.wms_scan_manual_submit,
                            ),
                        expanded = if (scannerPresent) null else true,
                    )
                    Text(
                        stringResource(R.string.wms_container_content_hint),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // The search pane takes the place of the find-by-SKU button; closeSearch
                    // brings the button back.
                    if (uiState.searchOpen) {
                        ContentSearchPane(
                            state = uiState,
                            onQueryChange = viewModel::setSearchQuery,
                            onSearch = viewModel::searchSku,
                            onPick = viewModel::openDockForSearchResult,
                            onBack = viewModel::closeSearch,
                        )
                    } else {
                        Row(Modifier.fillMaxWidth()) {
                            SecondaryAction(
                                stringResource(R.string.wms_stock_action_find_by_sku),
                                viewModel::openSearch,
                                enabled = !uiState.loading,
                            )
                        }
                    }
                } else {
                    // If no unit is loaded yet, this branch shows nothing.
                    uiState.unit?.let { unit ->
                        Text(
                            stringResource(
                                R.string.wms_container_content_take_another,
                                lifecycleLabel(context, unit.lifecycle),
                            ),
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.tertiary,
                        )
                    }
                }
                // This inline spinner covers reloads that happen after content is already on
                // screen, since the full-screen loading state requires a null unit.
                if (uiState.loading) {
                    CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                }
                listSlot()
                // The closed notice is placed below the list so it reads as the final state of the
                // container.
                if (uiState.closed) {
                    Text(
                        stringResource(R.string.wms_container_content_closed),
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            }
            // The dialog is held back while the dock is open. Because confirmConsume can stay true
            // during that time, the dialog appears as soon as the dock closes. Confirming calls
            // closeContainer, and dismissing calls dismissConsume.
            if (uiState.confirmConsume && !uiState.dockOpen) {
                ConsumeConfirmDialog(viewModel::closeContainer, viewModel::dismissConsume)
            }
        }
    }
}

/**
 * Shows the error banner if there is an error, otherwise the last outcome
 * banner, otherwise nothing.
 */
@Composable
private fun OutcomeTier(state: WmsContainerContentViewModel.UiState) {
    // Copied into locals so the when branches can treat them as non-null values.
    val error = state.error
    val outcome = state.outcome
    when {
        // The error outranks the outcome: when both are set, only the error is shown.
        // Int.MAX_VALUE keeps the title from being truncated, and Assertive asks accessibility
        // services to announce the change at once.
        error != null ->
            ScanOutcomeBanner(
                text = error,
                tone = OutcomeTone.Error,
                modifier = Modifier.fillMaxWidth(),
                titleMaxLines = Int.MAX_VALUE,
                liveRegion = LiveRegionMode.Assertive,
            )
        // The outcome uses its own tone, with what as the title and next as the detail. With no
        // else branch, nothing is rendered when both values are null.
        outcome != null ->
            ScanOutcomeBanner(
                text = outcome.what,
                tone = outcome.tone,
                modifier = Modifier.fillMaxWidth(),
                detail = outcome.next,
                titleMaxLines = Int.MAX_VALUE,
                liveRegion = LiveRegionMode.Assertive,
            )
    }
}
