/*
 * Renders the warehouse receiving flow as a stateless view over WmsReceivingViewModel's uiState,
 * switching content on its step: a list of receipts to open, then a scanning pane for the open
 * receipt. User actions such as opening a receipt, confirming the owner, scanning and changing
 * quantity go back to the view model as method references. The screen never changes state itself.
 * Loading, warning and error output render below every step, and scan feedback arrives through a
 * separate feedback flow.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.scan.rememberScanOutcomeFeedback
import store.denco.assembler.data.scan.rememberScannerPresence
import store.denco.assembler.data.wms.ReceiptDetailOut
import store.denco.assembler.data.wms.ReceiptOut
import store.denco.assembler.ui.component.CollapsibleScanInput
import store.denco.assembler.ui.component.OutcomeTone
import store.denco.assembler.ui.component.QuantityStepper
import store.denco.assembler.ui.component.ScanOutcomeBanner
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.component.WorkPanes
import store.denco.assembler.ui.theme.Dimens

/**
 * Warehouse receiving: receipt list → barcode scanning into the open receipt.
 * The owner is always shown explicitly; scanning stays disabled until the
 * owner is confirmed.
 */
@Composable
fun ReceivingScreen(
    onClose: () -> Unit,
    scannerPresent: Boolean = rememberScannerPresence(),
    viewModel: WmsReceivingViewModel = hiltViewModel(),
) {
    // Collecting with lifecycle awareness stops reading the flow while the screen is below
    // STARTED, so background updates do not trigger recomposition.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Obtained once per composition and invoked from the effect below, so that effect can stay
    // keyed only on the view model.
    val outcome = rememberScanOutcomeFeedback()
    // Play feedback for every scan outcome emitted by the view model.
    LaunchedEffect(viewModel) { viewModel.feedback.collect { outcome(it) } }

    // The thumb zone exists only in the ScanItem step; every other step passes null, so the
    // receipt list has no scan field.
    ScreenScaffold(
        title = stringResource(R.string.wms_receiving_title),
        onBack = onClose,
        thumbZone = if (state.step == WmsReceivingViewModel.Step.ScanItem) {
            {
                // The input is gated on both !loading and ownerConfirmed, so a scan cannot be
                // submitted while a request is running or before the owner is confirmed.
                CollapsibleScanInput(
                    label = stringResource(R.string.scan_prompt_sku),
                    enabled = !state.loading && state.ownerConfirmed,
                    onScan = viewModel::onScan,
                    submitLabel = stringResource(R.string.wms_scan_manual_submit),
                    expanded = if (scannerPresent) null else true,
                )
            }
        } else {
            null
        },
    ) { padding ->
        WorkPanes(
            null,
            Modifier.fillMaxSize().padding(padding),
            PaddingValues(Dimens.SpaceMd),
            Dimens.SpaceSm,
        ) {
            // Each step draws only its own content here; the spinner, warning and error after this
            // block show in every step.
            when (state.step) {
                WmsReceivingViewModel.Step.PickReceipt -> {
                    // The empty message appears only once loading has finished with zero receipts,
                    // so it does not flash during the first fetch.
                    if (!state.loading && state.receipts.isEmpty()) {
                        Column(verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs)) {
                            Text(
                                stringResource(R.string.wms_receiving_empty_title),
                                style = MaterialTheme.typography.bodyLarge,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            Text(
                                stringResource(R.string.wms_receiving_empty_body),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            OutlinedButton(
                                onClick = viewModel::loadReceipts,
                                enabled = !state.loading,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = Dimens.TargetSecondary),
                            ) { Text(stringResource(R.string.wms_receiving_refresh)) }
                        }
                    }
                    // Runs even when the empty message was shown; with zero receipts it draws
                    // nothing. Each card passes its own id to openReceipt.
                    state.receipts.forEach { out ->
                        ReceiptCard(out) { viewModel.openReceipt(out.id) }
                    }
                }

                WmsReceivingViewModel.Step.ScanItem -> {
                    // The header is skipped while the receipt detail is still null, but the owner
                    // card and stepper still render.
                    state.receipt?.let { ReceiptHeaderCard(it, state.scannedCount) }
                    // Owner confirmation is the gate for the scan input and the stepper; the
                    // card's button is disabled only while loading.
                    OwnerCard(
                        ownerCompanyId = state.ownerCompanyId,
                        confirmed = state.ownerConfirmed,
                        enabled = !state.loading,
                        onConfirm = viewModel::confirmOwner,
                    )
                    // Shows progress for the most recent scan only. For example, receivedQty 2,
                    // expectedQty 5 and a barcode fill the progress string in that order.
                    state.lastScan?.let { scan ->
                        Text(
                            stringResource(
                                R.string.wms_receiving_scan_progress,
                                scan.receivedQty,
                                scan.expectedQty,
                                scan.barcode,
                            ),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // Shares the scan input's gate, so quantity cannot change before the owner is
                    // confirmed.
                    QuantityStepper(
                        quantity = state.quantity,
                        enabled = !state.loading && state.ownerConfirmed,
                        onChange = viewModel::setQuantity,
                    )
                }

                // Done has no content of its own, but loading, warning and error below still
                // render.
                WmsReceivingViewModel.Step.Done -> Unit
            }
            // Centered in the pane's column, below whatever the current step drew.
            if (state.loading) {
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            }
            // The warning uses the tertiary color and plain text, which sets it apart from the
            // error banner below; both can show at once.
            state.warning?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.tertiary,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            state.error?.let {
                // The error's what becomes the banner's main text and its next becomes the detail
                // line.
                ScanOutcomeBanner(it.what, OutcomeTone.Error, Modifier.fillMaxWidth(), detail = it.next)
            }
        }
    }
}

/**
 * One clickable row in the receipt list; the whole card is the tap target for onClick.
 */
@Composable
private fun ReceiptCard(out: ReceiptOut, onClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.SpaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXxs),
        ) {
            Text(
                stringResource(R.string.wms_receiving_number, out.receiptNumber),
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                out.ownerCompanyId?.let {
                    stringResource(R.string.wms_receiving_client_line, it)
                } ?: stringResource(R.string.wms_receiving_own_receipt),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The supplier line is omitted entirely when supplierName is null instead of showing a
            // blank.
            out.supplierName?.let {
                Text(
                    stringResource(R.string.wms_receiving_supplier_line, it),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Text(
                stringResource(R.string.wms_status_line, out.status),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Shows who owns the open receipt and, until confirmed, the only control that can confirm it.
 */
@Composable
private fun OwnerCard(
    ownerCompanyId: Int?,
    confirmed: Boolean,
    enabled: Boolean,
    onConfirm: () -> Unit,
) {
    // Same null rule as the receipt card: null means the own-owner string, any id goes into the
    // client string.
    val owner = ownerCompanyId?.let {
        stringResource(R.string.wms_receiving_owner_client, it)
    } ?: stringResource(R.string.wms_receiving_owner_own)
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.SpaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
        ) {
            Text(owner, style = MaterialTheme.typography.titleMedium)
            // Once confirmed, the button disappears and only the confirmed text remains, so
            // confirmation cannot be triggered again from this card.
            if (confirmed) {
                Text(
                    stringResource(R.string.wms_receiving_owner_confirmed),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.primary,
                )
            } else {
                Text(
                    stringResource(R.string.wms_receiving_owner_unconfirmed),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Disabled only by enabled, which the caller ties to !loading.
                Button(
                    onClick = onConfirm,
                    enabled = enabled,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.TargetSecondary),
                ) { Text(stringResource(R.string.wms_receiving_owner_confirm)) }
            }
        }
    }
}

/**
 * Summary of the open receipt. It combines data from the receipt detail with the scan count kept
 * in the screen state.
 */
@Composable
private fun ReceiptHeaderCard(out: ReceiptDetailOut, scannedCount: Int) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.SpaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXxs),
        ) {
            Text(
                stringResource(R.string.wms_receiving_number, out.receiptNumber),
                style = MaterialTheme.typography.titleMedium,
            )
            // The position count is the size of the detail's lines list. For example, three lines
            // show 3, regardless of quantities.
            Text(
                stringResource(R.string.wms_receiving_positions_line, out.lines.size),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // scannedCount comes from the UI state, not the receipt detail, so it counts the scans
            // held in the current state and is drawn larger than the other lines.
            Text(
                stringResource(R.string.wms_receiving_scanned_session_line, scannedCount),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}
