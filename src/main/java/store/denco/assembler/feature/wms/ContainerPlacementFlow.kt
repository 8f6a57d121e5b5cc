package store.denco.assembler.feature.wms

import android.content.Context

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceContentsDto
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.feature.wms.receive.ChipData
import store.denco.assembler.feature.wms.receive.huLabel
import store.denco.assembler.feature.wms.receive.placeShort
import store.denco.assembler.ui.component.OutcomeTone

private const val NEIGHBOUR_ROWS = 3

internal fun WmsContainerContentViewModel.placeAtLocation(raw: String) {
        val trimmed = raw.trim()
        val unit = _uiState.value.unit
        // Ignore the scan when there is no unit, the input is blank, or a placement is already
        // running; this blocks a double submit.
        if (unit == null || trimmed.isBlank() || _uiState.value.loading) return
        // Clear the previous message so a stale error is not shown beside the new attempt.
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // The whole check → complete chain runs under one finally so `loading` is
            // guaranteed to clear on every path. Each failure branch emits its own
            // result via placeFailed; the finally only resets the flag.
            try {
                val started = repository.putawayTaskByContainer(unit.barcode)
                if (started !is WmsResult.PutawayStarted) {
                    placeFailed(started.putawayStartFailure(context))
                    return@launch
                }
                when (val done = repository.completePutaway(started.task.id, trimmed)) {
                    is WmsResult.PutawayCompleted -> {
                        // The unit was just relocated — re-read it so the resolved card
                        // names the NEW location, not the scanned one.
                        refreshUnit()
                        // Without a re-read location the placement can't be confirmed.
                        val resolvedLocationId = _uiState.value.unit?.locationId
                            ?: run {
                                placeFailed(context.getString(R.string.wms_container_content_place_stale, trimmed))
                                return@launch
                            }
                        // From here on, `unit` is the pre-refresh snapshot, so the placed code and
                        // hu label come from before the move.
                        _feedback.tryEmit(ScanOutcome.APPLIED)
                        // Load the location first so placed() can use its display label.
                        loadLocation(resolvedLocationId)
                        // Neighbour detail is added to the outcome by loadNeighbour below.
                        placed(
                            placedCode = unit.code,
                            locationCode = trimmed,
                            unitLabel = huLabel(context, unit.huType, unit.code),
                        )
                        loadNeighbour(resolvedLocationId)
                    }
                    else -> placeFailed(done.putawayDoneFailure(context, trimmed))
                }
            } finally {
                // This also runs on cancellation or an exception from the repository.
                _uiState.update { it.copy(loading = false) }
            }
        }
    }

/** Signals a failed placement and shows [message]. */
internal fun WmsContainerContentViewModel.placeFailed(message: String) {
        _feedback.tryEmit(ScanOutcome.ERROR)
        _uiState.update { it.copy(error = message) }
    }

/** Shows the placement outcome and the last-placed chip. */
private fun WmsContainerContentViewModel.placed(
        placedCode: String,
        locationCode: String,
        unitLabel: String,
    ) {
        _uiState.update {
            // Falls back to the scanned code when loadLocation set no label.
            val dest = it.locationLabel ?: locationCode
            val msg = context.getString(R.string.wms_place_ok, placedCode, dest)
            it.copy(
                // Bare `Warn` — neighbour detail filled in by loadNeighbour.
                outcome = ContainerOutcome(msg, tone = OutcomeTone.Warn),
                chip = ChipData("$unitLabel → ${placeShort(context, locationCode)}", null),
            )
        }
    }

/**
     * Reads the contents of the location the unit was placed at and appends the other
     * items there to the current outcome. A failed read shows the unknown marker.
     */
private suspend fun WmsContainerContentViewModel.loadNeighbour(resolvedLocationId: String) {
        val snap = repository.placeContents(resolvedLocationId)
        val block = when (snap) {
            is WmsResult.PlaceContentsLoaded ->
                neighbourOf(snap.place, _uiState.value.contents)
            else -> NeighbourBlock(unknown = true)
        }
        val detail = neighbourDetail(context, block) ?: return
        _uiState.update { state ->
            val outcome = state.outcome
            // If the outcome was cleared during the read, the detail is dropped instead of
            // creating a new outcome.
            if (outcome == null) state
            else state.copy(
                outcome = outcome.copy(next = detail),
            )
        }
    }

/** Subtracts [mine]'s instances from [place]'s gross items, capping the display to [NEIGHBOUR_ROWS]. */
internal fun neighbourOf(
        place: PlaceContentsDto,
        mine: PlaceContentsDto?,
    ): NeighbourBlock {
        // A null mine subtracts nothing, so every item at the place counts as a neighbour. Items
        // are matched by inventoryItemId, not by variant.
        val takenInstances = mine?.items.orEmpty().map { it.inventoryItemId }.toSet()
        val rest = place.items.filterNot { it.inventoryItemId in takenInstances }
        // For example, 5 remaining items give 3 rows and more = 2, while 2 remaining items give
        // more = 0 rather than -1.
        return NeighbourBlock(
            rows = rest.take(NEIGHBOUR_ROWS),
            more = (rest.size - NEIGHBOUR_ROWS).coerceAtLeast(0),
            truncated = place.truncated,
        )
    }

/**
     * Renders the neighbour block: a title, up to [NEIGHBOUR_ROWS] rows (variant,
     * quantity, owner), a `+N more` line and the truncation notice, joined by newlines.
     * Returns null when there is nothing to show.
     */
internal fun neighbourDetail(
        context: Context,
        block: NeighbourBlock,
    ): String? = when {
        // A failed read still shows the unknown marker, even though no rows are available.
        block.unknown -> context.getString(R.string.wms_place_neighbour_unknown)
        // Null leaves the outcome without detail, so loadNeighbour returns without updating state.
        block.rows.isEmpty() -> null
        else -> buildList {
            add(context.getString(R.string.wms_place_neighbour_title))
            block.rows.forEach { row ->
                val name = row.identity().variant
                val qty = context.resources.getQuantityString(
                    R.plurals.units_pieces,
                    row.qtyOnHand,
                    row.qtyOnHand,
                )
                val owner = row.ownerName.ifBlank { context.getString(R.string.wms_container_owner_unset) }
                add(context.getString(R.string.wms_place_neighbour_row, name, qty, owner))
            }
            if (block.more > 0) {
                add(context.resources.getQuantityString(
                    R.plurals.wms_place_neighbour_more,
                    block.more,
                    block.more,
                ))
            }
            if (block.truncated) {
                // The count passed is the number of rows shown, not the total at the place.
                add(context.getString(R.string.wms_place_neighbour_truncated, block.rows.size))
            }
        }.joinToString("\n")
    }
