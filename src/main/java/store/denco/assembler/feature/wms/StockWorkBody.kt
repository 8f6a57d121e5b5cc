/*
 * Builds the stock-work screen body and the client-picking body from a view model's UI state.
 * StockWorkBody measures its box and picks one of three layouts: two side-by-side panes on
 * expanded widths, one scrolling list that also carries the header when too little height is left
 * below it, or a fixed header above a scrolling list. The header's measured height is written into
 * state and read back on the next pass, so the layout choice can change once the header is first
 * measured. Body items and shift feed come from stockBody and stockFeed on LazyListScope, and
 * every layout shares the same body lambda. PickClientBody shows the client picker, with notes for
 * a missing scanner, a pending resume owner and client-loading errors.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import store.denco.assembler.R
import store.denco.assembler.data.offline.StockOperation
import store.denco.assembler.ui.WidthClass
import store.denco.assembler.ui.currentWidthClass
import store.denco.assembler.ui.component.ClientPicker
import store.denco.assembler.ui.component.ClientsNote
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Lays out the stock step. Data comes from state and shift, and every action is delegated to
 * viewModel. onOpenDetail is passed through to the body items.
 */
@Composable
fun StockWorkBody(
    state: WmsStockViewModel.UiState,
    shift: List<StockOperation>,
    scannerPresent: Boolean,
    viewModel: WmsStockViewModel,
    modifier: Modifier = Modifier,
    onOpenDetail: () -> Unit = {},
) {
    // One list state is reused by whichever list holds the body, so both scroll resets below act
    // on the list the user is looking at.
    val listState = rememberLazyListState()
    // Force un-scrolled on step change.
    val step = state.step
    // The effect restarts whenever step changes, and also on first composition, so each new step
    // opens at its first item.
    LaunchedEffect(step) { listState.scrollToItem(0) }

    // Hoisted here so both widths see the same value.
    var detailsOpen by rememberSaveable { mutableStateOf(false) }

    // The header and the shift feed are hidden while picking the mode.
    val isPickMode = state.step == WmsStockViewModel.Step.PickMode

    // Feed actions stay disabled while the view model reports loading.
    val enabled = !state.loading

    // The arguments are positional and must match FeedContext's parameter order. The toggle lambda
    // flips the saveable detailsOpen, so the open state survives recreation.
    val feedContext = FeedContext(
        state,
        enabled,
        viewModel.shiftUnreadable,
        detailsOpen,
        { detailsOpen = !detailsOpen },
        { viewModel.askUndo() },
        viewModel::loadContents,
    )

    // The label is computed once per composition and shared by the header's strip and its status
    // line.
    val statusLabel = stockStatus(state, viewModel)

    // The no-scanner note gets a stable key and comes before the body items, so it is always the
    // first body entry when shown.
    val stockBodyContent: LazyListScope.() -> Unit = {
        if (!scannerPresent) {
            item(key = "no-scanner") { NoScannerNote() }
        }
        stockBody(state, viewModel, onOpenDetail)
    }

    // Top padding is zero so the list sits flush under the header. The side padding is what bleed
    // cancels for the in-list header.
    val feedPadding = PaddingValues(
        start = Dimens.spaceXs,
        top = 0.dp,
        end = Dimens.spaceXs,
        bottom = Dimens.spaceMd,
    )

    // Last measured header height, used to decide whether the feed still fits below it.
    var headerHeightPx by remember { mutableIntStateOf(0) }

    // The box exposes maxWidth and maxHeight, which drive the layout choice below.
    BoxWithConstraints(modifier = modifier.background(WarehouseTokens.stockGround)) {
        val maxH: Dp = maxHeight
        // Before the header is first measured this is 0dp, so the whole height counts as room for
        // the feed.
        val headerHeightDp = with(LocalDensity.current) { headerHeightPx.toDp() }
        // For example, a 600dp box with a 200dp header leaves 400dp. That counts as too tight
        // whenever stockFeedMin exceeds 400dp.
        val feedHeight = maxH - headerHeightDp
        val feedGroundMin = Dimens.stockFeedMin
        val tooTightForFeed = feedHeight < feedGroundMin
        // The effect is keyed on the flag, so it scrolls to the top only when the flag turns true.
        // The header item at index 0 then comes back into view.
        LaunchedEffect(tooTightForFeed) {
            if (tooTightForFeed) listState.scrollToItem(0)
        }

        val isNarrow = maxWidth < Dimens.stockNarrow
        // In pick mode the header composes nothing, so it reports no new size.
        val stockHeader: @Composable () -> Unit = {
            if (!isPickMode) {
                // Each size change stores the pixel height. That recomposes the box and may flip
                // tooTightForFeed.
                Column(
                    modifier = Modifier.onSizeChanged { headerHeightPx = it.height },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The hint appears in the strip only on narrow widths and only when the status
                    // label asks for it.
                    StockTargetStrip(
                        state,
                        isNarrow && statusLabel.hint,
                        isNarrow,
                        viewModel::openModePicker,
                    )
                    StockStatus(statusLabel, isNarrow)
                }
            }
        }

        // The expanded width class is checked first, so the two-pane layout is used whatever the
        // height.
        if (currentWidthClass() == WidthClass.Expanded) {
            // Wide mode: header and body on the left, shift feed on the right.
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
                verticalAlignment = Alignment.Top,
            ) {
                // The left pane stacks the header over the body list. The list takes all the
                // height the header leaves.
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    stockHeader()

                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        state = listState,
                        contentPadding = feedPadding,
                        content = stockBodyContent,
                    )
                }

                // In pick mode the feed pane is left out and the left pane fills the row.
                if (!isPickMode) {
                    // This list does not use listState, so the step and tight-height scroll resets
                    // do not affect it.
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .widthIn(max = Dimens.contentMaxWidthList)
                            .fillMaxHeight()
                            .testTag("stock-feed"),
                        contentPadding = feedPadding,
                    ) {
                        stockFeed(shift, feedContext)
                    }
                }
            }
        } else if (tooTightForFeed) {
            // Short screens: the header scrolls together with body and feed.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("stock-feed"),
                state = listState,
                contentPadding = feedPadding,
            ) {
                // The header is the first keyed item, so scrollToItem(0) brings it back into view.
                item(key = "header") {
                    // bleed offsets the list's horizontal content padding, so the header spans the
                    // full width as in the other layouts.
                    Column(
                        modifier = Modifier.bleed(Dimens.spaceXs),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        stockHeader()
                    }
                }
                // Order in the single list is header, then body, then (except in pick mode) the
                // feed.
                stockBodyContent()
                if (!isPickMode) {
                    stockFeed(shift, feedContext)
                }
            }
        } else {
            // Default layout: the header stays fixed and only the list below it scrolls.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                stockHeader()

                // The weight gives the list the remaining height. The minimum keeps it at least
                // stockFeedMin tall.
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = Dimens.stockFeedMin)
                        .testTag("stock-feed"),
                    state = listState,
                    contentPadding = feedPadding,
                ) {
                    stockBodyContent()
                    if (!isPickMode) {
                        stockFeed(shift, feedContext)
                    }
                }
            }
        }
    }
}

