/*
 * Shows the warehouse's handling units as a scannable, printable list, driven entirely by the
 * state flow of WmsContainersViewModel. Scans and create taps go to the view model; its state
 * comes back as the list, the banners and a one-shot open request that the screen turns into
 * navigation. Its feedback flow is played through the scan outcome feedback, and the
 * awaitingPutaway argument is pushed to the view model as the list slice. When the create sub-mode
 * is open, that screen replaces the whole scaffold. Each unit is drawn by a card whose raw status
 * codes are turned into localized text by the label helpers at the end.
 */
package store.denco.assembler.feature.wms

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.scan.rememberScanOutcomeFeedback
import store.denco.assembler.data.scan.rememberScannerPresence
import store.denco.assembler.data.wms.HandlingUnitOut
import store.denco.assembler.ui.component.CollapsibleScanInput
import store.denco.assembler.ui.component.OutcomeTone
import store.denco.assembler.ui.component.ScanOutcomeBanner
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.component.WorkPanes
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Containers — lists the operator-visible handling units of the current warehouse.
 */
@Composable
fun ContainersScreen(
    onClose: () -> Unit,
    onOpenContainer: (String) -> Unit,
    onMoveContainer: (String) -> Unit = {},
    awaitingPutaway: Boolean = false,
    scannerPresent: Boolean = rememberScannerPresence(),
    viewModel: WmsContainersViewModel = hiltViewModel(),
) {
    // Lifecycle-aware collection, so the state stops updating while the screen is below the
    // started state and a new value triggers recomposition.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Remembered once per composition and used only by the feedback collector below to play each
    // scan outcome.
    val outcomeFeedback = rememberScanOutcomeFeedback()
    // Keyed on the id, so the effect restarts only when the requested id changes; a null id leaves
    // the let block unrun.
    LaunchedEffect(state.openHuId) {
        // Consume the one-shot open request, then navigate to the opened container.
        state.openHuId?.let { huId ->
            viewModel.consumeOpen()
            // Navigation comes after consumeOpen, so the request is handed to the view model
            // before leaving and the same id is not consumed twice from one launch.
            onOpenContainer(huId)
        }
    }
    LaunchedEffect(Unit) {
        // Keyed on Unit, so a single collector lives as long as this composition; it suspends here
        // and forwards every emitted kind as it arrives.
        viewModel.feedback.collect { kind -> outcomeFeedback(kind) }
    }
    // Slice key: a change of the awaiting-putaway dimension re-slices the list.
    LaunchedEffect(awaitingPutaway) { viewModel.setSlice(awaitingPutaway) }
    // The create sub-mode is a full-screen cover instead of the scanner shell.
    if (state.createOpen) {
        // The same view model and state are shared, so create progress and its result come back
        // into this screen's state once it closes.
        ContainerCreateScreen(state = state, viewModel = viewModel)
        // Returning early means none of the scaffold below is composed, including the scan input
        // and all banners, while create is open.
        return
    }
    // The thumb zone holds the scan input and the create button; the content lambda gets the
    // scaffold's padding, which is applied to the panes.
    ScreenScaffold(
        title = stringResource(R.string.section_containers),
        onBack = onClose,
        subtitle = if (awaitingPutaway) stringResource(R.string.wms_container_subtitle_awaiting) else null,
        thumbZone = {
            val scanPrompt = stringResource(R.string.scan_prompt_container)
            CollapsibleScanInput(
                label = scanPrompt,
                enabled = !state.loading && !state.createOpen,
                onScan = { viewModel.onScanContainer(it) },
                submitLabel = stringResource(R.string.wms_scan_manual_submit),
                // Without a hardware scanner the manual input is forced open.
                expanded = if (scannerPresent) null else true,
            )
            Button(
                onClick = viewModel::openCreate,
                enabled = !state.loading && state.warehouseId != null,
                modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetEdge),
            ) { Text(stringResource(R.string.wms_container_open_manual)) }
        },
    ) { innerPadding ->
        WorkPanes(
            // The container set is the work; it leads the panes.
            list = {
                // Empty: a contextual state rather than a bare list.
                if (state.units.isEmpty() && !state.loading) {
                    // Shown only once loading has finished with no units, so a list still loading
                    // does not flash the empty message.
                    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs)) {
                        Text(
                            text = stringResource(
                                if (state.awaitingPutaway) R.string.wms_container_awaiting_empty_title
                                else R.string.wms_container_empty_title,
                            ),
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Text(
                            text = stringResource(
                                if (state.awaitingPutaway) R.string.wms_container_awaiting_empty_body
                                else R.string.wms_container_empty_body,
                            ),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        // The empty state for the awaiting-putaway slice uses an outlined button
                        // that is enabled regardless of warehouseId, while the other slice uses a
                        // filled button that also needs a warehouse.
                        if (state.awaitingPutaway) {
                            OutlinedButton(
                                onClick = viewModel::openCreate,
                                enabled = !state.loading,
                                modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
                            ) { Text(stringResource(R.string.ownbox_empty_action_new)) }
                        } else {
                            Button(
                                onClick = viewModel::openCreate,
                                enabled = !state.loading && state.warehouseId != null,
                                modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
                            ) { Text(stringResource(R.string.ownbox_empty_action_new)) }
                        }
                    }
                }
                // Each card paints from the unit payload alone.
                state.units.forEach { unit ->
                    ContainerCard(
                        unit = unit,
                        onClick = { onMoveContainer(unit.code) },
                        onPrintLabel = { viewModel.printLabel(unit.id) },
                        printing = state.printingHuId == unit.id,
                    )
                }
            },
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            workRail = true,
            work = { listSlot ->
                // An operator with no warehouse is told there's a precondition.
                if (state.warehouseId == null) {
                    // Joins the no-warehouse text and a follow-up with one space; the follow-up is
                    // warehouseError when it is set, otherwise the generic next-step string.
                    Text(
                        text = "${stringResource(R.string.wms_container_no_warehouse)} ${state.warehouseError ?: stringResource(R.string.wms_container_warehouse_next)}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.tertiary,
                    )
                }
                state.printedCode?.let { code ->
                    Text(
                        text = stringResource(R.string.wms_container_label_printed, code),
                        style = MaterialTheme.typography.titleMedium.tnum(),
                    )
                }
                // Acknowledge a fresh create.
                state.createdCode?.let { code ->
                    Text(
                        text = stringResource(R.string.wms_container_created, code),
                        style = MaterialTheme.typography.titleMedium.tnum(),
                    )
                }
                // A manual create is always a tap away.
                OutlinedButton(
                    onClick = viewModel::openCreate,
                    enabled = !state.loading,
                    modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
                ) { Text(stringResource(R.string.wms_container_new)) }
                if (state.loading) {
                    // align is available here because the work slot composes in a column scope;
                    // the spinner sits centered among the other work items rather than replacing
                    // them.
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                }
                // The list pane content is placed here when the panes are stacked.
                listSlot()
                // An at-cap set is told why the next open is refused.
                if (state.awaitingPutaway && state.limitReached) {
                    // Shown only when both flags hold, so a capped count in the other slice gives
                    // no message; the number is formatted into the string resource as its
                    // argument.
                    Text(
                        text = stringResource(R.string.wms_container_limit_reached, 50),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                state.scanError?.let {
                    // Unlimited title lines let long scan errors wrap in full instead of being
                    // cut.
                    ScanOutcomeBanner(
                        text = it,
                        tone = OutcomeTone.Error,
                        modifier = Modifier.fillMaxWidth(),
                        titleMaxLines = Int.MAX_VALUE,
                    )
                }
                // A list refresh failure.
                if (!state.createOpen) {
                    // The list error is a separate field from scanError, so both banners can
                    // appear together, scan error first.
                    state.error?.let {
                        ScanOutcomeBanner(
                            text = it,
                            tone = OutcomeTone.Error,
                            modifier = Modifier.fillMaxWidth(),
                            titleMaxLines = Int.MAX_VALUE,
                        )
                    }
                }
            },
        )
    }
}

/**
 * One handling unit: the code leads, with kind, lifecycle, content, owner and placement as
 * supporting facts, plus a per-unit print action.
 */
@Composable
private fun ContainerCard(
    unit: HandlingUnitOut,
    onClick: () -> Unit,
    onPrintLabel: () -> Unit,
    printing: Boolean,
) {
    // The Context is read during composition and handed to the plain label helpers, which resolve
    // strings with getString instead of stringResource.
    val context = LocalContext.current
    // The whole card is the tap target and moves the unit by its code, while printing is keyed by
    // its id.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetEdge)
            .clickable(onClick = onClick),
        // Hairline outline around the card.
        border = BorderStroke(PrimitiveTokens.spacingPx, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        ) {
            // The code leads; the supporting facts and the print action follow.
            Text(
                text = unit.code,
                style = MaterialTheme.typography.headlineSmall.tnum(),
                maxLines = 1,
                overflow = TextOverflow.Clip,
            )
            // Facts on the left and the print action on the right share one row, with the two
            // centered vertically.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 lets the facts column take all width the button leaves, so the button
                // keeps its natural width and the text wraps instead.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs)) {
                    // Kind, lifecycle and content share one line, each passed through its helper,
                    // so an unmapped code shows up raw; for example, kind PALLET with an unmapped
                    // lifecycle X gives the pallet label, then X.
                    Text(
                        text = "${typeLabel(context, unit.huType)} · ${lifecycleLabel(context, unit.lifecycle)} · ${contentLabel(context, unit.contentState)}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // The owner falls back to a missing-owner string when ownerName is null; the
                    // placement text takes the unit's own awaiting flag, not the screen slice.
                    Text(
                        text = "${ownerLabel(context, unit)} · ${placementLabel(context, unit.locationId, unit.awaitingPutaway)}",
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    // The badge is added only for overdue units, so other cards keep their height.
                    if (unit.isOverdue) OverdueBadge()
                }
                // While printing is true for this unit, the button is disabled and shows the
                // printing label, which blocks a second print of the same unit; other cards stay
                // enabled.
                OutlinedButton(
                    onClick = onPrintLabel,
                    enabled = !printing,
                    modifier = Modifier.heightIn(min = Dimens.targetMin),
                ) {
                    Text(
                        stringResource(
                            if (printing) R.string.wms_container_printing else R.string.wms_container_print_label_button,
                        ),
                        style = MaterialTheme.typography.labelLarge,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/** Marks an overdue container. */
@Composable
fun OverdueBadge() {
    // Error-container colours set the badge apart from the muted supporting text around it.
    Surface(
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.onErrorContainer,
    ) { Text(text = stringResource(R.string.wms_container_badge_overdue), style = MaterialTheme.typography.labelLarge) }
}

/**
 * Each label helper maps an exact, case-sensitive code to a localized string and returns any other
 * code unchanged, so new server values still show as their raw text; BOX reuses the own-box word.
 */
fun typeLabel(context: Context, huType: String): String = when (huType) {
    "PALLET" -> context.getString(R.string.wms_container_type_pallet)
    "BOX" -> context.getString(R.string.rcvb_own_box_word)
    else -> huType
}

/**
 * CANCELLED reuses the order-cancelled badge text, while every other known state has its own
 * container string; for example, "placed" in lower case matches nothing and is shown as is.
 */
fun lifecycleLabel(context: Context, lifecycle: String): String = when (lifecycle) {
    "CREATED" -> context.getString(R.string.wms_container_lifecycle_created)
    "OPENED" -> context.getString(R.string.wms_container_lifecycle_opened)
    "PLACED" -> context.getString(R.string.wms_container_lifecycle_placed)
    "SHIPPED" -> context.getString(R.string.wms_container_lifecycle_shipped)
    "CANCELLED" -> context.getString(R.string.shell_order_canceled_badge)
    "REJECTED" -> context.getString(R.string.wms_container_lifecycle_rejected)
    "CONSUMED" -> context.getString(R.string.wms_container_lifecycle_consumed)
    else -> lifecycle
}

/**
 * Only UNKNOWN and KNOWN are translated; every other content state is shown as given.
 */
fun contentLabel(context: Context, contentState: String): String = when (contentState) {
    "UNKNOWN" -> context.getString(R.string.wms_container_content_unknown)
    "KNOWN" -> context.getString(R.string.wms_container_content_known)
    else -> contentState
}

/**
 * A null owner name becomes the missing-owner string, and an empty one is passed through
 * unchanged.
 */
fun ownerLabel(context: Context, unit: HandlingUnitOut): String =
    unit.ownerName ?: context.getString(R.string.wms_container_owner_missing)

/**
 * The result never includes the location value itself, only one of three fixed phrases, and
 * awaitingPutaway defaults to false for callers that pass only a location.
 */
fun placementLabel(
    context: Context,
    locationId: String?,
    awaitingPutaway: Boolean = false,
): String = when {
    // Awaiting putaway takes precedence over any bin.
    awaitingPutaway -> context.getString(R.string.wms_container_placement_awaiting)
    // For example, awaitingPutaway false with a null location gives the unplaced phrase, and any
    // non-null location gives the in-bin phrase.
    locationId == null -> context.getString(R.string.wms_container_placement_unplaced)
    else -> context.getString(R.string.wms_container_placement_in_bin)
}
