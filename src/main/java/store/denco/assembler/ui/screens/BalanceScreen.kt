/*
 * Renders the balance screen from the view model's UI state. BalanceScreen collects that state and
 * picks a loader, an error, an empty view or BalanceContent. BalanceContent lists an optional
 * balance card, one card per transaction, and a footer that calls loadMore while fewer than total
 * rows are loaded. Retry and refresh actions call load on the same view model, while formatDate
 * and the kopeck split reshape raw DTO values for display.
 */
package store.denco.assembler.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.balance.BalanceUiState
import store.denco.assembler.data.balance.BalanceViewModel
import store.denco.assembler.data.net.dto.BalanceTransactionDto
import store.denco.assembler.ui.component.DencoLoader
import store.denco.assembler.ui.component.EmptyView
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Codes compared against tx.type; TransactionCard checks only TYPE_TOP_UP, so every other type
 * value is drawn as a debit with the minus sign and error color.
 */
private const val TYPE_TOP_UP = 0
private const val TYPE_WITHDRAW = 1

/**
 * Экран баланса и истории операций. Показывает текущий баланс и список
 * транзакций с догрузкой по кнопке.
 *
 * Состояния: loading (первая загрузка), error (ошибка при пустом списке),
 * empty (нет баланса и истории), success (баланс + список транзакций).
 * Цвета/типографика — [MaterialTheme]; отступы — [Dimens].
 */
@Composable
fun BalanceScreen(
    onBack: () -> Unit,
    viewModel: BalanceViewModel = hiltViewModel(),
) {
    // The delegate re-reads the latest state on each recomposition, and collection pauses while
    // the lifecycle is below STARTED.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    ScreenScaffold(stringResource(R.string.shell_menu_balance), onBack) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad),
        ) {
            // Branches are tried in order, and the first three all require an empty transaction
            // list, so once rows exist a reload or an error keeps the list visible; for example,
            // loading=true with five transactions falls through to BalanceContent.
            when {
                state.loading && state.transactions.isEmpty() ->
                    DencoLoader()
                state.error != null && state.transactions.isEmpty() ->
                    ErrorState(state.error!!, { viewModel.load() })
                // With a balance but no transactions this branch is skipped, and BalanceContent
                // shows the balance card followed by its own empty view.
                state.balance == null && state.transactions.isEmpty() ->
                    EmptyView(
                        onRefresh = { viewModel.load() },
                        title = stringResource(R.string.balance_empty_title),
                        detail = stringResource(R.string.balance_empty_detail),
                    )
                else -> BalanceContent(state, viewModel)
            }
        }
    }
}

