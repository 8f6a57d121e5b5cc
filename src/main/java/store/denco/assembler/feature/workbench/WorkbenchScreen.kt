/*
 * Builds a two-pane workbench: the left pane shows the order queue from one view model, and the
 * right pane runs assembly of the chosen order through another. The selection lives only in the
 * pane navigator. Picking an order navigates to the Detail destination keyed by its id, and that
 * id, read back from the current destination, triggers loading of the assembly. The detail pane
 * picks one screen by a fixed priority over the assembly state and passes each user action to the
 * assembly view model as a method reference. Finishing an order resets the assembly, returns to
 * the list and reloads the queue.
 */
package store.denco.assembler.feature.workbench

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffold
import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffoldRole
import androidx.compose.material3.adaptive.navigation.rememberListDetailPaneScaffoldNavigator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.feature.assembly.AssemblyProgressPanel
import store.denco.assembler.feature.assembly.AssemblyUiState
import store.denco.assembler.feature.assembly.AssemblyViewModel
import store.denco.assembler.feature.assembly.ClaimErrorBanner
import store.denco.assembler.feature.assembly.CrptScanHost
import store.denco.assembler.feature.assembly.GuardBanner
import store.denco.assembler.feature.assembly.PackingStep
import store.denco.assembler.feature.assembly.PrintReceivedScreen
import store.denco.assembler.feature.assembly.StartAssemblyButton
import store.denco.assembler.feature.assembly.StrandedClaimBanner
import store.denco.assembler.feature.orders.OrdersUiState
import store.denco.assembler.feature.orders.OrdersViewModel
import store.denco.assembler.ui.component.EmptyView
import store.denco.assembler.ui.component.ErrorRetryView
import store.denco.assembler.ui.component.OrderQueueCard
import store.denco.assembler.ui.component.PositionCard
import store.denco.assembler.ui.component.PrintErrorScreen
import store.denco.assembler.ui.component.RewardMoment
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.component.SkeletonCard
import store.denco.assembler.ui.theme.Dimens

/**
 * Рабочее место: очередь заказов слева, сборка выбранного заказа справа
 * через [ListDetailPaneScaffold]. Выбранный заказ — contentKey текущего
 * Detail-пункта навигатора панелей.
 */
@OptIn(ExperimentalMaterial3AdaptiveApi::class)
@Composable
fun WorkbenchScreen(
    onScanClick: () -> Unit,
    onRemark: () -> Unit,
    ordersViewModel: OrdersViewModel = hiltViewModel(),
    assemblyViewModel: AssemblyViewModel = hiltViewModel(),
) {
    // Both states are collected with lifecycle awareness, so collection pauses while the screen is
    // below the started state.
    val ordersState by ordersViewModel.uiState.collectAsStateWithLifecycle()
    val uiState by assemblyViewModel.uiState.collectAsStateWithLifecycle()
    // The navigator's content key is an order's databaseId, the same Int that QueuePane reports
    // through onSelect.
    val navigator = rememberListDetailPaneScaffoldNavigator<Int>()
    val scope = rememberCoroutineScope()
    // The selection is non-null only while the current destination is the Detail pane. For
    // example, after navigating to Detail with key 42 it is 42; once back on the List destination
    // it is null, even if a previous Detail entry existed.
    val selectedOrderId = navigator.currentDestination
        ?.takeIf { it.pane == ListDetailPaneScaffoldRole.Detail }
        ?.contentKey

    // Заказ -> открыть его в Detail; null -> вернуться к списку.
    val select: (Int?) -> Unit = remember(scope, navigator) {
        { orderId ->
            scope.launch {
                // navigateTo and navigateBack are suspend calls, so they run in the
                // composition-scoped coroutine; remember keeps one lambda instance per scope and
                // navigator pair.
                if (orderId != null) {
                    navigator.navigateTo(ListDetailPaneScaffoldRole.Detail, orderId)
                } else {
                    // Going back pops the current Detail destination, so selectedOrderId becomes
                    // null on the next recomposition.
                    navigator.navigateBack()
                }
            }
        }
    }

    // The Unit key runs the queue load once, when the screen first enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { ordersViewModel.load() }
    // Keyed on the selection, so the effect restarts and reloads each time a different order is
    // opened. A null selection loads nothing and leaves the previous assembly state in place.
    LaunchedEffect(selectedOrderId) {
        selectedOrderId?.let { assemblyViewModel.loadAssembly(it) }
    }

    // The refresh action reloads only the queue, not the open assembly; the search action is
    // passed straight to the caller.
    ScreenScaffold(
        title = stringResource(R.string.step_assembly),
        onBack = null,
        navigationIcon = { Icon(Icons.Default.Build, contentDescription = null) },
        actions = {
            IconButton(onClick = { ordersViewModel.load() }) {
                Icon(Icons.Default.Refresh, contentDescription = null)
            }
            IconButton(onClick = onScanClick) {
                Icon(Icons.Default.Search, contentDescription = null)
            }
        },
    ) { innerPadding ->
        ListDetailPaneScaffold(
            directive = navigator.scaffoldDirective,
            value = navigator.scaffoldValue,
            listPane = {
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.surfaceContainerLow),
                ) {
                    // The queue receives the current selection so it can highlight the open order.
                    QueuePane(
                        state = ordersState,
                        selectedOrderId = selectedOrderId,
                        onSelect = { select(it) },
                        onRetry = { ordersViewModel.load() },
                    )
                }
            },
            detailPane = {
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.surface),
                ) {
                    // All actions go straight to the assembly view model except onNext and
                    // onRetry, which also involve navigation, the queue or the selected id.
                    DetailPane(
                        selectedOrderId = selectedOrderId,
                        state = uiState,
                        onToggle = assemblyViewModel::markAssembled,
                        onStart = assemblyViewModel::startAssembly,
                        onMarkAll = assemblyViewModel::markAllAssembled,
                        onConfirmPacked = assemblyViewModel::confirmPacked,
                        onPrint = assemblyViewModel::printLabels,
                        onConfirmVerdict = assemblyViewModel::confirmLabelCorrect,
                        onReprint = assemblyViewModel::reprint,
                        onDismissPrint = assemblyViewModel::dismissPrintOutcome,
                        onFinish = assemblyViewModel::finishAndShip,
                        onDismissGuard = assemblyViewModel::dismissGuardBanner,
                        onResumeStranded = assemblyViewModel::resumeStranded,
                        onReleaseStranded = assemblyViewModel::releaseStranded,
                        onDismissClaimError = assemblyViewModel::clearClaimError,
                        onDismissError = assemblyViewModel::clearError,
                        onNext = {
                            // «К следующему»: сброс сборки, возврат к списку
                            // и обновление очереди.
                            assemblyViewModel.resetForNext()
                            select(null)
                            ordersViewModel.load()
                        },
                        onRetry = {
                            selectedOrderId?.let { assemblyViewModel.loadAssembly(it) }
                        },
                    )
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(MaterialTheme.colorScheme.surface),
        )
    }
    // Composed outside the scaffold and its panes, so it stays in composition whichever pane is
    // visible and reads the same assembly state as the detail pane.
    CrptScanHost(uiState, assemblyViewModel, onRemark)
}

