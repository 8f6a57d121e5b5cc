/*
 * Shows a filterable, paged list of orders driven by the ViewModel's UI state. The screen collects
 * `uiState`, then shows the filter row plus one of four bodies: skeleton loader, error with retry,
 * empty view, or the list. Scrolling near the end of the list asks the ViewModel for the next
 * page. Status choices go to `onStatusChange` as integer ids. Sort choices are integer keys that
 * `sortFromKey` turns into an (orderBy, desc) pair for `onSortChange`, using the positions in
 * `SORT_KEYS`.
 */
package store.denco.assembler.feature.orders

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.OrderDto
import store.denco.assembler.ui.component.BarAction
import store.denco.assembler.ui.component.DencoLoader
import store.denco.assembler.ui.component.EmptyView
import store.denco.assembler.ui.component.ErrorRetryView
import store.denco.assembler.ui.component.LoaderForm
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.theme.Dimens

/** Число строк скелетона списка заказов. */
private const val ORDERS_SKELETON_ROWS = 6

/** Пары (orderBy, desc) доступных сортировок; индекс пары — ключ сортировки. */
private val SORT_KEYS: List<Pair<String, Boolean>> =
    listOf(
        "createdOn" to true,
        "createdOn" to false,
        "shipmentDate" to false,
        "shipmentDate" to true,
    )

/**
 * Entry composable. A tap on a card passes the order's `databaseId` to `onOrderSelected`, and the
 * top bar action calls `onScanClick`.
 */
@Composable
fun OrdersScreen(
    onOrderSelected: (Int) -> Unit,
    onScanClick: () -> Unit,
    onBack: () -> Unit,
    initialProductId: Int? = null,
    viewModel: OrdersViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, so state updates stop while the screen is below the
    // started state.
    val ui by viewModel.uiState.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()

    // Keyed on `initialProductId`, so it reruns when the id changes. With null, this screen starts
    // no load of its own.
    LaunchedEffect(initialProductId) {
        if (initialProductId != null) viewModel.load(initialProductId)
    }

    // Догрузка следующей страницы при докручивании к концу.
    LaunchedEffect(listState) {
        // `snapshotFlow` emits only when the (last visible index, total) pair changes. With no
        // visible items the index is -1. For example, with 20 items and index 17 visible, 17 >= 17
        // holds and `loadMore` runs. The "loading more" footer also counts in `totalItemsCount`.
        snapshotFlow {
            val info = listState.layoutInfo
            val last = info.visibleItemsInfo.lastOrNull()?.index ?: -1
            last to info.totalItemsCount
        }.collect { (last, total) ->
            if (total > 0 && last >= total - 3) viewModel.loadMore()
        }
    }

    ScreenScaffold(
        title = stringResource(R.string.orders_title),
        onBack = onBack,
        actions = {
            BarAction(
                stringResource(R.string.orders_scan_action),
                onScanClick
            )
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            FilterBar(state = ui, viewModel = viewModel)
            // Branch order matters. While loading or after an error with orders already present,
            // the list stays visible instead of the loader or error view. Only an empty list shows
            // those views.
            when {
                ui.loading && ui.orders.isEmpty() -> DencoLoader(form = LoaderForm.Skeleton, rows = ORDERS_SKELETON_ROWS)
                ui.error != null && ui.orders.isEmpty() -> ErrorRetryView(onRetry = { viewModel.load() })
                ui.orders.isEmpty() -> EmptyView(
                    onRefresh = { viewModel.load() })

                else -> OrdersList(
                    state = listState,
                    orders = ui.orders,
                    loadingMore = ui.loading && ui.orders.isNotEmpty(),
                    onOrderSelected = onOrderSelected,
                )
            }
        }
    }
}

