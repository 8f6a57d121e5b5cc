/*
 * Shows what a scanned code resolves to and offers the write actions that fit it.
 * ScanInspectorScreen collects the view model's state and renders one of two layouts. In pass mode
 * it shows the pass content alone. Otherwise it shows a scaffold with the scan input, the banner,
 * the target card and the write buttons from InspectorOrgans. A button sets the local dialog
 * value, and InspectorWriteDialog turns that choice into a call to the view model's bind, move or
 * place-container method. Every back path asks viewModel.back() first and closes the screen only
 * when it returns false.
 */
package store.denco.assembler.feature.inspector

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.scan.rememberScanOutcomeFeedback
import store.denco.assembler.ui.component.ActionButton
import store.denco.assembler.ui.component.ActionSpec
import store.denco.assembler.ui.component.CollapsibleScanInput
import store.denco.assembler.ui.component.DencoLoader
import store.denco.assembler.ui.component.KeepScreenOn
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.theme.Dimens

/**
 * Entry composable for the inspector; the navigation callbacks default to no-ops except
 * onOpenRemove, which stays null so remove actions can be suppressed.
 */
@Composable
fun ScanInspectorScreen(
    onClose: () -> Unit,
    onOpenSkuDetail: (String) -> Unit,
    onOpenRemove: ((locationId: String?, placeCode: String?) -> Unit)? = null,
    onOpenMove: (code: String, action: String) -> Unit = { _, _ -> },
    onOpenStocktake: () -> Unit = {},
    viewModel: ScanInspectorViewModel = hiltViewModel(),
) {
    val ui by viewModel.state.collectAsStateWithLifecycle()
    val feedback = rememberScanOutcomeFeedback()
    // The open dialog is saveable, so it survives recreation, while the input's forced expansion
    // uses plain remember and resets.
    var dialog by rememberSaveable { mutableStateOf(InspectorDialog.None) }
    var inputExpanded by remember { mutableStateOf(false) }

    // System back, the pass-mode back and the scaffold back all share this rule: the view model
    // consumes the press while it reports true, and only a false result closes the screen.
    BackHandler { if (!viewModel.back()) onClose() }

    // Keyed on the banner value, so feedback fires once each time the banner changes; an equal
    // banner arriving again does not replay it.
    LaunchedEffect(ui.banner) {
        when (ui.banner) {
            is InspectorBanner.Unknown,
            is InspectorBanner.ServerRefused,
            -> feedback(ScanOutcome.ERROR)
            is InspectorBanner.Written -> feedback(ScanOutcome.APPLIED)
            else -> {}
        }
    }

    // Pass mode returns early, so neither the scaffold nor the write dialog is composed;
    // KeepScreenOn is therefore called separately in each branch.
    if (ui.passMode()) {
        InspectorPassContent(
            state = ui,
            cb = PassCallbacks(
                onBack = { if (!viewModel.back()) onClose() },
                onCode = viewModel::onCode,
                onStep = viewModel::openStep,
                onPop = viewModel::popTo,
                onAction = { route ->
                    val level = ui.passLevel ?: return@PassCallbacks
                    when (val r = passRoute(route, level, ui.lookup?.place)) {
                        is PassRoute.Move -> onOpenMove(r.code, r.action)
                        is PassRoute.Remove ->
                            onOpenRemove?.invoke(r.locationId, r.placeCode)
                        is PassRoute.Recount -> {
                            // The location is flagged with no SKU before stocktake opens, so the
                            // flag is requested before the user leaves the screen.
                            viewModel.flag(locationId = r.locationId, skuId = null)
                            onOpenStocktake()
                        }
                        // A route that passRoute cannot map to a destination is ignored, as is any
                        // action while passLevel is null.
                        null -> {}
                    }
                },
                onDismissBanner = viewModel::clearBanner,
            ),
        )
        KeepScreenOn()
        return
    }

    // The title follows the resolved kind, and the subtitle switches to the offline label whenever
    // staleAt is set.
    val title = inspectorTitle(ui)

    ScreenScaffold(
        title = title,
        onBack = { if (!viewModel.back()) onClose() },
        subtitle = if (ui.staleAt != null) stringResource(R.string.inspector_offline_title) else null,
        thumbZone = {
            CollapsibleScanInput(
                label = stringResource(R.string.inspector_scan_hint),
                enabled = !ui.busyWrite,
                onScan = viewModel::onCode,
                onManual = viewModel::onCode,
                submitLabel = stringResource(R.string.pick_search_in_list),
                expanded = if (inputExpanded) true else null,
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding),
            verticalArrangement = Arrangement.Top,
        ) {
            // Retry resubmits the current code through the same onCode path as a fresh scan; the
            // manual option only forces the scan input open.
            InspectorBannerView(
                state = ui,
                onRetry = { viewModel.onCode(ui.code) },
                onManual = { inputExpanded = true },
                onDismiss = viewModel::clearBanner,
                modifier = Modifier.fillMaxWidth(),
            )
            // The skeleton appears only while loading with no earlier lookup, so a refresh keeps
            // the previous card visible instead of blanking it.
            if (ui.loading && ui.lookup == null) {
                DencoLoader(rows = SKELETON_ROWS)
            } else {
                InspectorCard(
                    state = ui,
                    actions = InspectorCardActions(
                        onCode = viewModel::onCode,
                        onOpenSkuDetail = onOpenSkuDetail,
                        onOpenRemove = { loc, code -> onOpenRemove?.invoke(loc, code) },
                    ),
                    // The card's list scrolls in the height the write actions below leave it.
                    modifier = Modifier.fillMaxWidth().weight(1f, fill = false),
                )
            }
            // Bind, move and container buttons only pick a dialog, but the mismatch flag goes
            // straight to the view model without a dialog.
            InspectorOrgans(
                state = ui,
                onAction = { dialog = it },
                onFlag = viewModel::flag,
            )
        }
    }

    // The dialog sits outside the scaffold. A null onOpenRemove stays null here, and otherwise it
    // is wrapped in a new lambda with the same arguments.
    InspectorWriteDialog(
        dialog = dialog,
        state = ui,
        onDismiss = { dialog = InspectorDialog.None },
        onBind = viewModel::bindToPlaceByCode,
        onMove = viewModel::moveToPlaceByCode,
        onPlaceContainer = viewModel::placeContainerByCode,
        onOpenRemove = onOpenRemove?.let { open ->
            { locationId, placeCode -> open(locationId, placeCode) }
        },
    )
    KeepScreenOn()
}

