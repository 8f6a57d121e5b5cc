/*
 * Shows a searchable list of clients in which the user picks one by tapping a card, and the chosen
 * companyId is reported through onSelect. ClientPicker keeps the search text in local state,
 * filters the passed list with filterClients whenever the list or the text changes, and lays the
 * results out in a LazyColumn. Above the results the list draws the caller's notes slot, an
 * optional degraded note built with ClientsNote, and an empty-state message when nothing is left
 * after filtering. ClientRow draws each result as a clickable card, and the selected card uses
 * primary container colours.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.R
import store.denco.assembler.core.filterClients
import store.denco.assembler.data.wms.ClientOut
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/**
 * Клиент-пикер: outlined-поле поиска (фильтр через [filterClients]) + скроллящийся
 * [LazyColumn] строк ([ClientRow]).
 *
 * @param clients Полный список клиентов; фильтрация по тексту поиска выполняется внутри.
 * @param selectedCompanyId `companyId` текущего выбора для подсветки строки;
 *   null — ничего не подсвечено.
 * @param enabled Доступность поля поиска, строк и кнопки Retry.
 * @param onSelect Вызывается с `companyId` выбранного клиента.
 * @param modifier Внешний модификатор корневого [Column].
 * @param degradedReason null — strip деградации не рисуется; иначе под notes-слотом
 *   идёт note `wms_controls_client_degraded`.
 * @param onRetry null — кнопка Retry не рисуется.
 * @param notes Слот в начале списка.
 */
@Composable
fun ClientPicker(
    clients: List<ClientOut>,
    selectedCompanyId: Int?,
    enabled: Boolean,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    degradedReason: String? = null,
    onRetry: (() -> Unit)? = null,
    notes: @Composable () -> Unit = {},
) {
    // The query lives only in this composition because remember, unlike rememberSaveable, does not
    // restore it after a configuration change.
    var query by remember { mutableStateOf("") }
    // The filtered list is recomputed only when the clients list or the query changes, so other
    // recompositions reuse the previous result.
    val filtered = remember(clients, query) { filterClients(clients, query) }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        horizontalAlignment = Alignment.Start,
    ) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetSecondary),
            enabled = enabled,
            label = { Text(stringResource(R.string.wms_controls_client_select)) },
            singleLine = true,
        )
        // weight(1f) makes the list take whatever height the Column has left below the search
        // field.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        ) {
            // These string keys cannot collide with the Int companyId keys below, but companyId
            // values must be unique within filtered, because LazyColumn rejects duplicate keys.
            item("notes") { notes() }
            // Only the presence of degradedReason matters here; its text is never shown, and the
            // note always uses the fixed string resource.
            if (degradedReason != null) {
                item("degraded") {
                    ClientsNote(
                        message = stringResource(R.string.wms_controls_client_degraded),
                        retry = onRetry,
                        enabled = enabled,
                    )
                }
            }
            if (filtered.isEmpty()) {
                item("empty") {
                    // If clients is empty, the message says there are no clients whatever the
                    // query is; otherwise it names the trimmed query, so a query of " acme " that
                    // matches nothing appears as "acme".
                    val message = if (clients.isEmpty()) {
                        stringResource(R.string.wms_controls_no_clients)
                    } else {
                        stringResource(R.string.wms_controls_no_client_match, query.trim())
                    }
                    Text(
                        message,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            // When selectedCompanyId is null, no row is highlighted.
            items(filtered, key = { it.companyId }) { option ->
                ClientRow(
                    option = option,
                    isSelected = selectedCompanyId != null && option.companyId == selectedCompanyId,
                    enabled = enabled,
                    onClick = { onSelect(option.companyId) },
                )
            }
        }
    }
}

@Composable
private fun ClientRow(
    option: ClientOut,
    isSelected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // A selected row switches to primary container colours, and every other row keeps the default
    // card colours.
    val colors = if (isSelected) {
        CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer,
            contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
        )
    } else {
        CardDefaults.cardColors()
    }
    // When enabled is false, the card still draws with its normal colours but ignores taps.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetSecondary)
            .clickable(enabled = enabled, onClick = onClick),
        colors = colors,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.spaceSm),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Long names are cut to two lines and end with an ellipsis.
            Text(
                text = option.name,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Copying the property into a local lets the isNullOrBlank check smart-cast inn to a
            // non-null String. A null or blank INN hides the line entirely.
            val inn = option.inn
            if (!inn.isNullOrBlank()) {
                Text(
                    text = stringResource(R.string.wms_controls_client_inn, inn),
                    style = tnum(MaterialTheme.typography.bodyMedium),
                )
            }
        }
    }
}

/**
 * Stacks a secondary-coloured message above an optional full-width Retry button. ClientPicker uses
 * it for the degraded strip.
 */
@Composable
fun ClientsNote(
    message: String,
    retry: (() -> Unit)?,
    enabled: Boolean,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            message,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
        )
        // The button is drawn only when a retry callback is given, and enabled only greys it out
        // rather than hiding it.
        if (retry != null) {
            OutlinedButton(
                onClick = retry,
                enabled = enabled,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.targetSecondary),
            ) {
                Text(stringResource(R.string.wms_controls_client_retry))
            }
        }
    }
}
