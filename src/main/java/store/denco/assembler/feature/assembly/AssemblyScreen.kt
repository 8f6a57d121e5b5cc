/*
 * Runs the assembly step of one order on screen, driven by the view model's uiState. Effects send
 * hardware scans from ScanBus to either the code collector or the item collector, play scan
 * feedback, and react to one-shot flags such as a cancelled assembly, a refused item or a removed
 * order. The layout is either the full-screen ship stop or a scaffold whose body is, in priority
 * order, the reward, a print error, the printed-labels screen, a loader or the item list. The
 * problem menu, the cancel dialog and the code scan host are drawn after it. currentStep turns the
 * same state into a step index, and the composable values at the end are ready-made icon and text
 * slots.
 */
package store.denco.assembler.feature.assembly

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import store.denco.assembler.R
import store.denco.assembler.data.reward.PackerRewardConfig
import store.denco.assembler.data.scan.ScanBus
import store.denco.assembler.data.scan.rememberScanFeedback
import store.denco.assembler.ui.WidthClass
import store.denco.assembler.ui.component.AssemblyRail
import store.denco.assembler.ui.component.PrintErrorScreen
import store.denco.assembler.ui.component.KeepScreenOn
import store.denco.assembler.ui.component.ProblemMenu
import store.denco.assembler.ui.component.RewardMoment
import store.denco.assembler.ui.component.ScreenAction
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.component.ScreenState
import store.denco.assembler.ui.nav.Dest
import store.denco.assembler.ui.nav.Print
import store.denco.assembler.ui.nav.RemarkHome
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.currentWidthClass
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material3.MaterialTheme

/**
 * When initialOrderId is null no load is started here, and unless the caller passes onFinished,
 * finishing behaves exactly like closing.
 */