private const val SKELETON_ROWS = 5

/**
 * Location targets show their location code once the lookup has a place, and fall back to the
 * generic title just like Unknown does.
 */
@Composable
private fun inspectorTitle(state: InspectorUiState): String = when (state.kind) {
    InspectorKind.Location -> state.lookup?.place?.locationCode ?: stringResource(R.string.inspector_title)
    InspectorKind.HandlingUnit, InspectorKind.SupplierBox -> stringResource(R.string.inspector_title_hu)
    InspectorKind.Sku -> stringResource(R.string.scan_target_sku)
    InspectorKind.Crpt -> stringResource(R.string.scan_target_marking)
    InspectorKind.Order -> stringResource(R.string.scan_target_order)
    InspectorKind.Node -> stringResource(R.string.inspector_title_node)
    InspectorKind.Ambiguous -> stringResource(R.string.inspector_title_choice)
    InspectorKind.Unknown -> stringResource(R.string.inspector_title)
}

/**
 * Write actions for the inspected target: bind, move, place unit and mismatch flag.
 * While a write is in progress only a disabled-looking progress button is shown.
 */
@Composable
internal fun InspectorOrgans(
    state: InspectorUiState,
    onAction: (InspectorDialog) -> Unit,
    onFlag: (locationId: String, skuId: String?) -> Unit,
) {
    // During a write, the whole action set is replaced by one outlined button whose click does
    // nothing, so no second write can start until busyWrite clears.
    if (state.busyWrite) {
        ActionButton(
            action = ActionSpec(
                label = stringResource(R.string.inspector_writing),
                kind = ActionSpec.Kind.Outlined,
                size = ActionSpec.Size.Glove,
                onClick = {},
            ),
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceMd),
        )
        return
    }
    val skuId = state.lookup?.skuId
    // The session place wins over the looked-up place: with sessionPlaceId "A" and a lookup place
    // "B", the mismatch flag is raised for "A".
    val place = state.sessionPlaceId ?: state.lookup?.place?.locationId
    Column(
        modifier = Modifier.fillMaxWidth().padding(Dimens.spaceMd),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
        // Bind needs a resolved SKU, and Move is added only when that SKU already has at least one
        // cell.
        if (skuId != null) {
            ActionButton(
                action = ActionSpec(
                    label = stringResource(R.string.inspector_action_bind),
                    kind = ActionSpec.Kind.Filled,
                    size = ActionSpec.Size.Glove,
                    onClick = { onAction(InspectorDialog.Bind) },
                ),
                modifier = Modifier.fillMaxWidth(),
            )
            // Already stored in cells — offer to move it.
            if (state.lookup?.cells?.isNotEmpty() == true) {
                ActionButton(
                    action = ActionSpec(
                        label = stringResource(R.string.inspector_action_move),
                        kind = ActionSpec.Kind.Outlined,
                        size = ActionSpec.Size.Glove,
                        onClick = { onAction(InspectorDialog.Move) },
                    ),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        // The **unit** is the integral parcel: book its membership into a place, or move
        // it whole.
        if (state.kind == InspectorKind.HandlingUnit) {
            // A unit with no location code gets a filled "place unit" button; one that already has
            // a code gets an outlined "move" button, and both open the Container dialog.
            val loose = state.lookup?.place?.locationCode
            ActionButton(
                action = ActionSpec(
                    label = stringResource(
                        if (loose == null) R.string.wms_stock_action_place_unit
                        else R.string.inspector_action_move,
                    ),
                    kind = if (loose == null) ActionSpec.Kind.Filled else ActionSpec.Kind.Outlined,
                    size = ActionSpec.Size.Glove,
                    onClick = { onAction(InspectorDialog.Container) },
                ),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // Flag a pallet mismatch for the current place.
        if (place != null) {
            // The flag carries skuId as found, so for a unit or a bare location it is sent with a
            // null SKU.
            ActionButton(
                action = ActionSpec(
                    label = stringResource(R.string.rcvb_pallet_mismatch),
                    kind = ActionSpec.Kind.Outlined,
                    size = ActionSpec.Size.Glove,
                    onClick = { onFlag(place, skuId) },
                ),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/** Column of outlined buttons, one per label/action pair; nothing when the list is empty. */
@Composable
internal fun InspectorRefusalActions(
    organs: List<Pair<String, () -> Unit>>,
) {
    // An empty list renders nothing at all, not even the padded column.
    if (organs.isEmpty()) return
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceMd),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
        // Each pair becomes its own outlined full-width button, in list order, with its click
        // handler passed through unchanged.
        organs.forEach { (label, onClick) ->
            ActionButton(
                action = ActionSpec(
                    label = label,
                    kind = ActionSpec.Kind.Outlined,
                    size = ActionSpec.Size.Glove,
                    onClick = onClick,
                ),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