/**
 * Shows the client-choice step: a heading above a picker that fills the rest of the column.
 */
@Composable
fun PickClientBody(
    state: WmsStockViewModel.UiState,
    viewModel: WmsStockViewModel,
    scannerPresent: Boolean,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        horizontalAlignment = Alignment.Start,
    ) {
        StepHeading(stringResource(R.string.wms_stock_pick_client_heading))
        // The arguments are positional, and the trailing lambda is handed to ClientPicker as extra
        // content. Selection is disabled while loading.
        ClientPicker(
            state.clients,
            state.ownerCompanyId,
            !state.loading,
            viewModel::selectOwner,
            Modifier
                .fillMaxWidth()
                .weight(1f),
            state.clientsDegraded,
            viewModel::retryClients,
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
                horizontalAlignment = Alignment.Start,
            ) {
                if (!scannerPresent) NoScannerNote()
                // A non-null resumeOwner means a previous owner can be resumed, so the
                // accept-or-dismiss prompt is shown.
                val pending = state.resumeOwner
                if (pending != null) {
                    ResumeOwnerNote(
                        label = pending.label,
                        enabled = !state.loading,
                        onAccept = viewModel::acceptResumeOwner,
                        onDismiss = viewModel::dismissResumeOwner,
                    )
                }
                // Retry is offered only when access was not denied.
                val clientsError = state.clientsError
                // When access was denied, a null retry action is passed to ClientsNote.
                if (clientsError != null) {
                    ClientsNote(
                        clientsError,
                        if (state.clientsDenied) null else viewModel::retryClients,
                        !state.loading,
                    )
                }
            }
        }
    }
}

/**
 * Asks whether to resume the owner with the given label. The other-client action comes before the
 * resume action, and both follow enabled.
 */
@Composable
private fun ResumeOwnerNote(
    label: String,
    enabled: Boolean,
    onAccept: () -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.wms_stock_resume_owner_question, label),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            verticalAlignment = Alignment.Top,
        ) {
            SecondaryAction(
                stringResource(R.string.wms_stock_action_other_client),
                onDismiss,
                enabled,
            )
            PrimaryAction(
                stringResource(R.string.stranded_claim_resume),
                onAccept,
                enabled,
            )
        }
    }
}

/**
 * Full-width hint shown when no scanner is present. Its height is at least Dimens.targetMin.
 */
@Composable
internal fun NoScannerNote() {
    Text(
        text = stringResource(R.string.wms_stock_no_scanner_note),
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetMin),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyLarge,
    )
}

/**
 * Widens the wearer by 2×[pad] and shifts it left by [pad], so it spans the
 * horizontal padding of its container while reporting the original width.
 */
private fun Modifier.bleed(pad: Dp): Modifier = layout { measurable, constraints ->
    val extra = pad.roundToPx() * 2
    // Both width bounds are fixed to the container width plus twice the rounded pad. For example,
    // a pad of 8px on a 300px container measures the child at exactly 316px.
    val placeable = measurable.measure(
        constraints.copy(
            minWidth = constraints.maxWidth + extra,
            maxWidth = constraints.maxWidth + extra,
        ),
    )
    // The child is placed 8px to the left in that example, so it covers x from -8 to 308 while its
    // parent still sees 300px.
    layout(constraints.maxWidth, placeable.height) {
        placeable.place(-pad.roundToPx(), 0)
    }
}
