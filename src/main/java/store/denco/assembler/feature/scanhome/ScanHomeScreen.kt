/*
 * Shows the app's first screen and picks what to render from the ScanHomeViewModel state: a prompt
 * to scan, a loader, an empty or error notice, the order queue for a scanned barcode, or the
 * assembly screen. Scans reach the view model's onScan by two routes: the global ScanBus,
 * collected here while no order is open, and the rememberScanInput call inside each scan-ready
 * block. While the Queue state has an activeOrderId, the whole screen is replaced by
 * AssemblyScreen. Its close, finish and busy-claim callbacks go back to the view model, and the
 * next state it publishes decides what this screen shows. A barcode passed at launch is sent once,
 * before any user interaction.
 */
package store.denco.assembler.feature.scanhome

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ListAlt
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.auth.ScWarehouse
import store.denco.assembler.data.net.dto.OrderDto
import store.denco.assembler.data.scan.ScanBus
import store.denco.assembler.data.scan.rememberScanInput
import store.denco.assembler.feature.assembly.AssemblyScreen
import store.denco.assembler.ui.component.DencoAsyncImage
import store.denco.assembler.ui.component.DencoImageMode
import store.denco.assembler.ui.component.DencoLoader
import store.denco.assembler.ui.component.ScScopeFilterChip
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.nav.Dest
import store.denco.assembler.ui.nav.Supplies
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Первый экран приложения.
 *
 * В [ScanHomeUiState.Idle] экран ждёт ШК, в [ScanHomeUiState.Queue] показывает заказы по
 * отсканированному ШК, при активном заказе открывается [AssemblyScreen]. Кнопка в верхней
 * панели ведёт в список всех заказов.
 */
@Composable
fun ScanHomeScreen(
    onOpenAllOrders: () -> Unit,
    onNavigate: (Dest) -> Unit = {},
    // ШК, переданный при запуске: один раз уходит в [ScanHomeViewModel.scanInitial].
    // `null` — обычный запуск.
    initialCode: String? = null,
    viewModel: ScanHomeViewModel = hiltViewModel(),
) {
    // The state is collected with lifecycle awareness, so updates arrive only while the screen's
    // lifecycle is at least started. Each new value recomposes the branch chosen below.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, so this runs when the screen enters composition. It does not run again on
    // recomposition or when initialCode changes.
    LaunchedEffect(Unit) {
        initialCode?.let { viewModel.scanInitial(it) }
    }

    val queueOrNull = uiState as? ScanHomeUiState.Queue
    // This is a Boolean despite its name. It is true only for the Queue state with a non-null
    // activeOrderId and false for every other state, including Queue with no active order.
    val queueScId = queueOrNull?.activeOrderId != null
    // Пока открыт экран сборки, сканы с [ScanBus] здесь не обрабатываются.
    LaunchedEffect(queueScId) {
        // When the key flips to true, Compose cancels the previous coroutine, which stops the
        // ScanBus collection, and this new run exits at once. When the key flips back to false, a
        // fresh run drains pending scans and collects again.
        if (queueScId) return@LaunchedEffect
        // Сканы, пришедшие до подписки на поток, забираются из очереди [ScanBus].
        ScanBus.drainPending().forEach { viewModel.onScan(it.code) }
        // This suspends until the effect is cancelled by a key change or by leaving composition,
        // or until the flow ends. So it must stay the last step.
        ScanBus.flow.collect { viewModel.onScan(it) }
    }

    // Активный заказ в очереди — показывается экран сборки.
    if (queueOrNull?.activeOrderId != null) {
        // The assembly screen takes over the whole content. Nothing from the scaffold below is
        // composed while an order is active.
        AssemblyScreen(
            onClose = viewModel::backToList,
            initialOrderId = queueOrNull.activeOrderId,
            onNavigate = onNavigate,
            onFinished = viewModel::finishCurrent,
            onClaimBusy = viewModel::markBusyAndAdvance,
        )
        // Without this return, the scaffold and its blocks would also be composed under the
        // assembly screen.
        return
    }

    // The top bar has no back action and a decorative scanner icon. Its two actions lead to the
    // all-orders list and to the Supplies destination.
    ScreenScaffold(
        title = stringResource(R.string.step_assembly),
        onBack = null,
        navigationIcon = {
            Icon(imageVector = Icons.Outlined.QrCodeScanner, contentDescription = null)
        },
        actions = {
            IconButton(onClick = onOpenAllOrders) {
                Icon(imageVector = Icons.AutoMirrored.Outlined.ListAlt, contentDescription = null)
            }
            IconButton(onClick = { onNavigate(Supplies) }) {
                Icon(imageVector = Icons.Outlined.Inventory2, contentDescription = null)
            }
        },
    ) { innerPadding ->
        if (uiState is ScanHomeUiState.Queue) {
            // Queue is rendered outside the centered, padded column because it needs the full
            // height for its weighted list and bottom button. The explicit cast is needed because
            // uiState is a delegated property, which Kotlin cannot smart-cast.
            QueueListBlock(
                queue = uiState as ScanHomeUiState.Queue,
                onOpen = viewModel::openOrder,
                onScan = viewModel::onScan,
                onRescan = viewModel::backToIdle,
                modifier = Modifier.fillMaxSize().padding(innerPadding),
            )
            // This skips the centered column, so its Queue branch below is never reached in
            // practice.
            return@ScreenScaffold
        }
        // Остальные состояния — в общей центрированной колонке.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(Dimens.spaceLg),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Binding uiState to a local val lets each branch smart-cast to its state type.
            // Loading, NoScope and LoadingQueue have no rememberScanInput, so in those states only
            // ScanBus delivers scans.
            when (val state = uiState) {
                // The spinner gets extra top padding because the column centers horizontally but
                // stacks content from the top.
                ScanHomeUiState.Loading -> CircularProgressIndicator(modifier = Modifier.padding(top = Dimens.spaceXxl))
                ScanHomeUiState.NoScope -> NoScopeBlock()
                is ScanHomeUiState.Idle -> IdleScanBlock(state.warehouses, state.filterScId, viewModel::setFilter, viewModel::onScan)
                is ScanHomeUiState.LoadingQueue -> DencoLoader(label = stringResource(R.string.scanhome_loading_label, state.barcode), detail = stringResource(R.string.scanhome_loading_detail))
                is ScanHomeUiState.Empty -> EmptyQueueBlock(state.warehouses, state.filterScId, viewModel::setFilter, state.productName, viewModel::onScan)
                is ScanHomeUiState.QueueError -> QueueErrorBlock(state.message, viewModel::onScan, viewModel::backToIdle)
                is ScanHomeUiState.Queue -> Unit // Queue рендерится выше через [QueueListBlock].
            }
        }
    }
}

