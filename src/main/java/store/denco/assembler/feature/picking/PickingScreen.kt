/*
 * Renders the picking walk screen. It collects the view model's UI state and turns actions from
 * sheets, bars and the list into view model calls, most of them passed through the `feel` sink
 * that `PickScanLifecycle` returns. Local flags decide which sheet or dialog is layered over the
 * Scaffold. Row indexes held in `problemRow`, `barcodeRow` and `takeRestRow` are looked up again
 * in `state.rows` on every recomposition, so an index that has gone out of range simply shows
 * nothing. One-shot state fields (`openPlace`, `summaryVisible`, `notice`) are consumed by
 * LaunchedEffects keyed on them, and leaving the composition calls `flush` on the view model.
 */
package store.denco.assembler.feature.picking

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.scan.ScanOrigin
import store.denco.assembler.data.scan.deviceHasScanner
import store.denco.assembler.feature.picking.component.BarcodeListSheet
import store.denco.assembler.feature.picking.component.PickCountSheet
import store.denco.assembler.feature.picking.place.PlaceRef
import store.denco.assembler.ui.canon.ScanEdgeFrame
import store.denco.assembler.ui.canon.ScanEdgeKind
import store.denco.assembler.ui.theme.AssemblerTheme
import store.denco.assembler.ui.theme.Dimens