@Composable
fun AssemblyScreen(
    onClose: () -> Unit,
    initialOrderId: Int? = null,
    onNavigate: (Dest) -> Unit = {},
    onFinished: () -> Unit = onClose,
    onClaimBusy: (String) -> Unit = {},
    viewModel: AssemblyViewModel = hiltViewModel(),
) {
    // The flow is collected only while the lifecycle is at least STARTED, so the effects below see
    // no new state while the screen is in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val wc = currentWidthClass()
    // Only Expanded gets the two-pane row. Inside that branch compact is always false, so
    // compactCards can be true only in the single-pane layout.
    val expanded = wc == WidthClass.Expanded
    val compact = wc == WidthClass.Compact
    // A non-null id opens the ProblemMenu for that item. It is reset to null when a reason is
    // picked or the menu is dismissed.
    var problemItemId by remember { mutableStateOf<Int?>(null) }
    var showCancelDialog by remember { mutableStateOf(false) }

    // Keyed on the id, so the order is loaded once per id and not again on recomposition.
    LaunchedEffect(initialOrderId) {
        if (initialOrderId != null) {
            viewModel.loadAssembly(initialOrderId)
        }
    }
    // While a GS1 code is awaited for a product, scans go to the CRPT collector
    // instead of the assembly one.
    val crptScanFor = uiState.crptScanFor
    LaunchedEffect(crptScanFor) {
        // A change of crptScanFor cancels the previous collector. When it becomes null, this early
        // return leaves no code collector running.
        val productId = crptScanFor ?: return@LaunchedEffect
        ScanBus.flow.collect { code -> viewModel.onCrptScanned(productId, code) }
    }
    // The assembly run collects scans only while there's an order to scan into.
    // Scans buffered before the collector started are drained first, then the live
    // collector picks up everything after them.
    val collectingScans = uiState.assembly != null &&
        !uiState.closed &&
        uiState.crptScanFor == null &&
        !uiState.allAssembled
    // Because one condition is that crptScanFor is null, this collector and the code collector
    // above are never active at the same time. When any condition turns false, the key changes and
    // the running collect is cancelled.
    LaunchedEffect(collectingScans) {
        if (collectingScans) {
            ScanBus.drainPending().forEach { viewModel.onProductScanned(it.code) }
            ScanBus.flow.collect(viewModel::onProductScanned)
        }
    }
    // Keyed on scanNonce, so repeated scans of the same code give feedback too.
    val scanFeedback = rememberScanFeedback()
    // Each new nonce cancels the previous run, including its pending clear. For example, scans at
    // 0 ms and 1000 ms give two feedbacks, and the outcome is cleared once, at 2500 ms.
    LaunchedEffect(uiState.scanNonce) {
        val outcome = uiState.scanOutcome ?: return@LaunchedEffect
        // Only an accepted scan gives positive feedback.
        scanFeedback(outcome is ScanOutcome.Accepted)
        delay(1500)
        viewModel.clearScanOutcome()
    }

    // A claim-busy banner hands its owner over to the caller.
    LaunchedEffect(uiState.guardBanner) {
        // When the banner changes and claimBusyOwner returns a value, onClaimBusy is called with
        // it. A null result does nothing.
        claimBusyOwner(uiState.guardBanner)?.let(onClaimBusy)
    }

    // Runs on the first composition too, so a state that is already cancelled shows the toast and
    // closes straight away.
    LaunchedEffect(uiState.assemblyCancelled) {
        if (uiState.assemblyCancelled) {
            Toast.makeText(context, R.string.cancel_assembly_toast, Toast.LENGTH_SHORT).show()
            onClose()
        }
    }

    // A refused item left the order on the server: the order is opened again without it, so it goes on.
    LaunchedEffect(uiState.refuseDone) {
        // Nothing is reloaded if the order has no databaseId. The reload goes through the same
        // loadAssembly as the initial open.
        if (uiState.refuseDone) uiState.order?.databaseId?.let(viewModel::loadAssembly)
    }

    // The order left the queue: a toast, then back to the waiting list.
    LaunchedEffect(uiState.removedFromQueue) {
        // onFinished is used rather than onClose, so a caller can send this exit somewhere else.
        // By default both do the same.
        if (uiState.removedFromQueue) {
            Toast.makeText(context, R.string.problem_removed, Toast.LENGTH_LONG).show()
            onFinished()
        }
    }

    // Error feedback once per ship rejection attempt while the stop screen is shown.
    val stopShipRejection = uiState.shipRejection
    val stopAttempts = stopShipRejection?.attempts
    val stopShipFeedback = rememberScanFeedback()
    // Keying on the attempt counter makes each new rejected attempt play the error feedback again.
    // It stays silent while finishing is true, that is, while a ship attempt is still running.
    LaunchedEffect(uiState.shipStopVisible, stopAttempts) {
        if (uiState.shipStopVisible && !uiState.finishing) stopShipFeedback(false)
    }

    // Work in progress — throughout all the steps.
    KeepScreenOn(active = uiState.assembly != null && !uiState.closed)

    // A load error without an order replaces the content with an error screen and a retry.
    val statusState = if (uiState.error != null && uiState.order == null) {
        // Only an error with no order replaces the content. If an order is already loaded, the
        // error stays in the state and the content is still shown. Retry uses the loaded order's
        // id first, then initialOrderId, and does nothing when both are null.
        ScreenState.Error(
            uiState.error!!,
            stringResource(R.string.assembly_error_order_load_action),
            ScreenAction(
                label = stringResource(R.string.action_retry),
                onClick = {
                    (uiState.order?.databaseId ?: initialOrderId)?.let(viewModel::loadAssembly)
                },
            ),
        )
    } else {
        ScreenState.Content
    }
    // The ship-stop takes the whole screen in place of the scaffold.
    if (uiState.shipRejectedVisible) {
        // Retry goes straight back to finishAndShip. Back leaves through onClose, not onFinished.
        ShipStopScreen(
            state = uiState,
            onRetry = viewModel::finishAndShip,
            onAck = viewModel::dismissShipStop,
            onBack = onClose,
        )
    } else {
        // Print and cancel actions sit in the top bar, and statusState decides whether the body
        // lambda or the error screen is shown.
        ScreenScaffold(
            title = stringResource(R.string.step_assembly),
            onBack = onClose,
            state = statusState,
            // The order number under the title.
            subtitle = uiState.order?.orderNumber?.let { stringResource(R.string.order_number_prefix, it) },
            actions = {
                IconButton(
                    onClick = { onNavigate(Print(uiState.order?.databaseId?.toLong())) },
                    enabled = uiState.order?.databaseId != null,
                ) {
                    Icon(Icons.Filled.Print, contentDescription = stringResource(R.string.assembly_reprint))
                }
                if (uiState.assembly != null && !uiState.closed) {
                    // Shown only while an open assembly is not yet closed, and disabled while a
                    // cancel request is in flight, so the dialog cannot be reopened during it.
                    IconButton(
                        onClick = { showCancelDialog = true },
                        enabled = !uiState.cancelling,
                    ) {
                        Icon(Icons.Filled.Cancel, contentDescription = stringResource(R.string.cancel_assembly))
                    }
                }
            },
        ) { innerPadding ->
            Box(Modifier.fillMaxSize().padding(innerPadding)) {
                // The first true branch wins. A closed order shows the reward even if a print
                // error or print outcome is still set.
                when {
                    uiState.closed -> {
                        // Reward screen after the order is closed.
                        RewardMoment(
                            orderNumber = uiState.order?.orderNumber,
                            reward = uiState.reward,
                            onNext = onFinished,
                            assembledCount = uiState.assembledSession,
                            cityName = uiState.order?.city,
                            cityRate = PackerRewardConfig.rateForCity(context, uiState.order?.city),
                        )
                    }
                    // The branch condition has just checked that printError is non-null, which the
                    // two !! reads rely on.
                    uiState.printError != null -> PrintErrorScreen(
                        verdict = uiState.printError!!.verdict,
                        onRetry = viewModel::reprint,
                        onOpenOperator = viewModel::dismissPrintOutcome,
                        message = uiState.printError!!.message,
                    )
                    // The printer received the labels: confirm, reprint or finish.
                    uiState.printOutcome?.verdict?.isReceived == true -> PrintReceivedScreen(
                        state = uiState,
                        onReprint = viewModel::reprint,
                        onConfirmVerdict = viewModel::confirmLabelCorrect,
                        onFinish = viewModel::finishAndShip,
                    )
                    // The loader appears only while nothing has loaded yet. A reload of an order
                    // that already has products keeps the list on screen.
                    uiState.loading && uiState.products.isEmpty() -> CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                    )
                    else -> if (expanded) {
                        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start) {
                            // Only the current order in the rail.
                            uiState.order?.let { AssemblyRail(listOf(it), it.databaseId, onSelect = {}) }
                            // weight(1f) gives the detail all the width the rail leaves. Both
                            // layouts pass the same callbacks, so a new action must be added in
                            // both calls.
                            AssemblyDetail(
                                state = uiState,
                                compactCards = compact,
                                onToggle = viewModel::markAssembled,
                                onQtyChange = viewModel::setQtyDone,
                                onStart = viewModel::startAssembly,
                                onMarkAll = viewModel::markAllAssembled,
                                onPrint = viewModel::printLabels,
                                onManualConfirm = viewModel::manualConfirmActive,
                                onSubmitCode = viewModel::onProductScanned,
                                onConfirmPacked = viewModel::confirmPacked,
                                onDismissGuard = viewModel::dismissGuardBanner,
                                onResumeStranded = viewModel::resumeStranded,
                                onReleaseStranded = viewModel::releaseStranded,
                                onDismissClaimError = viewModel::clearClaimError,
                                onDismissError = viewModel::clearError,
                                onProblem = { problemItemId = it },
                                modifier = Modifier.weight(1f),
                            )
                        }
                    } else AssemblyDetail(
                        state = uiState,
                        compactCards = compact,
                        onToggle = viewModel::markAssembled,
                        onQtyChange = viewModel::setQtyDone,
                        onStart = viewModel::startAssembly,
                        onMarkAll = viewModel::markAllAssembled,
                        onPrint = viewModel::printLabels,
                        onManualConfirm = viewModel::manualConfirmActive,
                        onSubmitCode = viewModel::onProductScanned,
                        onConfirmPacked = viewModel::confirmPacked,
                        onDismissGuard = viewModel::dismissGuardBanner,
                        onResumeStranded = viewModel::resumeStranded,
                        onReleaseStranded = viewModel::releaseStranded,
                        onDismissClaimError = viewModel::clearClaimError,
                        onDismissError = viewModel::clearError,
                        onProblem = { problemItemId = it },
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                // Overlay for a scanned item that is not the one needed.
                (uiState.scanOutcome as? ScanOutcome.WrongItem)?.let { wrong ->
                    WrongItemOverlay(
                        neededName = wrong.neededName,
                        onDismiss = viewModel::clearScanOutcome,
                    )
                }
            }
        }
    }

    // The problem menu for the chosen item; the count is capped by the ordered quantity.
    problemItemId?.let { id ->
        val maxSubstituted = uiState.products.find { it.databaseId == id }?.quantity ?: 1
        // If the item is no longer in products, the cap falls back to 1. The refusal carries the
        // reason code and both counts, and the menu closes right after the call without waiting
        // for the result.
        ProblemMenu(
            maxQty = maxSubstituted,
            onReason = { reason, substitutedCount, defectCount ->
                viewModel.refuseProduct(id, reason.code, substitutedCount, defectCount)
                problemItemId = null
            },
            onDismiss = { problemItemId = null },
        )
    }

    if (showCancelDialog) {
        // Confirming hides the dialog before cancelAssembly runs. The toast and close then come
        // from the assemblyCancelled effect, not from here.
        AlertDialog(
            onDismissRequest = { showCancelDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showCancelDialog = false
                        viewModel.cancelAssembly()
                    },
                    modifier = Modifier.heightIn(min = Dimens.targetMain),
                ) { Text(stringResource(R.string.cancel_assembly_confirm)) }
            },
            dismissButton = {
                TextButton(
                    onClick = { showCancelDialog = false },
                    modifier = Modifier.heightIn(min = Dimens.targetMain),
                ) { Text(stringResource(R.string.cancel_assembly_dismiss)) }
            },
            title = { Text(stringResource(R.string.cancel_assembly_title)) },
            text = { Text(stringResource(R.string.cancel_assembly_message)) },
        )
    }

    // Host for the CRPT code scan dialog.
    CrptScanHost(
        state = uiState,
        viewModel = viewModel,
        onRemark = { onNavigate(RemarkHome) },
    )
}

