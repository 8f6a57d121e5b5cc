/*
 * Renders the entry step of receiving as two stages driven by the ReceiveEntryViewModel state:
 * first a receipt and client list, then a mode picker once a receipt is selected and the state's
 * screen is SelectIntent. A second view model supplies a KIZ line count, reloaded for each
 * selected receipt. One-shot state fields (go, startAdjust) are consumed and turned into
 * navigation callbacks. While the mode picker is shown, ScanBus scans go to the entry model and
 * Back deselects the receipt. In read-only mode the two proceed callbacks do nothing, while the
 * other callbacks stay active.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import store.denco.assembler.ui.theme.Dimens
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.scan.ScanBus
import store.denco.assembler.feature.wms.kiz.KizEntryViewModel
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.currentWidthClass

// Small rounded icon tile drawn above a single-line label.
@Composable
internal fun AddressTile(
    icon: ImageVector,
    label: String,
    bg: Color,
    ink: Color,
    modifier: Modifier,
) {
    // The caller's modifier applies to the whole column, so a weight or width set by a parent
    // sizes the tile and the label together.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Dimens.rcvEntrySeg),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(Dimens.rcvEntryTile)
                .background(bg, RoundedCornerShape(Dimens.rcvEntryTileRadius)),
            contentAlignment = Alignment.Center,
        ) {
            // The null contentDescription makes the icon decorative, so the label below carries
            // its meaning for accessibility.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(Dimens.rcvIconSmall),
                tint = ink,
            )
        }
        // softWrap = false with maxLines = 1 cuts a long label instead of letting it make the tile
        // taller.
        Text(
            text = label,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            lineHeight = 18.sp,
            softWrap = false,
            maxLines = 1,
        )
    }
}

/**
 * Вход в приёмку: {Экран 1} выбор приёмки или клиента, {Экран 2} выбор режима по выбранной
 * приёмке. Переходы отдаются наружу; [readOnly] — тот же экран под заголовком «Остатки».
 */
@Composable
fun ReceiveEntryScreen(
    onBack: () -> Unit,
    onProceed: (receiptId: String, mode: Int, scan: String?) -> Unit,
    onOpenActions: (receiptId: String?) -> Unit,
    onProceedDirect: (clientId: Int, scan: String?) -> Unit,
    onOpenCheck: (receiptId: String) -> Unit,
    onOpenFoundHere: (receiptId: String?) -> Unit,
    readOnly: Boolean = false,
    viewModel: KizEntryViewModel = hiltViewModel(),
    entry: ReceiveEntryViewModel = hiltViewModel(),
) {
    // Read-only (the stock tile): the ways on into receiving open nothing, so nothing is received or written.
    val proceed: (String, Int, String?) -> Unit = if (readOnly) { _, _, _ -> } else onProceed
    // startAdjust signals are still consumed in read-only mode, but they lead nowhere.
    val proceedDirect: (Int, String?) -> Unit = if (readOnly) { _, _ -> } else onProceedDirect
    val state by entry.uiState.collectAsStateWithLifecycle()
    val kizLines by viewModel.count.collectAsStateWithLifecycle()
    val receipt = state.selectedReceipt
    // Both conditions are needed: if the screen is SelectIntent but no receipt is selected, the
    // list is shown instead.
    val intent = state.screen == ReceiveEntryViewModel.Screen.SelectIntent && receipt != null

    // The KIZ count is read again for every receipt chosen.
    LaunchedEffect(receipt?.id) { receipt?.id?.let(viewModel::load) }
    // Navigation signals are handed out once and then consumed.
    LaunchedEffect(state.go) {
        val go = state.go ?: return@LaunchedEffect
        // If go is set while no receipt is selected, the effect returns before consumeGo, so go
        // stays set.
        val id = state.selectedReceipt?.id ?: return@LaunchedEffect
        // Clearing go before navigating means the restart on the cleared value returns early, so
        // the navigation fires once.
        entry.consumeGo()
        // The mode is passed as its enum position, for example 0 for the first constant.
        proceed(id, go.mode.ordinal, go.scan)
    }
    LaunchedEffect(state.startAdjust) {
        val start = state.startAdjust ?: return@LaunchedEffect
        // This uses the same consume-then-forward order as go, but it needs no selected receipt,
        // only the clientId and barcode carried in startAdjust.
        entry.consumeStart()
        proceedDirect(start.clientId, start.barcode)
    }
    // On the intent screen scans go to the intent handler; the receipt list has its own scan input.
    if (intent) {
        // Keying on the receipt id restarts collection when the receipt changes. Leaving the mode
        // picker removes this effect and cancels the collect.
        LaunchedEffect(receipt?.id) {
            // Scans returned by drainPending are handled in order before live events are
            // collected.
            ScanBus.drainPending().forEach { entry.handleIntentScan(it.code) }
            ScanBus.events.collect { entry.handleIntentScan(it.code) }
        }
        // This handler is composed only on the mode picker, so there system Back returns to the
        // receipt list.
        BackHandler { entry.deselectReceipt() }
    }

    val title = when {
        // A null owner name falls back to the receive title.
        intent -> receipt?.ownerName ?: stringResource(R.string.hub_receive_title)
        // readOnly changes the title only on the list, because the owner name takes precedence on
        // the mode picker.
        readOnly -> stringResource(R.string.stk_title)
        else -> stringResource(R.string.hub_receive_title)
    }
    // On the mode picker the subtitle shows the receipt number and the day and month of
    // expectedDate, or of createdAt when expectedDate is null.
    ScreenScaffold(
        title = title,
        subtitle = receipt?.takeIf { intent }?.let { r ->
            intentSubtitle(r.receiptNumber, dayMonth(r.expectedDate ?: r.createdAt))
        },
        onBack = if (intent) entry::deselectReceipt else onBack,
    ) { padding ->
        val modifier = Modifier.fillMaxSize().padding(padding)
        // Repeating the receipt != null check smart-casts receipt, so the lambdas below can use
        // receipt.id directly.
        if (intent && receipt != null) {
            // A blank scan code is passed on as null. In read-only mode the selection reaches the
            // no-op proceed.
            SelectIntentContent(
                state = state,
                onSelectIntent = { mode, code -> proceed(receipt.id, mode.ordinal, code?.ifBlank { null }) },
                onMyActions = { onOpenActions(receipt.id) },
                onRetry = entry::loadDetail,
                kizLines = kizLines,
                onKizCheck = { onOpenCheck(receipt.id) },
                modifier = modifier,
            )
        } else {
            // A reason picked with a null client is dropped. onFoundHere always opens with a null
            // receipt id and is not disabled by readOnly.
            SelectReceiptContent(
                state = state,
                widthClass = currentWidthClass(),
                onScan = entry::handleScan,
                onSelect = entry::selectReceipt,
                onRefresh = entry::loadOpenReceipts,
                modifier = modifier,
                onTapClient = entry::tapClient,
                onChooseAdjust = entry::chooseAdjust,
                onPickReason = { client, choice, barcode -> client?.let { entry.pickReason(it, choice, barcode) } },
                onFoundHere = { onOpenFoundHere(null) },
                onRetryClients = entry::loadClients,
            )
        }
    }
}