/** Левая панель: очередь заказов со скелетоном, ошибкой и пустым состоянием. */
@Composable
private fun QueuePane(
    state: OrdersUiState,
    selectedOrderId: Int?,
    onSelect: (Int) -> Unit,
    onRetry: () -> Unit,
) {
    // The branches are checked in order, and each of the first three applies only when no orders
    // are held. A refresh or an error with orders already loaded keeps the existing list on
    // screen.
    when {
        // Skeletons appear only on a load with nothing to show yet.
        state.loading && state.orders.isEmpty() -> QueueSkeletons()
        // An error with an empty list gets a retry view that calls the same load as the toolbar
        // refresh.
        state.error != null && state.orders.isEmpty() -> ErrorRetryView(onRetry)
        // Reached when not loading, with no error and no orders; its retry also reloads the queue.
        state.orders.isEmpty() -> EmptyView(onRetry)
        else -> {
            // distinctBy keeps the first occurrence of each id, so orders with ids 5, 7, 5 render
            // as two cards, 5 then 7.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(Dimens.spaceSm),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            ) {
                // Ключ LazyColumn — databaseId, поэтому дубли отбрасываются
                // с сохранением порядка.
                items(state.orders.distinctBy { it.databaseId }, key = { it.databaseId }) { order ->
                    OrderQueueCard(
                        order = order,
                        selected = order.databaseId == selectedOrderId,
                        onClick = { onSelect(order.databaseId) },
                    )
                }
            }
        }
    }
}

/**
 * Правая панель: итог закрытой сборки, ошибка или результат печати,
 * подсказка выбрать заказ, либо чек-лист сборки с баннерами и панелью
 * прогресса.
 */