/** Строка фильтров: статус + сортировка. */
@Composable
private fun FilterBar(state: OrdersUiState, viewModel: OrdersViewModel) {
    // Both option lists are rebuilt on each recomposition because their labels come from
    // `stringResource`.
    val statuses = statusOptions()
    val sorts = sortOptions()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.SpaceXs, vertical = Dimens.SpaceXxs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
        verticalAlignment = Alignment.Top,
    ) {
        // If `state.status` matches no option id, the button falls back to the "show all" label.
        FilterDropdown(
            label = statuses.firstOrNull { it.first == state.status }?.second
                ?: stringResource(R.string.misc_show_all),
            options = statuses,
            selectedId = state.status,
            onSelected = viewModel::onStatusChange,
            modifier = Modifier.weight(1f),
        )
        // The current (orderBy, desc) pair becomes an index into `SORT_KEYS`. A picked key goes
        // back through `sortFromKey` before reaching the ViewModel.
        FilterDropdown(
            label = sorts.firstOrNull { it.first == sortKey(state.orderBy, state.desc) }?.second
                ?: stringResource(R.string.orders_sort_new_first),
            options = sorts,
            selectedId = sortKey(state.orderBy, state.desc),
            onSelected = { key -> sortFromKey(key).let { (o, d) -> viewModel.onSortChange(o, d) } },
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun FilterDropdown(
    label: String,
    options: List<Pair<Int, String>>,
    selectedId: Int,
    onSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each dropdown keeps its own open flag, remembered across recompositions but not across
    // configuration changes.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        OutlinedButton(
            onClick = { expanded = true },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.TargetMin),
            contentPadding = PaddingValues(horizontal = Dimens.SpaceXs),
        ) {
            Text(
                text = label,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            // The callback receives the option's id, not its position, and the menu closes after
            // each pick.
            options.forEach { (id, label) ->
                DropdownMenuItem(
                    text = { Text(label) },
                    onClick = {
                        onSelected(id)
                        expanded = false
                    },
                )
            }
        }
    }
}

@Composable
private fun OrdersList(
    orders: List<OrderDto>,
    state: LazyListState,
    loadingMore: Boolean,
    onOrderSelected: (Int) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = state,
        contentPadding = PaddingValues(Dimens.SpaceSm),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
    ) {
        // Items are emitted by index without stable keys. The click lambda captures the `dto` for
        // that row.
        items(orders.size) { i ->
            val dto = orders[i]
            OrderCard(dto = dto, onClick = { onOrderSelected(dto.databaseId) })
        }
        // The spinner is an extra list item, which adds one to the total the scroll trigger sees.
        if (loadingMore) {
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(Dimens.SpaceSm),
                    horizontalArrangement = Arrangement.Center,
                ) { CircularProgressIndicator() }
            }
        }
    }
}

@Composable
private fun OrderCard(dto: OrderDto, onClick: () -> Unit) {
    // Each count is the number of products with that flag set. For example, 5 products with 3
    // assembled, 2 packed and 0 shipped give the summary arguments 5, 3, 2, 0.
    val done = dto.products.count { it.assembled }
    val packed = dto.products.count { it.packed }
    val shipped = dto.products.count { it.shipped }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        elevation = CardDefaults.cardElevation(defaultElevation = Dimens.ElevCardSelected),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.TargetSecondary)
                .padding(Dimens.SpaceSm),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXxs),
        ) {
            // A null order number is shown as a dash.
            Text(
                dto.orderNumber ?: "—",
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium
            )
            // Null parts are dropped before joining. If both are null, the line is empty.
            Text(
                listOfNotNull(dto.marketplaceName, dto.sellerName).joinToString(" · "),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                listOfNotNull(dto.shipmentDate, dto.city).joinToString(" · "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                stringResource(
                    R.string.orders_summary_line,
                    dto.products.size,
                    done,
                    packed,
                    shipped
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Looks up the position of the exact pair in `SORT_KEYS`, so ("shipmentDate", true) gives 3. An
 * unknown pair yields -1, which is clamped to 0.
 */
private fun sortKey(orderBy: String, desc: Boolean): Int =
    SORT_KEYS.indexOfFirst { it.first == orderBy && it.second == desc }.coerceAtLeast(0)

/**
 * An out-of-range key falls back to the first pair, ("createdOn", true).
 */
private fun sortFromKey(key: Int): Pair<String, Boolean> =
    SORT_KEYS.getOrElse(key) { SORT_KEYS[0] }

/** Варианты статуса заказа: ключ — значение фильтра, либо `-1` = «Все». */
@Composable
private fun statusOptions(): List<Pair<Int, String>> = listOf(
    -1 to stringResource(R.string.misc_show_all),
    0 to stringResource(R.string.orders_status_new),
    1 to stringResource(R.string.orders_status_assembling),
    3 to stringResource(R.string.orders_status_picked),
    2 to stringResource(R.string.step_assembled),
    4 to stringResource(R.string.orders_status_shipped),
)

/**
 * The ids 0 to 3 must stay aligned with the positions in `SORT_KEYS`. Reordering either list
 * without the other would attach the wrong label to each sort.
 */
@Composable
private fun sortOptions(): List<Pair<Int, String>> = listOf(
    0 to stringResource(R.string.orders_sort_new_first),
    1 to stringResource(R.string.orders_sort_new_last),
    2 to stringResource(R.string.orders_sort_ship_first),
    3 to stringResource(R.string.orders_sort_ship_last),
)
