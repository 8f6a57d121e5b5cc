/*
 * Builds the lazy-list sections of a stocktake screen: the cell-scan step with its flagged-cell
 * queue, the list of a cell's rows, and the count step for one row. Each tier is an extension on
 * LazyListScope that adds keyed items drawn from WmsStocktakeViewModel.UiState. Taps go back to
 * the view model either as intents (OpenFlaggedCell, TapRow) or as direct calls (loadMoreRows,
 * setCount). scanCellTier and countItemTier both use the item key "head", and lazy list keys must
 * be unique, so the two cannot be added to the same list together.
 */
package store.denco.assembler.feature.wms.stocktake

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import store.denco.assembler.R
import store.denco.assembler.feature.wms.StepHeading
import store.denco.assembler.ui.component.QuantityStepper
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.pickDoneInk
import store.denco.assembler.ui.theme.pickPartialInk
import store.denco.assembler.ui.theme.pickProblemInk
import store.denco.assembler.ui.theme.tnum

/** The cell-scan step: heading, capture mode, scanner fallback, the last accepted cell and the flag queue. */
internal fun LazyListScope.scanCellTier(
    lastCell: String?,
    scannerPresent: Boolean,
    state: WmsStocktakeViewModel.UiState,
    flagsExpanded: Boolean,
    onExpandFlags: () -> Unit,
    viewModel: WmsStocktakeViewModel,
) {
    // Each item gets a fixed string key, so Compose keeps the identity of each item as others
    // appear or vanish around it.
    item(key = "head") { StepHeading(stringResource(R.string.stocktake_mode_title)) }
    item(key = "mode", content = modeNoteItem)
    // The hint is added only when no scanner is reported present, so devices with one never see
    // it.
    if (!scannerPresent) {
        item(key = "no-scanner", content = noScannerHintItem)
    }
    // Nothing is shown before the first cell is accepted; after that, lastCell is formatted into
    // the string resource.
    if (lastCell != null) {
        item(key = "last-cell") {
            Text(
                stringResource(R.string.stocktake_last_cell, lastCell),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.targetMin),
                style = MaterialTheme.typography.bodyMedium.tnum(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
    // The flag queue is added last, so it always sits below the scan controls.
    flagQueueTier(state, flagsExpanded, onExpandFlags, viewModel)
}

/** The flagged cells, capped at 3 rows until expanded; one tap opens that cell.
 * A failed fetch shows its error instead of the queue. */
private fun LazyListScope.flagQueueTier(
    state: WmsStocktakeViewModel.UiState,
    expanded: Boolean,
    onExpand: () -> Unit,
    viewModel: WmsStocktakeViewModel,
) {
    // The error is copied to a local so the non-null check carries into the item lambda.
    val err = state.flagsError
    if (err != null) {
        item(key = "flags-error") {
            Text(
                err,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.targetMin),
                style = MaterialTheme.typography.bodyMedium,
                color = pickProblemInk,
            )
        }
        // Returning here skips the heading, the rows and the expand button, so an error and the
        // queue never show together.
        return
    }
    val flags = state.flags
    // An empty queue adds no items at all, not even a heading.
    if (flags.isEmpty()) return
    // With flagsTotal 2 and 5 flags loaded, coerceAtLeast gives 5; with flagsTotal 40 and 5
    // loaded, it gives 40.
    item(key = "flags-head") {
        // The heading shows the server's total, never less than the rows held.
        Text(
            stringResource(
                R.string.stocktake_flags_head,
                state.flagsTotal.coerceAtLeast(flags.size),
            ),
            style = MaterialTheme.typography.titleMedium.tnum(),
            maxLines = 1,
        )
    }
    // When collapsed, the first 3 flags in list order are shown; take(3) on a list of 2 returns
    // both.
    val show = if (expanded) flags else flags.take(3)
    // Flag ids become item keys, so each id must be unique within the loaded flags.
    items(
        show,
        key = { "flag-${it.id}" },
    ) { flag ->
        CellFlagRowItem(
            flag,
            onClick = {
                viewModel.dispatch(WmsStocktakeViewModel.Intent.OpenFlaggedCell(flag))
            },
        )
    }
    // The button appears only when rows are actually hidden, so exactly 3 flags show no button.
    // Its label uses the same coerced total as the heading, so 3 loaded of 12 reads 12, even
    // though expanding shows only the loaded flags.
    if (!expanded && flags.size > 3) {
        item(key = "flags-more") {
            // This tier only reads expanded; the caller owns that flag and changes it through
            // onExpand.
            OutlinedButton(
                onClick = onExpand,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.targetMin),
            ) {
                Text(
                    stringResource(
                        R.string.stocktake_flags_show_all,
                        state.flagsTotal.coerceAtLeast(flags.size),
                    ),
                    style = MaterialTheme.typography.labelLarge.tnum(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun CellFlagRowItem(row: CellFlagRow, onClick: () -> Unit) {
    // Stale flags tint both the age text and the dot with pickPartialInk; other flags use neutral
    // theme colours.
    val tail = if (row.stale) pickPartialInk else MaterialTheme.colorScheme.onSurfaceVariant
    val markColor = if (row.stale) pickPartialInk else MaterialTheme.colorScheme.outline
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetPrimary)
            .clickable(onClick = onClick)
            .clearAndSetSemantics {
                // clearAndSetSemantics replaces the children's own text semantics, so a screen
                // reader hears only this string. Blank parts are dropped, so an empty age gives
                // "code, detail" with no trailing comma.
                contentDescription = listOf(row.code, row.detail, row.age)
                    .filter { it.isNotBlank() }
                    .joinToString(", ")
            },
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
        // A small round dot, pushed down by spaceSm so it lines up with the first text line.
        Box(
            modifier = Modifier
                .padding(top = Dimens.spaceSm)
                .size(Dimens.spaceXs)
                .background(markColor, RoundedCornerShape(Dimens.radiusFull)),
        )
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs)) {
            Text(
                row.code,
                style = MaterialTheme.typography.titleMedium.tnum(),
                maxLines = 2,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            ) {
                // weight(1f) gives the detail all remaining width and lets it ellipsize, while the
                // age keeps its natural width at the end.
                Text(
                    row.detail,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A blank age adds no Text, so the detail fills the whole line.
                if (row.age.isNotBlank()) {
                    Text(
                        row.age,
                        style = MaterialTheme.typography.bodyMedium.tnum(),
                        color = tail,
                        maxLines = 1,
                        textAlign = TextAlign.End,
                    )
                }
            }
        }
    }
}

/** The cell's rows; tap one to count it. */
internal fun LazyListScope.cellListTier(
    state: WmsStocktakeViewModel.UiState,
    onlyNew: Boolean,
    viewModel: WmsStocktakeViewModel,
) {
    // These are all loaded rows; owner counts and locks are worked out from this full list even
    // when the visible list is filtered.
    val rows = state.flow.rows
    val isOwnerChoice = state.ownerChoice.isNotEmpty()
    // A non-empty ownerChoice wins and is shown as is, ignoring onlyNew. onlyNew keeps every row
    // whose status is not COUNTED, including rows with no status, because null is not equal to
    // COUNTED.
    val visible = when {
        isOwnerChoice -> state.ownerChoice
        onlyNew -> rows.filter { state.statuses[rowKey(it)] != WmsStocktakeViewModel.RowStatus.COUNTED }
        else -> rows
    }
    // The empty note waits until loading ends, so an in-flight fetch does not flash it. Returning
    // here also skips the load-more check, so no button shows either.
    if (visible.isEmpty() && !state.loading) {
        item(key = "empty", content = emptyCellItem)
        return
    }
    // showOwner is true only when ownersOf finds more than one owner for this SKU across the
    // loaded rows.
    items(visible, key = { rowKey(it) }) { row ->
        val owners = ownersOf(rows, row.skuCode)
        StocktakeRowItem(
            row = row,
            status = state.statuses[rowKey(row)],
            lock = lockOf(rows, row),
            showOwner = owners > 1,
            onClick = {
                viewModel.dispatch(WmsStocktakeViewModel.Intent.TapRow(row))
            },
        )
    }
    // The server holds more rows than loaded: the button fetches the next page.
    if (rows.size < state.total) {
        // With 50 rows loaded of 120, the label receives 50 and 120. The button is disabled while
        // state.loading is true, which blocks repeat taps during a fetch.
        item(key = "more") {
            OutlinedButton(
                onClick = viewModel::loadMoreRows,
                enabled = !state.loading,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.targetMin),
            ) {
                Text(
                    stringResource(R.string.stocktake_load_more, rows.size, state.total),
                    style = MaterialTheme.typography.labelLarge.tnum(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun StocktakeRowItem(
    row: StocktakeRow,
    status: WmsStocktakeViewModel.RowStatus?,
    lock: StocktakeLock?,
    showOwner: Boolean,
    onClick: () -> Unit,
) {
    // Both values are null when the row has neither a status nor a lock.
    val (statusWord, statusColor) = statusWord(status, lock)
    // A null or blank owner name falls back to the own-owner string.
    val ownerLabel = row.ownerName?.takeIf { it.isNotBlank() }
        ?: stringResource(R.string.stocktake_own_owner)
    val allocText = stringResource(R.string.stocktake_allocated_suffix, row.allocated)
    // One merged announcement for the whole row.
    val ownerDesc = stringResource(R.string.stocktake_owner_desc, ownerLabel)
    val qtyDesc = stringResource(R.string.stocktake_units_count, row.onHand)
    // listOfNotNull drops the allocation when allocated is not above 0, the owner unless showOwner
    // is true, and the status when there is none. For example, a counted row with no allocation
    // and a single owner reads as variant, name, unit count and the counted word.
    val a11y = listOfNotNull(
        row.variant,
        row.name,
        qtyDesc,
        allocText.takeIf { row.allocated > 0 },
        ownerDesc.takeIf { showOwner },
        statusWord,
    ).joinToString(", ")
    // Rows with no status and no lock get the neutral outline colour.
    val markerColor = statusColor ?: MaterialTheme.colorScheme.outline
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetPrimary)
            .clickable(onClick = onClick)
            .clearAndSetSemantics { contentDescription = a11y },
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
        Box(
            modifier = Modifier
                .padding(top = Dimens.spaceSm)
                .size(Dimens.spaceXs)
                .background(markerColor, RoundedCornerShape(Dimens.radiusFull)),
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        ) {
            // Line 1 — the variant, with the on-hand quantity right-aligned.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            ) {
                Text(
                    row.variant,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium.tnum(),
                    maxLines = 1,
                )
                Text(
                    stringResource(R.string.remove_skip_qty, row.onHand),
                    style = MaterialTheme.typography.titleMedium.tnum(),
                    maxLines = 1,
                    textAlign = TextAlign.End,
                )
            }
            // Line 2 — the name, with the status word (or else the allocation) right-aligned.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            ) {
                Text(
                    row.name,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The status word takes precedence here; the allocation text, in pickPartialInk,
                // shows only when there is no status and allocated is above 0. The allocation is
                // still announced in a11y either way.
                if (statusWord != null || row.allocated > 0) {
                    Text(
                        statusWord ?: allocText,
                        style = MaterialTheme.typography.bodyMedium.tnum(),
                        color = statusColor ?: pickPartialInk,
                        maxLines = 1,
                        textAlign = TextAlign.End,
                    )
                }
            }
            // Owner line only when the SKU has more than one owner in the flow.
            if (showOwner) {
                Text(
                    ownerLabel,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** The row's status word and its colour; both null when the row has no status and no lock. */
@Composable
private fun statusWord(
    status: WmsStocktakeViewModel.RowStatus?,
    lock: StocktakeLock?,
): Pair<String?, Color?> = when {
    // Branch order sets priority: any of the three statuses outranks a lock, so a counted row that
    // is also locked reads as counted. The locked word appears only when the status is none of
    // these.
    status == WmsStocktakeViewModel.RowStatus.COUNTED ->
        stringResource(R.string.stocktake_status_counted) to pickDoneInk
    status == WmsStocktakeViewModel.RowStatus.QUEUED ->
        stringResource(R.string.stocktake_status_queued) to pickPartialInk
    status == WmsStocktakeViewModel.RowStatus.FAILED ->
        stringResource(R.string.stocktake_status_failed) to pickProblemInk
    lock != null -> stringResource(R.string.stocktake_status_locked) to pickProblemInk
    else -> null to null
}

/** The count step for the current row: heading, quantity stepper and identity. */
internal fun LazyListScope.countItemTier(
    state: WmsStocktakeViewModel.UiState,
    showHeading: Boolean,
    viewModel: WmsStocktakeViewModel,
) {
    // With no current row, the tier adds nothing.
    val row = state.flow.current ?: return
    // scout is true when this row's key is among state.foundKeys.
    val scout = rowKey(row) in state.foundKeys
    if (showHeading) {
        item(key = "head") {
            // A row found from a cell scan gets the "found" heading.
            StepHeading(
                if (scout) stringResource(R.string.stocktake_count_title_found)
                else stringResource(R.string.stocktake_count_title_default),
            )
        }
    }
    item(key = "qty") {
        // Starts from the entered count, or the on-hand total when nothing is entered yet.
        val value = state.flow.entered ?: row.onHand
        // Because ?: falls back only on null, an entered count of 0 shows 0 rather than the
        // on-hand total. For example, with onHand 7 and nothing entered, the stepper starts at 7.
        // It is disabled while applying, and minQuantity 0 keeps it from going below zero.
        QuantityStepper(
            quantity = value,
            enabled = !state.applying,
            onChange = viewModel::setCount,
            minQuantity = 0,
        )
    }
    // Name, SKU and, when set, the owner of the row being counted.
    item(key = "identity") {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs)) {
            Text(row.name, style = MaterialTheme.typography.bodyMedium)
            Text(
                row.skuCode,
                style = MaterialTheme.typography.bodyMedium.tnum(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // A blank owner shows no line here, whereas the row list falls back to the own-owner
            // label.
            val owner = row.ownerName?.takeIf { it.isNotBlank() }
            if (owner != null) {
                Text(
                    owner,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
