package store.denco.assembler.feature.wms

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.scan.rememberScanOutcomeFeedback
import store.denco.assembler.data.scan.rememberScannerPresence
import store.denco.assembler.ui.canon.ScanEdgeFrame
import store.denco.assembler.ui.canon.ScanEdgeKind
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.InterType
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/** Test tag of the scrollable middle, which [ScanEdgeFrame] draws over. */
const val CM_BODY_TAG = "cm-body"

/** The Container Move flow. Collects the view model's frame and events, plays the scan outcome
 *  feedback, and opens with [initialCode] / [initialAction] when they are given
 *  ([ContainerMoveViewModel.openWith] for both, [ContainerMoveViewModel.onScan] for a code alone,
 *  otherwise [ContainerMoveViewModel.start]). */
@Composable
fun ContainerMoveScreen(
    onClose: () -> Unit,
    initialCode: String? = null,
    initialAction: String? = null,
    scannerPresent: Boolean = rememberScannerPresence(),
    viewModel: ContainerMoveViewModel = hiltViewModel(),
) {
    val frame by viewModel.frame.collectAsStateWithLifecycle()
    val events by viewModel.events.collectAsStateWithLifecycle()
    val feedback = rememberScanOutcomeFeedback()
    // This runs once while the screen stays in composition, so each scan outcome is played exactly
    // once.
    LaunchedEffect(Unit) { viewModel.feedback.collect { feedback(it) } }
    // This runs only on first entry. An initialAction without an initialCode is ignored and falls
    // through to start().
    LaunchedEffect(Unit) {
        when {
            initialCode != null && initialAction != null -> viewModel.openWith(initialCode, initialAction)
            initialCode != null -> viewModel.onScan(initialCode)
            else -> viewModel.start()
        }
    }
    ContainerMoveContent(
        frame,
        scannerPresent,
        CmCallbacks(viewModel, onClose),
        events,
    )
}

/** The stateless body of the flow: the scaffold with its thumb bar, the scan-edge frame and, once
 *  [events] are present, the more sheet. */
@Composable
fun ContainerMoveContent(
    frame: ContainerMoveViewModel.Frame,
    scannerPresent: Boolean = true,
    cb: CmCallbacks = CmCallbacks(),
    events: CmEvents? = null,
) {
    // Narrow screens drop the idle scan hint in CmFrameBody.
    val narrow = LocalConfiguration.current.screenWidthDp.dp < Dimens.stockNarrow
    val (firstSlot, secondSlot) = cmSlots(frame, cb)
    // Only Card and Done frames carry a unit. On every other frame this is null, so the more
    // action and the sheet both disappear.
    val unit = (frame as? ContainerMoveViewModel.Frame.Card)?.unit
        ?: (frame as? ContainerMoveViewModel.Frame.Done)?.unit
    // The more sheet closes again whenever the shown unit changes.
    var more by remember(unit?.code) { mutableStateOf(false) }
    // Keyed on whether events exist, not on their value. The sheet opens when events first arrive
    // and does not reopen for every later events value.
    LaunchedEffect(events != null) { if (events != null) more = true }
    // Closing the sheet also closes the history through the callback, so the two stay in step.
    fun dismissMore() { more = false; cb.closeHistory() }
    // While the sheet is open, Back only dismisses it. cb.onBack runs only once the sheet is
    // closed.
    BackHandler(more) { dismissMore() }
    InterType {
        // The thumb bar is removed while the more sheet is shown, so the sheet is not covered by
        // the scan controls.
        ScreenScaffold(
            title = cmTitle(frame),
            onBack = cb.onBack,
            titleContent = cmWho(frame),
            onMore = if (unit != null) ({ more = true }) else null,
            thumbZone = if (more) null else ({
                CmThumb(
                    firstSlot,
                    secondSlot,
                    scannerPresent,
                    cb.onScan,
                )
            }),
        ) { inner ->
        // The middle scrolls between the top bar and the pinned thumb bar.
        Box(
            Modifier.padding(inner).fillMaxSize()
                .background(WarehouseTokens.stockGround),
        ) {
          Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .testTag(CM_BODY_TAG),
          ) {
            // The offline strip appears only for a Card error marked offline. Other frames report
            // offline inside their own banners.
            if ((frame as? ContainerMoveViewModel.Frame.Card)?.error?.offline == true) {
                CmOfflineStrip()
            }
            Column(
                // One centered column of at most the list content width.
                Modifier.widthIn(max = Dimens.contentMaxWidthList).fillMaxWidth().align(Alignment.CenterHorizontally)
                    .padding(start = Dimens.spaceXs, end = Dimens.spaceXs, top = Dimens.spaceXs, bottom = Dimens.spaceMd),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            ) {
                CmFrameBody(frame, narrow, cb)
            }
          }
          // The scan-edge frame drawn over the body; [cmEdge] picks its kind per frame.
          ScanEdgeFrame(cmEdge(frame), Modifier.fillMaxSize())
          // The sheet comes after ScanEdgeFrame in the Box, so it is drawn over both the edge and
          // the body.
          if (more && unit != null) {
              CmMoreSheet(unit, cmMoreItems(unit, cb), events, ::dismissMore)
          }
        }
        }
    }
}

