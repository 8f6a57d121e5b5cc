/*
 * Shows the list of incoming box supplies and lets the user open one by tapping a row or by
 * scanning an acceptance-sheet QR code. BoxesHomeScreen wires the view model to the UI. It loads
 * on entry, sends scanner codes to onScan, turns openSupply emissions into navigation and turns
 * errors into scan error feedback. BoxesHomeContent is stateless and maps the ui state to a
 * scaffold state, a hint line and clickable rows. Every effect is keyed on the view model, so each
 * one restarts only when a different view model instance is passed in.
 */
package store.denco.assembler.feature.wms.boxes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.scan.ScanBus
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.scan.rememberScanOutcomeFeedback
import store.denco.assembler.data.wms.BoxIncomingRow
import store.denco.assembler.ui.component.ScreenAction
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.component.ScreenState
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

@Composable
fun BoxesHomeScreen(
    onBack: () -> Unit,
    onOpen: (String) -> Unit,
    viewModel: BoxesHomeViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so state is only observed while the
    // screen is visible.
    val ui by viewModel.ui.collectAsStateWithLifecycle()

    // Загрузка при открытии.
    LaunchedEffect(viewModel) { viewModel.load() }

    // Навигация из openSupply — отдельный коллектор.
    LaunchedEffect(viewModel) {
        viewModel.openSupply.collect { id -> onOpen(id) }
    }

    val scanFeedback = rememberScanOutcomeFeedback()
    LaunchedEffect(viewModel) {
        // Each emission plays the error outcome feedback, and the emitted value itself is ignored.
        viewModel.errors.collect { scanFeedback(ScanOutcome.ERROR) }
    }

    // Сканер QR приёмочного листа (ScanBus): накопившиеся в pending — через
    // drain, живой поток — коллектором.
    LaunchedEffect(viewModel) {
        // The pending codes must be drained before collecting, because collect on the live stream
        // suspends for as long as the effect lives. That way codes scanned before this effect
        // started are handled first and in order.
        ScanBus.drainPending().forEach { event -> viewModel.onScan(event.code) }
        ScanBus.events.collect { event -> viewModel.onScan(event.code) }
    }

    BoxesHomeContent(
        ui = ui,
        onBack = onBack,
        onRetry = viewModel::load,
        onRow = viewModel::onRow,
    )
}

@Composable
fun BoxesHomeContent(
    ui: store.denco.assembler.feature.wms.boxes.BoxesHomeUi,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onRow: (BoxIncomingRow) -> Unit,
) {
    // Branch order sets priority: loading hides both an error and existing rows, and an error
    // hides the empty state, so empty is shown only after a successful load with no rows.
    val screenState = when {
        ui.loading -> ScreenState.Loading
        ui.error -> ScreenState.Error(
            title = stringResource(R.string.bx_home_error),
            detail = stringResource(R.string.bx_home_error_todo),
            action = ScreenAction(stringResource(R.string.action_retry), onRetry),
        )
        ui.rows.isEmpty() -> ScreenState.Empty(
            title = stringResource(R.string.bx_home_empty_title),
            detail = stringResource(R.string.bx_home_empty_detail),
        )
        else -> ScreenState.Content
    }

    ScreenScaffold(
        title = stringResource(R.string.bx_home_title),
        onBack = onBack,
        state = screenState,
    ) { scaffoldPadding ->
        Column(modifier = Modifier.padding(scaffoldPadding).fillMaxSize()) {
            // resolving takes precedence over any problem. Otherwise problem 1 selects the
            // bx_qr_bad text, problem 2 selects bx_home_no_supply, and any other value falls back
            // to the general hint.
            val hint = when {
                ui.resolving -> stringResource(R.string.bx_home_resolving)
                ui.problem == 1 -> stringResource(R.string.bx_qr_bad)
                ui.problem == 2 -> stringResource(R.string.bx_home_no_supply)
                else -> stringResource(R.string.bx_home_hint)
            }
            // The colour depends only on problem, not on resolving, so any non-zero problem
            // colours the text with the error colour.
            Text(
                text = hint,
                modifier = Modifier.padding(Dimens.spaceMd),
                color = if (ui.problem != 0) MaterialTheme.colorScheme.error else WarehouseTokens.stockAccentText,
                style = MaterialTheme.typography.titleSmall,
            )
            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            ) {
                // Rows are keyed by id so item state follows the row across list updates, and ids
                // must therefore be unique within ui.rows.
                items(ui.rows, key = { it.id }) { row ->
                    BoxesRow(row = row, onClick = { onRow(row) })
                }
            }
        }
    }
}

@Composable
private fun BoxesRow(row: BoxIncomingRow, onClick: () -> Unit) {
    // When mpName returns null, the raw marketplace value is shown instead of a localized name.
    val mpLabel = mpName(row.marketplace)?.let { stringResource(it) } ?: row.marketplace
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceMd)
            .heightIn(min = Dimens.rowDemandMinHeight),
        shape = RoundedCornerShape(Dimens.radiusMd),
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        Column(modifier = Modifier.padding(Dimens.spaceSm)) {
            // listOfNotNull drops a null warehouse name, so the title is either "label ·
            // warehouse" or just the label.
            Text(
                text = listOfNotNull(mpLabel, row.warehouseName).joinToString(" · "),
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.W700),
            )
            // Keeps at most the first ten characters of supplyDate, and a null date becomes an
            // empty string, which the checks below treat as having no date.
            val date = row.supplyDate?.take(10).orEmpty()
            // A blank client name is treated as missing.
            val client = row.clientName?.ifBlank { null }
            // With both a date and a client the combined string is used, with only a date the date
            // string is used, and otherwise the client name is used, which may be null.
            val sub = when {
                date.isNotEmpty() && client != null ->
                    stringResource(R.string.bx_home_row_sub, date, client)
                date.isNotEmpty() -> stringResource(R.string.bx_home_row_date, date)
                else -> client
            }
            // With neither a date nor a client, sub is null and no subtitle line is drawn.
            if (sub != null) {
                Text(
                    text = sub,
                    style = MaterialTheme.typography.bodySmall,
                    color = WarehouseTokens.stockInkSecondary,
                )
            }
            // The supply number line appears only when supplyNumber is non-null.
            row.supplyNumber?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    color = WarehouseTokens.stockInkSecondary,
                )
            }
        }
    }
}