// ── Состояния ScanHome: чистые Composable ────────────────────────────────────

/** Idle: ждём ШК товара. */
@Composable
private fun IdleScanBlock(
    warehouses: List<ScWarehouse>,
    filterScId: Int?,
    onSelectFilter: (Int?) -> Unit,
    onScan: (String) -> Unit,
) {
    // The chip reports a warehouse id, or null, to onSelectFilter. The block itself keeps no
    // filter state.
    ScScopeFilterChip(warehouses, filterScId, onSelectFilter)
    Icon(
        imageVector = Icons.Outlined.QrCodeScanner,
        contentDescription = null,
        modifier = Modifier.size(Dimens.photoQueue),
        tint = MaterialTheme.colorScheme.primary,
    )
    Text(
        text = stringResource(R.string.scan_prompt_sku),
        style = MaterialTheme.typography.headlineMedium,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
    Text(
        text = stringResource(R.string.scanhome_idle_description),
        style = MaterialTheme.typography.bodyLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
    // This registers scan input for the Idle state, and every barcode it reads goes to onScan. The
    // same call is repeated in the Empty, QueueError and Queue blocks.
    rememberScanInput(stringResource(R.string.scan_target_sku), true, onScan, false)
}

/** Empty: по ШК заказов не найдено. */
@Composable
private fun EmptyQueueBlock(
    warehouses: List<ScWarehouse>,
    filterScId: Int?,
    onSelectFilter: (Int?) -> Unit,
    productName: String?,
    onScan: (String) -> Unit,
) {
    // The filter stays available here, so the user can widen or change the warehouse scope after
    // an empty result.
    ScScopeFilterChip(warehouses, filterScId, onSelectFilter)
    Icon(
        imageVector = Icons.Outlined.QrCodeScanner,
        contentDescription = null,
        modifier = Modifier.size(Dimens.photoQueue),
        tint = MaterialTheme.colorScheme.primary,
    )
    Text(
        text = stringResource(R.string.scanhome_empty_title),
        style = MaterialTheme.typography.headlineSmall,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
    // A null or blank product name hides the explanatory line entirely, leaving only the title.
    productName?.takeIf { it.isNotBlank() }?.let { name ->
        val whName = warehouses.firstOrNull { it.id == filterScId }?.name
        val scopeLabel = if (whName == null) stringResource(R.string.scanhome_scope_all)
        else stringResource(R.string.scanhome_scope_named, whName)
        Text(
            text = stringResource(R.string.scanhome_empty_body, name, scopeLabel),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    }
    rememberScanInput(stringResource(R.string.scan_target_sku), true, onScan, false)
}

/**
 * QueueError: ошибка загрузки заказов по ШК. Кнопка вызывает [onRescan], новый скан
 * принимается через [rememberScanInput].
 */
@Composable
private fun QueueErrorBlock(message: String, onScan: (String) -> Unit, onRescan: () -> Unit) {
    // The error look comes from the error tint here and the stockErrorInk color on the message.
    // The icon uses the smaller photoThumb size.
    Icon(
        imageVector = Icons.Outlined.QrCodeScanner,
        contentDescription = null,
        modifier = Modifier.size(Dimens.photoThumb),
        tint = MaterialTheme.colorScheme.error,
    )
    Text(
        text = stringResource(R.string.scanhome_queue_error_title),
        style = MaterialTheme.typography.headlineSmall,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
    Text(
        text = message,
        style = MaterialTheme.typography.bodyLarge,
        color = WarehouseTokens.stockErrorInk,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
    // The rescan button shows only an icon and keeps a minimum height of Dimens.targetMin.
    OutlinedButton(
        onClick = onRescan,
        modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetMin),
    ) {
        Icon(imageVector = Icons.Outlined.Refresh, contentDescription = null)
    }
    // Scan input stays active, so scanning again from the error state retries directly without
    // pressing the button.
    rememberScanInput(stringResource(R.string.scan_target_sku), true, onScan, false)
}

/** Queue: шапка товара и список заказов по текущему ШК. */
@Composable
private fun QueueListBlock(
    queue: ScanHomeUiState.Queue,
    onOpen: (Int) -> Unit,
    onScan: (String) -> Unit,
    onRescan: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Шапка очереди — фото и наименование товара из [ScanHomeUiState.Queue.header].
        Row(
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The header image comes from the queue header's image URL in HD mode.
            DencoAsyncImage(url = queue.header.image, mode = DencoImageMode.HD)
            Spacer(Modifier.width(Dimens.spaceMd))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // A null header name falls back to the scan target label. Long names are cut to
                // three lines with an ellipsis.
                Text(text = queue.header.name ?: stringResource(R.string.scan_target_sku), style = MaterialTheme.typography.titleLarge, maxLines = 3, overflow = TextOverflow.Ellipsis)
                // The count is simply the size of queue.orders, for example 4 orders gives 4.
                Text(
                    text = stringResource(R.string.scanhome_orders_count, queue.orders.size),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        // weight(1f) gives the list all the height left between the header and the button, so the
        // button stays pinned at the bottom.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            // Each order's databaseId must be distinct, because LazyColumn rejects duplicate item
            // keys.
            items(queue.orders, key = { it.databaseId }) { order ->
                queueOrderItem(order, queue, onOpen)
            }
        }

        OutlinedButton(
            onClick = onRescan,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs)
                .heightIn(min = Dimens.targetMin),
        ) {
            Icon(imageVector = Icons.Outlined.Refresh, contentDescription = null)
        }
        // Scanning another barcode while the queue is shown sends it to onScan without first going
        // back to Idle.
        rememberScanInput(stringResource(R.string.scan_target_sku), true, onScan, false)
    }
}

/** Экран состояния [ScanHomeUiState.NoScope]. */
@Composable
private fun NoScopeBlock() {
    // This block has no scan input, so in NoScope only ScanBus feeds scans to the view model.
    Icon(
        imageVector = Icons.Outlined.QrCodeScanner,
        contentDescription = null,
        modifier = Modifier.size(Dimens.photoThumb),
        tint = MaterialTheme.colorScheme.error,
    )
    Text(
        text = stringResource(R.string.scanhome_no_scope_title),
        style = MaterialTheme.typography.headlineSmall,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
    Text(
        text = stringResource(R.string.scanhome_no_scope_body),
        style = MaterialTheme.typography.bodyLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
}

/** Одна строка очереди: занятый заказ показывает владельца и не открывается. */
@Composable
private fun queueOrderItem(order: OrderDto, queue: ScanHomeUiState.Queue, onOpen: (Int) -> Unit) {
    // Both busy and owner are read from busyOwners. With busyOwners = {42 to "picker"}, order 42
    // gets busy true and owner "picker", while order 7 gets busy false and owner null. The click
    // callback is passed in both cases, so QueueCard is what decides whether a busy order reacts.
    QueueCard(
        order = order,
        busy = order.databaseId in queue.busyOwners,
        onClick = { onOpen(order.databaseId) },
        ownerLogin = queue.busyOwners[order.databaseId],
    )
}