@Composable
private fun BalanceContent(state: BalanceUiState, viewModel: BalanceViewModel) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(Dimens.spaceSm),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
        // No balance item is emitted when balance is null, so the list can start directly with
        // transactions.
        state.balance?.let { bal ->
            item { BalanceCard(bal.balanceKopecks) }
        }

        if (state.transactions.isEmpty()) {
            item {
                EmptyView(
                    onRefresh = { viewModel.load() },
                    title = stringResource(R.string.balance_empty_title),
                    detail = stringResource(R.string.balance_empty_detail),
                )
            }
        } else {
            // Keys are transaction ids, which keeps item identity stable when loadMore appends
            // pages; LazyColumn rejects repeated keys, so ids must be unique within the list.
            items(state.transactions, key = { it.id }) { tx ->
                TransactionCard(tx)
            }

            // Догрузка следующей страницы, пока загружено меньше total.
            if (state.transactions.size < state.total) {
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = Dimens.spaceXs),
                        contentAlignment = Alignment.Center,
                    ) {
                        // While a page is loading the spinner replaces the button, so loadMore
                        // cannot be triggered again from this footer until loadingMore clears.
                        if (state.loadingMore) {
                            CircularProgressIndicator(
                                modifier = Modifier.heightIn(
                                    min = PrimitiveTokens.spacing6,
                                ),
                            )
                        } else {
                            OutlinedButton(
                                onClick = { viewModel.loadMore() },
                                modifier = Modifier
                                    .heightIn(min = Dimens.targetSecondary),
                            ) {
                                Text(text = stringResource(R.string.balance_load_more))
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun BalanceCard(balanceKopecks: Long) {
    // Integer division and remainder split kopecks: 12345 gives rub 123 and kop 45; for a negative
    // balance such as -150 both parts keep the sign, giving -1 and -50, and the string resource
    // formats them as given.
    val rub = balanceKopecks / 100
    val kop = balanceKopecks % 100

    Card(
        modifier = Modifier.fillMaxWidth(),
        elevation = CardDefaults.cardElevation(defaultElevation = Dimens.elevCard),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetSecondary)
                .padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        ) {
            Text(
                text = stringResource(R.string.balance_current_label),
                style = MaterialTheme.typography.labelMedium,
            )
            Text(
                text = stringResource(R.string.balance_amount_rub_kop, rub, kop),
                style = MaterialTheme.typography.headlineMedium,
            )
        }
    }
}

@Composable
private fun TransactionCard(tx: BalanceTransactionDto) {
    // Sign, arrow and color come from the type code alone; amountRub is printed unchanged via
    // toString, so its own sign or scale is not adjusted here.
    val isTopUp = tx.type == TYPE_TOP_UP
    val sign = if (isTopUp) "+" else "\u2212"          // U+2212 минус
    val arrow = if (isTopUp) "\u2191" else "\u2193"    // ↑ / ↓
    val colorScheme = MaterialTheme.colorScheme
    val amountColor = if (isTopUp) colorScheme.primary else colorScheme.error

    Card(
        modifier = Modifier.fillMaxWidth(),
        elevation = CardDefaults.cardElevation(defaultElevation = Dimens.elevCard),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetSecondary)
                .padding(Dimens.spaceSm),
            verticalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing05),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = sign,
                    color = amountColor,
                    style = MaterialTheme.typography.titleLarge,
                )
                // The resource receives the arrow and the amount as text, so decimal formatting is
                // whatever amountRub.toString produces.
                Text(
                    text = stringResource(
                        R.string.balance_tx_amount,
                        arrow,
                        tx.amountRub.toString(),
                    ),
                    color = amountColor,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            Text(
                text = tx.description,
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                text = formatDate(tx.createdAt),
                color = colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** Экран ошибки: сообщение + кнопка повтора. */
@Composable
private fun ErrorState(message: String, onRetry: () -> Unit) {
    // Fills the whole area and centers the message, since this state replaces the list entirely.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Dimens.spaceLg),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = message,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Retry uses the minimum touch-target height so the text button stays tappable.
        TextButton(
            onClick = onRetry,
            modifier = Modifier
                .padding(top = Dimens.spaceMd)
                .heightIn(min = Dimens.targetMin),
        ) {
            Text(text = stringResource(R.string.action_retry))
        }
    }
}

/**
 * Форматирует ISO-8601 DATE ("YYYY-MM-DD") в "DD.MM.YYYY".
 * Если формат не «YYYY-MM-DD», возвращает первые 10 символов как есть.
 */
private fun formatDate(iso: String): String {
    // Only the first ten characters are used, so any time part after the date is dropped before
    // splitting on hyphens.
    val parts = iso.take(10).split("-")
    // Any prefix that does not split into exactly three hyphen-separated parts is returned
    // unchanged.
    if (parts.size != 3) return iso.take(10)
    val (y, m, d) = parts
    // Day and month are parsed to Int and zero-padded to two digits, so a month part of 3 prints
    // as 03; a non-numeric day or month throws, and runCatching falls back to the raw prefix,
    // while the year is never parsed and passes through as text.
    return runCatching { "%02d.%02d.%s".format(d.toInt(), m.toInt(), y) }
        .getOrDefault(iso.take(10))
}