/**
 * `onWholeWarehouse` falls back to `onClose` when not given. A non-null `verificationOverride`
 * replaces the `deviceHasScanner()` default for scan verification. Passing null for `onPlaceMode`
 * or `onMarketplace` leaves their entry points out of the top bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PickingScreen(
    onClose: () -> Unit,
    onWholeWarehouse: () -> Unit = onClose,
    marketplace: String? = null,
    onMarketplace: ((String?) -> Unit)? = null,
    onOpenPlace: (PlaceRef) -> Unit = {},
    onOpenSummary: () -> Unit = {},
    onOpenSearch: (String?, String?, String?, String?) -> Unit = { _, _, _, _ -> },
    verificationOverride: Boolean? = null,
    onPlaceMode: (() -> Unit)? = null,
    viewModel: PickingViewModel = hiltViewModel(),
) {
    // The place-mode check only runs when a handler exists. Because it is keyed on Unit, it runs
    // once per entry into composition rather than on every recomposition.
    if (onPlaceMode != null) {
        LaunchedEffect(Unit) {
            if (viewModel.startsInPlaceMode) {
                onPlaceMode()
            }
        }
    }
    AssemblerTheme {
        // The State object is kept as well as the delegated value, so helpers that take `uiState`
        // can read its current value from inside their coroutines instead of a snapshot captured
        // at launch.
        val uiState = viewModel.uiState.collectAsStateWithLifecycle()
        val state by uiState
        // This uses plain `remember`, unlike the flags below, so an open cart-exit dialog does not
        // survive a configuration change.
        var showCartExit by remember { mutableStateOf(false) }
        // Leaving with units still in the cart asks first.
        val requestClose = {
            if (state.cartUnits > 0) {
                showCartExit = true
            } else {
                onClose()
            }
        }
        // System back goes through the same cart check as the top bar's close action.
        BackHandler { requestClose() }

        if (showCartExit) {
            // The dialog offers three exits: carry to packers, leave anyway, or stay. Each one
            // clears `showCartExit` first. The platform default width is turned off so that
            // `widthIn(max = dialogMaxWidth)` sets the width instead.
            BasicAlertDialog(
                onDismissRequest = { showCartExit = false },
                properties = DialogProperties(usePlatformDefaultWidth = false),
            ) {
                Surface(
                    modifier = Modifier
                        .widthIn(max = Dimens.dialogMaxWidth)
                        .padding(horizontal = Dimens.spaceMd),
                    shape = RoundedCornerShape(Dimens.radiusLg),
                ) {
                    Column(Modifier.padding(Dimens.spaceMd)) {
                        // The title string takes `cartUnits` as its format argument, so it shows
                        // the current unit count.
                        Text(
                            stringResource(R.string.pick_flow_cart_not_delivered_title, state.cartUnits),
                            style = MaterialTheme.typography.headlineSmall,
                        )
                        Spacer(Modifier.height(Dimens.spaceSm))
                        Text(
                            stringResource(R.string.pick_flow_cart_not_delivered_detail),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Spacer(Modifier.height(Dimens.spaceMd))
                        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs)) {
                            // Carrying hands the cart to packers but does not call `onClose`, so
                            // the screen stays open afterwards.
                            Button(
                                onClick = {
                                    showCartExit = false
                                    viewModel.carryToPackers()
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = Dimens.targetMain),
                            ) {
                                Text(stringResource(R.string.pick_flow_cart_not_delivered_carry))
                            }
                            // This path calls `onClose` directly, skipping the cart check that
                            // `requestClose` would apply.
                            OutlinedButton(
                                onClick = {
                                    showCartExit = false
                                    onClose()
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = Dimens.targetMain),
                            ) {
                                Text(stringResource(R.string.pick_flow_cart_not_delivered_leave))
                            }
                            TextButton(
                                onClick = { showCartExit = false },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = Dimens.targetMin),
                            ) {
                                Text(stringResource(R.string.pick_flow_cart_not_delivered_stay))
                            }
                        }
                    }
                }
            }
        }

        // `flush` runs whenever this composable leaves composition, whichever path leads out of
        // the screen.
        DisposableEffect(Unit) {
            onDispose { viewModel.flush() }
        }

        // `placeOpened` is reported before `onOpenPlace` navigates. When `openPlace` later becomes
        // null, the effect restarts and returns at once on the elvis.
        LaunchedEffect(state.openPlace) {
            val place = state.openPlace ?: return@LaunchedEffect
            viewModel.placeOpened()
            onOpenPlace(place)
        }

        val context = LocalContext.current
        val listState = rememberLazyListState()
        val scope = rememberCoroutineScope()

        // The initial value comes from the override or scanner detection. Being saveable, any
        // later change (for example the lifecycle callback setting it true) survives recreation.
        var verifyByScan by rememberSaveable { mutableStateOf(verificationOverride ?: deviceHasScanner()) }
        // A null row index means the sheet is closed. A number is an index into `state.rows`.
        var problemRow by rememberSaveable { mutableStateOf<Int?>(null) }
        var barcodeRow by rememberSaveable { mutableStateOf<Int?>(null) }
        var showSearch by rememberSaveable { mutableStateOf(false) }
        var showAside by rememberSaveable { mutableStateOf(false) }
        var takeRestRow by rememberSaveable { mutableStateOf<Int?>(null) }
        var manualOpen by rememberSaveable { mutableStateOf(false) }
        var showRoute by rememberSaveable { mutableStateOf(false) }
        var showMarketplaces by rememberSaveable { mutableStateOf(false) }
        var showCarryConfirm by rememberSaveable { mutableStateOf(false) }

        // This is true while either count sheet is up: a take-rest row is chosen, or the view
        // model has a pending pack question. It is read through a lambda below, so the lifecycle
        // sees the current value.
        val countSheetOpen = takeRestRow != null || state.packAsk != null

        // Every value of `verifyByScan`, including the first one, is pushed to the view model.
        LaunchedEffect(verifyByScan) {
            viewModel.setVerificationAvailable(verifyByScan)
        }

        // `feel` is the sink every action result below is handed to. The carry-ask dialog is
        // attached here so that `carryWithShortfall`'s result goes through the same sink.
        val feel = PickScanLifecycle(
            viewModel,
            { verifyByScan = true },
            { showSearch = false },
            { countSheetOpen },
            { state.carryAskOpen },
        ).also { sink ->
            PickCarryAskDialog(
                state,
                { sink(viewModel.carryWithShortfall()) },
                viewModel::carryBack,
            )
        }

        // The edge kind lives in a remembered MutableState so that `syncEdgeKindFromNotice` can
        // write it while `ScanEdgeFrame` at the bottom reads it.
        val edgeState = remember { mutableStateOf<ScanEdgeKind?>(null) }
        var edge by edgeState
        LaunchedEffect(state.notice) {
            syncEdgeKindFromNotice(uiState, edgeState)
        }

        // Keyed on `summaryVisible`, so this runs on each flip. The callback given to
        // `closeWalkAndOpenSummary` consumes the summary flag before navigating.
        LaunchedEffect(state.summaryVisible) {
            if (state.summaryVisible) {
                // The walk is closed (its lines handed off) before the summary opens.
                closeWalkAndOpenSummary(uiState, viewModel) {
                    viewModel.consumeSummary()
                    onOpenSummary()
                }
            }
        }

        problemRow?.let { index ->
            state.rows.getOrNull(index)?.let { row ->
                val flagPlace = row.flagPlace()
                // This checks whether the row's flag place id is already in `state.flagged`, so
                // the sheet can show the cell as flagged.
                val flagged = row.flagPlace()?.locationId in state.flagged
                // Taken units are passed only for rows that have take-rest units. Otherwise the
                // sheet gets null.
                val takenUnits = row.scannedUnits.takeIf { row.takeRestUnits() != null }
                PickProblemSheet(
                    row,
                    { problem, units ->
                        feel(viewModel.reportProblem(problem, units, index))
                        problemRow = null
                        if (problem == PickProblem.NotFound) {
                            row.searchCode()?.let { code ->
                                val line = row.openLines().firstOrNull()
                                onOpenSearch(code, line?.lineId, line?.orderId, row.locationCode)
                            }
                        }
                    },
                    { problemRow = null },
                    takenUnits,
                    flagPlace,
                    flagged,
                    {
                        // Flagging a cell also goes through the sink, then closes the sheet.
                        feel(viewModel.flagCell(index))
                        problemRow = null
                    },
                )
            }
        }

        barcodeRow?.let { index ->
            state.rows.getOrNull(index)?.let { row ->
                BarcodeListSheet(row, { barcodeRow = null })
            }
        }

        // The count sheet offers up to `stopRemaining() + 1` units, with `picked` set to the rest
        // of the stop. For example, ordered 10 with 4 remaining gives a maximum of 5 and picked 5,
        // which add back up to 10.
        state.packAsk?.let { ask ->
            state.rows.getOrNull(ask.rowIndex)?.let { row ->
                PickCountSheet(
                    row,
                    row.stopRemaining() + 1,
                    { units -> feel(viewModel.answerPack(units)) },
                    viewModel::dismissPack,
                    ask.packSize,
                    ask.options,
                    picked = row.stopOrdered() - row.stopRemaining() - 1,
                    byHand = row.confirmedByHand(verifyByScan),
                )
            }
        }

        // `takeIf` drops rows without take-rest units, so a stale index or a finished row shows no
        // sheet.
        takeRestRow?.let { index ->
            state.rows.getOrNull(index)?.takeIf { it.takeRestUnits() != null }?.let { row ->
                val rest = row.takeRestUnits() ?: 0
                PickCountSheet(
                    row,
                    rest,
                    { units ->
                        takeRestRow = null
                        // Taking the whole rest confirms by hand. Taking fewer reports a partial
                        // pick of the total units. For example, ordered 10 with rest 4 (6 already
                        // picked) and 3 entered reports 10 − 4 + 3 = 9.
                        if (units >= rest) {
                            feel(viewModel.confirmManual())
                        } else {
                            // Fewer than the rest: report the shortfall as a partial pick.
                            feel(viewModel.reportProblem(PickProblem.Partial, row.stopOrdered() - rest + units, index))
                        }
                    },
                    { takeRestRow = null },
                    min = 1,
                    picked = row.stopOrdered() - rest,
                    byHand = row.confirmedByHand(verifyByScan),
                )
            }
        }

        // The aside screen replaces everything composed after this point, including the Scaffold,
        // the scan edge frame and the photo prefetch effect. The sheets above stay composed.
        if (showAside) {
            PickAsideScreen(state, { showAside = false })
            return@AssemblerTheme
        }

        // Choosing a stop closes the route sheet before selecting it. Confirming carry closes its
        // dialog before calling `carryToPackers`.
        PickRouteSheets(
            state,
            showRoute,
            showCarryConfirm,
            { index ->
                showRoute = false
                viewModel.select(index)
            },
            {
                showCarryConfirm = false
                viewModel.carryToPackers()
            },
            { showRoute = false },
            { showCarryConfirm = false },
        )

        // The marketplace sheet needs both its flag and a handler. The handler is called after the
        // sheet closes.
        if (showMarketplaces && onMarketplace != null) {
            PickMpSheet(
                marketplace,
                { picked ->
                    showMarketplaces = false
                    onMarketplace(picked)
                },
                { showMarketplaces = false },
            )
        }

        // The search sheet is always composed and takes `showSearch` as its visibility. Choosing a
        // result closes it and selects the row, and the whole-warehouse option closes it and calls
        // `onWholeWarehouse`.
        PickSearchSheet(
            showSearch,
            state,
            { index ->
                showSearch = false
                viewModel.select(index)
            },
            { showSearch = false },
            {
                showSearch = false
                onWholeWarehouse()
            },
        )

        // Photos are prefetched again whenever the active row or the row list changes.
        LaunchedEffect(state.activeIndex, state.rows) {
            prefetchPickPhotos(uiState, context)
        }

        // Rows still to be searched for go to search; the rest open the problem sheet.
        val openProblem: (Int) -> Unit = { index ->
            val row = state.rows.getOrNull(index)
            if (row != null && row.takeRestUnits() == null) {
                // Rows that have take-rest units skip this branch even if they have a search code,
                // so a partly taken row always gets the problem sheet.
                val code = row.searchCode()
                if (code != null) {
                    val line = row.openLines().firstOrNull()
                    onOpenSearch(code, line?.lineId, line?.orderId, row.locationCode)
                } else {
                    problemRow = index
                }
            } else {
                problemRow = index
            }
        }

        // The stop organs come back as a pair. Both go to the thumb zone in the bottom bar, wired
        // to the same problem, confirm and take-rest actions as the list body.
        val (primary, secondary) = pickStopOrgans(
            state,
            openProblem,
            viewModel::cancelPendingProblem,
            { feel(viewModel.clearProblem()) },
            { feel(viewModel.confirmManual()) },
            { feel(viewModel.explainLocked()) },
            { takeRestRow = state.activeIndex },
        )

        Box {
            // The top bar's close action goes through `requestClose`, while the list body receives
            // the raw `onClose`. Scan and manual-code results from the thumb zone are routed
            // through `feel` with `ScanOrigin.Manual`.
            Scaffold(
                topBar = {
                    PickWalkBar(
                        state,
                        requestClose,
                        { showAside = true },
                        onOpenSummary,
                        { onOpenSearch(null, null, null, null) },
                        { showRoute = true },
                        viewModel::clearCart,
                        onPlaceMode?.let { placeMode ->
                            {
                                // Place mode is recorded on the view model before control passes
                                // to the caller's handler.
                                viewModel.rememberPlaceMode()
                                placeMode()
                            }
                        },
                        marketplace,
                        onMarketplace?.let { { showMarketplaces = true } },
                    )
                },
                bottomBar = {
                    val outcome = pickOutcomeOrgan(
                        state.notice,
                        viewModel::select,
                        { undo: PickUndo -> feel(viewModel.undoPick(undo)) },
                        { offer: PickTakeHere -> feel(viewModel.takeFromHere(offer)) },
                    )
                    PickThumbZone(
                        state,
                        verifyByScan,
                        { code -> feel(viewModel.onCode(code, ScanOrigin.Manual)) },
                        { showCarryConfirm = true },
                        { showSearch = true },
                        manualOpen,
                        { manualOpen = it },
                        viewModel::load,
                        primary,
                        secondary,
                        outcome,
                    )
                },
            ) { innerPadding ->
                PickingListBody(
                    state,
                    verifyByScan,
                    viewModel::select,
                    { feel(viewModel.confirmManual()) },
                    openProblem,
                    Modifier
                        .fillMaxSize()
                        .padding(innerPadding),
                    { takeRestRow = state.activeIndex },
                    viewModel::load,
                    { feel(viewModel.clearProblem()) },
                    { feel(viewModel.explainLocked()) },
                    { barcodeRow = it },
                    onClose,
                    onWholeWarehouse,
                    marketplace != null,
                    { showRoute = true },
                    listState,
                    manualOpen,
                )
            }
            // It is drawn after the Scaffold inside the Box, so it sits on top of the whole screen
            // and shows the edge kind most recently synced from the notice.
            ScanEdgeFrame(edge, Modifier.fillMaxSize())
        }
    }
}