@Composable
private fun DetailPane(
    selectedOrderId: Int?,
    state: AssemblyUiState,
    onToggle: (Int) -> Unit,
    onStart: () -> Unit,
    onMarkAll: () -> Unit,
    onConfirmPacked: () -> Unit,
    onPrint: () -> Unit,
    onConfirmVerdict: () -> Unit,
    onReprint: () -> Unit,
    onDismissPrint: () -> Unit,
    onFinish: () -> Unit,
    onDismissGuard: () -> Unit,
    onResumeStranded: () -> Unit,
    onReleaseStranded: () -> Unit,
    onDismissClaimError: () -> Unit,
    onDismissError: () -> Unit,
    onNext: () -> Unit,
    onRetry: () -> Unit,
) {
    // Branch order sets the priority. A closed assembly, a print error or a received print verdict
    // is shown even when no order is selected, so these results outlast navigation back to the
    // list.
    when {
        // Because this branch comes first, onNext must reset the assembly state. Otherwise closed
        // stays true and this screen keeps showing after returning to the list.
        state.closed -> RewardMoment(
            orderNumber = state.order?.orderNumber,
            reward = state.reward,
            onNext = onNext,
        )
        // The operator action here only dismisses the print outcome; the retry reprints.
        state.printError != null -> PrintErrorScreen(
            verdict = state.printError!!.verdict,
            onRetry = onReprint,
            onOpenOperator = onDismissPrint,
            message = state.printError!!.message,
        )
        // The comparison with true treats a missing outcome or a missing verdict as not received.
        state.printOutcome?.verdict?.isReceived == true -> PrintReceivedScreen(
            state,
            onConfirmVerdict,
            onReprint,
            onFinish,
        )
        // Only reached when none of the result screens above apply and nothing is selected.
        selectedOrderId == null -> CenterBox {
            Text(
                text = stringResource(R.string.workbench_select_order),
                style = MaterialTheme.typography.titleSmall,
            )
        }
        // The queue skeletons are reused while the first products load. Once products exist, a
        // reload keeps the checklist visible.
        state.loading && state.products.isEmpty() -> QueueSkeletons()
        // The full-screen error applies only when no order is loaded; otherwise the error appears
        // as a banner inside the checklist column.
        state.error != null && state.order == null -> ErrorRetryView(
            onRetry,
            title = stringResource(R.string.workbench_load_error_title),
        )
        else -> {
            // Banners stack above the list in a fixed order: stranded claim, guard, claim error,
            // then the general error.
            Column(Modifier.fillMaxSize()) {
                // The stranded banner shows the claim's own order id, which may differ from the
                // selected order.
                state.strandedClaim?.let { claim ->
                    StrandedClaimBanner(
                        claim.orderId,
                        state.releasing,
                        onResumeStranded,
                        onReleaseStranded,
                    )
                }
                if (state.guardVisible) {
                    // guardVisible being true requires guardBanner to be non-null, because the
                    // value is force-unwrapped here.
                    GuardBanner(state.guardBanner!!, onDismissGuard)
                }
                state.claimError?.let { ClaimErrorBanner(it, onDismissClaimError) }
                // Пока открыт диалог сканирования, общая ошибка не дублируется баннером.
                if (state.crptScanFor == null) {
                    state.error?.let { ClaimErrorBanner(it, onDismissError) }
                }
                // The start button appears only for a loaded order with no assembly, no visible
                // guard and no stranded claim. For example, a stranded claim hides it until it is
                // resumed or released.
                if (state.assembly == null && !state.guardVisible &&
                    state.strandedClaim == null && state.order != null
                ) {
                    StartAssemblyButton(state.claiming, onStart)
                }
                // A claimed order all collected, not yet packed: the packing step (as AssemblyDetail
                // has it) in the list's place, since printing needs the packing confirmed.
                if (state.assembly != null && state.allAssembled && !state.packed && state.printOutcome == null) {
                    // The packing step takes the list's weighted space, so the progress panel
                    // below keeps its position.
                    PackingStep(onConfirmPacked, onProblem = null, modifier = Modifier.weight(1f))
                } else {
                // The checklist fills the remaining height between the banners and the progress
                // panel.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(
                        start = Dimens.spaceMd,
                        end = Dimens.spaceMd,
                        top = Dimens.spaceMd,
                        bottom = Dimens.spaceMd,
                    ),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
                ) {
                    // Positions are keyed by databaseId. Before an assembly exists, every card is
                    // disabled, so the list is read-only until the order is started.
                    items(state.products, key = { it.databaseId }) { product ->
                        PositionCard(
                            product = product,
                            checked = product.databaseId in state.assembledIds,
                            onToggle = { onToggle(product.databaseId) },
                            enabled = state.assembly != null,
                        )
                    }
                }
                }
                // The progress panel is always shown under either the list or the packing step,
                // with the mark-all and print actions.
                AssemblyProgressPanel(state, onMarkAll, onPrint)
            }
        }
    }
}

/**
 * Fills the area with six placeholder cards. It serves both the empty queue during loading and the
 * detail pane before products arrive.
 */
@Composable
private fun QueueSkeletons() {
    Column(
        Modifier.fillMaxSize().padding(Dimens.spaceSm),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
        repeat(6) { SkeletonCard() }
    }
}

/**
 * Centers a single piece of content in the whole pane with large padding; it is used for the
 * prompt shown when no order is selected.
 */
@Composable
private fun CenterBox(content: @Composable () -> Unit) {
    Box(
        Modifier.fillMaxSize().padding(Dimens.spaceLg),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}
