/*
 * A barcode lookup screen that takes codes from two sources, the shared ScanBus and the text
 * field, and passes each code to viewModel.onScan together with a callback that plays the applied
 * feedback and then hands the product id to the caller. The view model's uiState decides what the
 * scaffold shows: loading, error or content. When several products match, tapping a row goes
 * through viewModel.onProductSelected with the same callback. Error feedback is triggered from the
 * state, not from the scan call.
 */
package store.denco.assembler.feature.barcode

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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.BarcodeProductDto
import store.denco.assembler.data.scan.ScanBus
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.scan.onEnterSubmit
import store.denco.assembler.data.scan.rememberScanOutcomeFeedback
import store.denco.assembler.ui.component.ScreenAction
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.component.ScreenState
import store.denco.assembler.ui.theme.Dimens

/**
 * «Сканировать» — ручной ввод штрихкода, поиск продукта, выбор из списка при нескольких совпадениях.
 *
 * Найденный `productId` передаётся в callback `onProductSelected(productId)`.
 * При нескольких кандидатах показывается список; при ошибке — экран ошибки.
 */
@Composable
fun BarcodeScreen(
    onProductSelected: (productId: Int) -> Unit,
    onBack: () -> Unit,
    viewModel: BarcodeViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen does not react to
    // state while it is in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Plain remember keeps the typed text across recompositions but drops it on configuration
    // change.
    var query by remember { mutableStateOf("") }
    val feedback = rememberScanOutcomeFeedback()
    // Rebuilt on every recomposition, so it always captures the current onProductSelected.
    val resolve: (Int) -> Unit = {
        feedback(ScanOutcome.APPLIED)
        onProductSelected(it)
    }
    // The effect and click lambdas read resolveState.value at call time, so a new
    // onProductSelected from the caller is used even by the collector started at first
    // composition, which would otherwise keep the stale one.
    val resolveState = rememberUpdatedState(resolve)

    // Keyed on Unit, so it starts once when the screen enters composition; collect never returns
    // and is cancelled only when the screen leaves.
    LaunchedEffect(Unit) {
        // Сначала обрабатываем накопленные сканы, затем подписываемся на новые.
        ScanBus.drainPending().forEach { event ->
            viewModel.onScan(event.code) { resolveState.value(it) }
        }
        ScanBus.flow.collect { viewModel.onScan(it) { p -> resolveState.value(p) } }
    }

    // Reruns only when the error value changes, so the same message set twice in a row without a
    // null in between plays the error sound once.
    LaunchedEffect(uiState.error) {
        if (uiState.error != null) feedback(ScanOutcome.ERROR)
    }

    // Branch order matters: with scanning true and a non-null error, the screen shows Loading and
    // the error waits until scanning ends.
    val state: ScreenState = when {
        uiState.scanning -> ScreenState.Loading
        // The error action only clears the error, which returns the screen to Content so the user
        // can type the code by hand.
        uiState.error != null -> ScreenState.Error(
            title = uiState.error!!,
            detail = stringResource(R.string.barcode_screen_error_retry_hint),
            action = ScreenAction(
                label = stringResource(R.string.inspector_action_manual),
                onClick = { viewModel.clearError() },
            ),
        )
        else -> ScreenState.Content
    }
    ScreenScaffold(
        title = stringResource(R.string.barcode_screen_title),
        onBack = onBack,
        state = state,
    ) { inner ->
        Column(
            modifier = Modifier.fillMaxSize().padding(inner).padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        ) {
            Text(
                text = stringResource(R.string.barcode_screen_hint),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The query string is passed by value, so clearing the field right after a submit does
            // not change what onScan received.
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.targetSecondary)
                    .onEnterSubmit {
                        viewModel.onScan(query) { resolveState.value(it) }
                        query = ""
                    },
                label = { Text(stringResource(R.string.barcode_screen_input_label)) },
                singleLine = true,
            )
            // Whitespace-only input such as "   " counts as blank and disables the button.
            val canSubmit = query.isNotBlank()
            Button(
                onClick = {
                    viewModel.onScan(query) { resolveState.value(it) }
                    query = ""
                },
                modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
                enabled = canSubmit,
            ) { Text(stringResource(R.string.barcode_screen_submit)) }
            // The match list appears under the input inside Content and only while the view model
            // holds at least one candidate.
            if (uiState.matches.isNotEmpty()) {
                Text(
                    text = stringResource(R.string.barcode_screen_multi_match),
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.bodyMedium,
                )
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
                ) {
                    // Using productId as the key keeps row identity stable across updates.
                    // LazyColumn rejects duplicate keys, so each productId in matches must be
                    // unique.
                    items(
                        uiState.matches,
                        key = { it.productId },
                    ) { product ->
                        ProductCard(
                            product = product,
                            onClick = { viewModel.onProductSelected(product.productId) { resolveState.value(it) } },
                        )
                    }
                }
            }
        }
    }
}

/**
 * One tappable row per candidate. The whole column is the touch target, with at least
 * targetSecondary height, and a divider at the bottom separates it from the next row.
 */
@Composable
private fun ProductCard(product: BarcodeProductDto, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetSecondary)
            .clickable(onClick = onClick)
            .padding(vertical = Dimens.spaceXs),
        verticalArrangement = Arrangement.Top,
    ) {
        // A null productName falls back to the generic no-name string, so the row is never blank.
        Text(
            text = product.productName ?: stringResource(R.string.barcode_screen_no_name),
            style = MaterialTheme.typography.bodyLarge,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            verticalAlignment = Alignment.Top,
        ) {
            // The article label is left out entirely when dencoArticle is null, so the orders
            // count moves to the start of the row.
            product.dencoArticle?.let {
                Text(
                    text = stringResource(R.string.barcode_screen_article, it),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The orders count is always shown, even when it is zero.
            Text(
                text = stringResource(R.string.barcode_screen_orders_count, product.ordersCount),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        HorizontalDivider(
            modifier = Modifier.padding(top = Dimens.spaceXs),
        )
    }
}
