package store.denco.assembler.feature.picking

import store.denco.assembler.data.net.dto.DeferredOrderDto
import store.denco.assembler.data.net.dto.MobilePickLineDto
import store.denco.assembler.data.net.dto.MobilePickListDto
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.data.wms.WmsResult

/**
 * Publishes a freshly loaded server list into the UI state, keeping what is
 * held only on the client: local and saved scans, the cart lines and the
 * queued outcomes. Lines the server now lists are dropped from the
 * handed-off set, and pack answers are kept only for lines still present.
 */
internal fun loadedState(
    state: PickingUiState,
    list: MobilePickListDto,
    savedScans: List<PickLocalScan>,
): PickingUiState {
    // Every line id in the new rows. Subtracting these from the handed-off set below keeps only
    // ids the server no longer lists.
    val promoted = list.rows.map { it.lines.map(MobilePickLineDto::lineId) }.flatten().toSet()
    val cartLines = state.cartLines
    // Each step receives the rows the previous step produced, so the client-held layers are
    // applied over the server draft in this order.
    val rows = list.rows
        .withServerDraft()
        .withLocalScans(state.rows)
        .withSavedScans(savedScans)
        .withCart(cartLines)
        .withQueuedOutcomes(state.unconfirmed)
    // Last known place per SKU, updated with the places taken in the previous rows and then in the
    // merged rows.
    val places = state.lastPlaceBySku + state.rows.placesTaken() + rows.placesTaken()

    // Picked units are summed over the merged rows, so client-held scans count toward progress.
    return state.copy(
        loading = false,
        rows = rows,
        offShelf = list.offShelf,
        activeIndex = anchoredIndex(state, rows),
        listNo = list.listNo,
        racksTotal = list.racksTotal,
        stopsTotal = list.stopsTotal,
        awaitsTotal = list.awaitsTotal,
        unitsTotal = list.unitsTotal,
        totals = list.totals,
        excluded = list.excluded,
        progress = advanceProgress(
            previous = state.progress,
            done = rows.sumOf(MobilePickRowDto::pickedUnits),
            // Use the list's unit total when it is set; otherwise fall back
            // to the units in the list totals.
            total = list.unitsTotal.takeIf { it > 0 } ?: list.totals.units,
        ),
        error = null,
        refreshError = null,
        handedOff = state.handedOff - promoted,
        packAnswers = state.packAnswers.filterKeys { lineId ->
            rows.any { row -> row.lines.any { it.lineId == lineId } }
        },
        lastPlaceBySku = places,
    )
}

/**
 * Where the walk points after a refresh: the row that now holds the active
 * stop, or, when that stop is no longer in the list, the previous index
 * clamped to the new rows.
 */
private fun anchoredIndex(state: PickingUiState, rows: List<MobilePickRowDto>): Int {
    val anchor = state.activeStopId()
    // byStop is null when there is no active stop or no row holds it, since indexOfFirst yields
    // -1.
    val byStop = anchor?.let { id ->
        rows.indexOfFirst { row -> row.lines.any { it.lineId == id } }
    }?.takeIf { it >= 0 }
    // With 5 rows, index 7 clamps to 4. With no rows, lastIndex is -1, and coerceAtLeast(0) turns
    // the range into 0..0. The result is then 0 instead of coerceIn throwing on an empty range.
    return byStop ?: state.activeIndex.coerceIn(0, (rows.lastIndex).coerceAtLeast(0))
}

/** Steps the walk to [index] after a stop is closed, updating rows and progress. */
internal fun PickingUiState.afterStopClosed(
    rows: List<MobilePickRowDto>,
    index: Int,
    focus: PickFocus,
): PickingUiState = copy(
    rows = rows,
    activeIndex = index,
    progress = advanceProgress(
        previous = progress,
        done = rows.sumOf(MobilePickRowDto::pickedUnits),
        total = walkUnits,
    ),
    error = null,
    focus = focus,
)

/** Maps the result of a handoff request to its outcome for [units]. */
internal fun handoffOutcome(result: WmsResult, units: Int): PickHandoff = when (result) {
    is WmsResult.PickHandedOff,
    is WmsResult.Conflict,
    -> PickHandoff.Done(units)
    // Offline and server errors leave the handoff queued.
    is WmsResult.Offline,
    is WmsResult.ServerError,
    -> PickHandoff.Queued(units)
    else -> PickHandoff.Refused
}

/**
 * The ids of the orders the server deferred in a handoff. Empty for an
 * outcome that carries no handoff body.
 */
internal fun WmsResult.deferredOrderIds(): Set<String> =
    (this as? WmsResult.PickHandedOff)?.handoff?.deferred?.map(DeferredOrderDto::orderId)
        ?.toSet()
        .orEmpty()

/**
 * Marks the walk closed, keeping the last handoff when no new one is set,
 * and resets the closing state.
 */
internal fun PickingUiState.afterWalkClosed(): PickingUiState = copy(
    walkClosed = true,
    isClosing = false,
    closeError = null,
    closeConfirm = null,
    handoff = handoff ?: lastHandoff,
    unitsTotal = 0,
)