/** The body of each frame. On a [narrow] screen the idle scan hint is left out. */
@Composable
private fun CmFrameBody(frame: ContainerMoveViewModel.Frame, narrow: Boolean, callbacks: CmCallbacks) {
    when (frame) {
        is ContainerMoveViewModel.Frame.Start -> { CmStartHero(); if (frame.error == null) { if (!narrow) CmBanner(CmTone.Idle, plain(stringResource(R.string.cm_idle_hint))) } else CmBanner(CmTone.Err, plain(frame.error.title), frame.error.detail, offline = frame.error.offline)
            // A loose queue item opens its address with true as the third argument. addressTap
            // passes the unit's own receiving flag in that position.
            Column { CmQueueFeed(frame.queue, callbacks.openCode, { loose -> callbacks.openAddress(loose.locationId, loose.code, true) }) } }
        is ContainerMoveViewModel.Frame.Loading -> {
            CmHeroSkeleton()
            CmBanner(CmTone.Idle, plain(stringResource(R.string.cm_loading)))
            Column {
                // A code that is a pallet shows the split-boxes header. A null or non-pallet code
                // shows the contents header.
                CmSection(stringResource(if (frame.code?.let { codeIsPallet(it) } == true) R.string.cm_split_boxes_header else R.string.cm_contents))
                CmSkeletonRows()
            }
        }
        is ContainerMoveViewModel.Frame.Card -> { CmUnitHero(frame.unit, onAddress = addressTap(frame.unit, callbacks), onParent = callbacks.openCode); if (frame.error == null) { if (!narrow) CmBanner(CmTone.Idle, plain(stringResource(R.string.cm_idle_hint))) } else CmErrorBanner(frame.error, frame.unit, callbacks.retry)
            Column { CmUnitFeed(frame.unit, callbacks.openCode) } }
        is ContainerMoveViewModel.Frame.Address -> { CmAddressHero(frame.address); if (!narrow) CmBanner(CmTone.Idle, plain(stringResource(R.string.cm_idle_hint)))
            Column { CmAddressFeed(frame.address, callbacks.openCode) } }
        is ContainerMoveViewModel.Frame.Where -> CmWhereBody(frame, callbacks)
        is ContainerMoveViewModel.Frame.Serial -> CmSerialBody(frame, callbacks)
        is ContainerMoveViewModel.Frame.Done -> CmDoneBody(frame, callbacks)
        is ContainerMoveViewModel.Frame.Undone -> CmUndoneBody(frame, callbacks)
        is ContainerMoveViewModel.Frame.Split -> CmBodySplit(frame.s, callbacks)
    }
}

/** Tap on the unit's address: opens that address, or null while the unit has no location. */
fun addressTap(u: CmUnit, cb: CmCallbacks): (() -> Unit)? {
    // Both the location id and its code are needed. If either is null there is no tap action.
    val locationId = u.locationId ?: return null
    val locationCode = u.locationCode ?: return null
    return { cb.openAddress(locationId, locationCode, u.receiving) }
}

/** A pallet code starts with "P", with or without the "HU:" prefix. */
fun codeIsPallet(code: String): Boolean = code.removePrefix("HU:").startsWith("P")

/** Edge kind per frame — null (waiting) on the plain screens, Double on an error, Solid on Done
 *  and once a serial is placed or a split record exists. Undone draws no edge. */
private fun cmEdge(frame: ContainerMoveViewModel.Frame): ScanEdgeKind? = when {
    // Order matters. Done is always Solid, and the error checks come before the placed and records
    // checks. A Serial or Split frame with an error draws Double even when it already has placed
    // serials or records.
    frame is ContainerMoveViewModel.Frame.Done -> ScanEdgeKind.Solid
    frame is ContainerMoveViewModel.Frame.Where && frame.error != null -> ScanEdgeKind.Double
    frame is ContainerMoveViewModel.Frame.Serial && frame.error != null -> ScanEdgeKind.Double
    frame is ContainerMoveViewModel.Frame.Split && frame.s.error != null -> ScanEdgeKind.Double
    frame is ContainerMoveViewModel.Frame.Card && frame.error != null -> ScanEdgeKind.Double
    frame is ContainerMoveViewModel.Frame.Start && frame.error != null -> ScanEdgeKind.Double
    // Reached only when the Serial frame has no error.
    frame is ContainerMoveViewModel.Frame.Serial && frame.placed.isNotEmpty() -> ScanEdgeKind.Solid
    frame is ContainerMoveViewModel.Frame.Split && frame.s.records.isNotEmpty() -> ScanEdgeKind.Solid
    else -> null
}