/** The current step: -1 without an assembly, 0 assembling, 1 all assembled, 2 finishing, 3 closed. */
fun currentStep(state: AssemblyUiState): Int = when {
    // Order matters: closed wins over finishing, and both win over a missing assembly. For
    // example, closed with a null assembly gives 3, and finishing with allAssembled false gives 2.
    state.closed -> 3
    state.finishing -> 2
    state.assembly == null -> -1
    state.allAssembled -> 1
    else -> 0
}

/**
 * Icons.Default is an alias of Icons.Filled, so this is the same print glyph as the top-bar
 * button, labelled with the print step string.
 */
val printIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Print,
        contentDescription = stringResource(R.string.step_print),
    )
}

/**
 * The outlined cancel glyph, tinted with the theme's error colour so it stands out from neutral
 * actions.
 */
val cancelIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Cancel,
        contentDescription = stringResource(R.string.cancel_assembly_action),
        tint = MaterialTheme.colorScheme.error,
    )
}

/**
 * Title and body slots for a cancel confirmation, using their own strings, separate from the ones
 * in AssemblyScreen's dialog.
 */
val cancelConfirmTitleText: @Composable () -> Unit = {
    Text(stringResource(R.string.cancel_assembly_confirm_title))
}

val cancelConfirmBodyText: @Composable () -> Unit = {
    Text(stringResource(R.string.cancel_assembly_confirm_text))
}

/**
 * The RowScope receiver matches a button content lambda, so this can be passed straight in as
 * button content. The error colour marks the destructive choice.
 */
val cancelConfirmButtonText: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.cancel_assembly_confirm_button),
        color = MaterialTheme.colorScheme.error,
    )
}

/**
 * Plain, untinted label for the choice that keeps the assembly going.
 */
val cancelKeepButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel_assembly_keep_button))
}
