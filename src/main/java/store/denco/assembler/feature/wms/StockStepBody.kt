/*
 * Builds the stock flow's list rows for whichever step the UI state is in, together with the small
 * composables those rows use. stockBody is an extension on LazyListScope that switches on
 * state.step and adds keyed items, sending each user choice straight to the view model: placement
 * mode, quantity mode, search query, picked search result and quantity. The mode cards, the search
 * field and the quantity stepper are disabled while state.loading is true. ModeCard and
 * ModeGroupLabel draw the option cards of the mode step, and StepHeading is internal rather than
 * private, so it is visible outside this file.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import store.denco.assembler.R
import store.denco.assembler.feature.wms.stock.PlacementMode
import store.denco.assembler.feature.wms.stock.QuantityMode
import store.denco.assembler.feature.wms.stock.hasTwin
import store.denco.assembler.feature.wms.stock.twinsByName
import store.denco.assembler.ui.component.QuantityStepper
import store.denco.assembler.ui.theme.Dimens

/**
 * The list rows of the stock flow for the current step.
 */
internal fun LazyListScope.stockBody(
    state: WmsStockViewModel.UiState,
    viewModel: WmsStockViewModel,
    onOpenDetail: () -> Unit,
) = when (state.step) {
    // The when is the function's expression body and has no else branch, so every step must be
    // listed; these three steps add no rows here.
    WmsStockViewModel.Step.PickClient,
    WmsStockViewModel.Step.ScanUnit,
    WmsStockViewModel.Step.ScanSku,
    -> Unit // no extra rows for these steps.

    // Two groups of cards, placement then quantity, where a card is highlighted when its value
    // equals state.scan.mode or state.scan.quantityMode.
    WmsStockViewModel.Step.PickMode -> {
        // Keys are fixed strings that must stay unique within one pass, because a lazy list throws
        // on duplicate keys.
        item(key = "head") {
            StepHeading(stringResource(R.string.wms_stock_step_title_mode))
        }
        item(key = "place-label") {
            ModeGroupLabel(stringResource(R.string.wms_stock_group_placement))
        }
        // Placement cards take Dimens.cardModeMinHeight as their minimum height, while the
        // quantity cards below use Dimens.targetPrimary.
        item(key = "mode-shelf") {
            ModeCard(
                title = stringResource(R.string.wms_stock_mode_shelf_title),
                detail = stringResource(R.string.wms_stock_mode_shelf_detail),
                selected = state.scan.mode == PlacementMode.SHELF,
                enabled = !state.loading,
                minHeight = Dimens.cardModeMinHeight,
                onClick = { viewModel.setPlacementMode(PlacementMode.SHELF) },
            )
        }
        item(key = "mode-container") {
            ModeCard(
                title = stringResource(R.string.wms_stock_mode_container_title),
                detail = stringResource(R.string.wms_stock_mode_container_detail),
                selected = state.scan.mode == PlacementMode.CONTAINER,
                enabled = !state.loading,
                minHeight = Dimens.cardModeMinHeight,
                onClick = { viewModel.setPlacementMode(PlacementMode.CONTAINER) },
            )
        }
        item(key = "mode-move") {
            ModeCard(
                title = stringResource(R.string.wms_stock_mode_move_title),
                detail = stringResource(R.string.wms_stock_mode_move_detail),
                selected = state.scan.mode == PlacementMode.MOVE_UNIT,
                enabled = !state.loading,
                minHeight = Dimens.cardModeMinHeight,
                onClick = { viewModel.setPlacementMode(PlacementMode.MOVE_UNIT) },
            )
        }
        item(key = "qty-label") {
            ModeGroupLabel(stringResource(R.string.wms_stock_group_quantity))
        }
        // Picking a quantity mode does not clear the placement choice, since each group reads its
        // own field of state.scan.
        item(key = "qty-one-tap") {
            ModeCard(
                title = stringResource(R.string.wms_stock_qty_onetap_title),
                detail = stringResource(R.string.wms_stock_qty_onetap_detail),
                selected = state.scan.quantityMode == QuantityMode.ONE_TAP,
                enabled = !state.loading,
                minHeight = Dimens.targetPrimary,
                onClick = { viewModel.setQuantityMode(QuantityMode.ONE_TAP) },
            )
        }
        item(key = "qty-typed") {
            ModeCard(
                title = stringResource(R.string.wms_stock_qty_typed_title),
                detail = stringResource(R.string.wms_stock_qty_typed_detail),
                selected = state.scan.quantityMode == QuantityMode.TYPED,
                enabled = !state.loading,
                minHeight = Dimens.targetPrimary,
                onClick = { viewModel.setQuantityMode(QuantityMode.TYPED) },
            )
        }
    }

    WmsStockViewModel.Step.SearchSku -> {
        // Copying the value into a local val lets the compiler smart-cast it to non-null inside
        // the item lambda.
        val pending = state.pendingBarcode
        if (pending != null) {
            item(key = "pending") {
                Text(
                    text = stringResource(R.string.wms_stock_search_pending_note, pending),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        item(key = "query") {
            OutlinedTextField(
                value = state.searchQuery,
                onValueChange = viewModel::setSearchQuery,
                label = { Text(stringResource(R.string.wms_stock_search_label)) },
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.targetSecondary),
                enabled = !state.loading,
            )
        }
        // The error row appears only when searchError is non-null, and it uses the error color
        // only when bindDenied is also true; otherwise it is muted.
        state.searchError?.let { err ->
            item(key = "search-error") {
                Text(
                    text = err,
                    style = MaterialTheme.typography.bodyLarge,
                    color = if (state.bindDenied) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        val results = state.searchResults
        // The twin lookup is built once per pass from all result names, and each card then asks it
        // about its own name.
        val twins = twinsByName(results.map { it.skuName })
        // These rows have no key, so they are tracked by position: if a new search reorders the
        // results, row state follows the index, not the item.
        items(results.size) { index ->
            val r = results[index]
            SearchResultCard(
                item = r,
                twins = twins.hasTwin(r.skuName),
                onClick = { viewModel.pickSearchResult(r) },
            )
        }
    }

    // Three cases: when placingUnit is true only the note is shown, whatever the mode; in
    // MOVE_UNIT mode without placingUnit nothing is shown; otherwise the SKU card is shown and
    // opens the detail view.
    WmsStockViewModel.Step.ScanLocation -> {
        val isMoveUnit = state.scan.mode == PlacementMode.MOVE_UNIT
        if (state.placingUnit) {
            item(key = "why") {
                Text(
                    text = stringResource(R.string.wms_stock_scan_location_container_note),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The else Unit is required because this if is the value of a branch in an expression
        // when.
        if (!isMoveUnit && !state.placingUnit) {
            item(key = "sku") { SkuStockCard(state, onClick = onOpenDetail) }
        } else Unit
    }

    WmsStockViewModel.Step.Quantity -> {
        item(key = "qty") {
            val quantity = state.quantity
            // The stepper is disabled while loading and writes each change through setQuantity.
            QuantityStepper(quantity, !state.loading, viewModel::setQuantity, true)
        }
        // Here the SKU card is compact and has no click handler, unlike the one in the location
        // step.
        item(key = "sku") { SkuStockCard(state, compact = true) }
    }

    WmsStockViewModel.Step.Done -> {
        // The finished step shows only the last record card.
        item(key = "record") { LastRecordCard(state) }
    }
}

/** The big per-step title. */
@Composable
internal fun StepHeading(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.headlineSmall,
        modifier = Modifier.fillMaxWidth(),
    )
}

/** A selectable mode card with a title and a detail line. */
@Composable
private fun ModeCard(
    title: String,
    detail: String,
    selected: Boolean,
    enabled: Boolean,
    minHeight: Dp,
    onClick: () -> Unit,
) {
    // A selected card switches to the primary container colors, while an unselected one keeps the
    // card defaults.
    val colors = if (selected) {
        CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer,
            contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
        )
    } else {
        CardDefaults.cardColors()
    }
    // The enabled flag only blocks clicks and does not change the colors, so a disabled card looks
    // the same as an enabled one.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = minHeight)
            .clickable(enabled = enabled, onClick = onClick),
        colors = colors,
    ) {
        // The padding sits inside the card, so the minimum height covers both the padding and the
        // two text lines.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = detail,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** The small group caption above a run of mode cards. */
@Composable
private fun ModeGroupLabel(text: String) {
    // It is full width so the caption lines up with the cards below it.
    Text(
        text = text,
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.fillMaxWidth(),
    )
}
