package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.ui.component.EmptyView
import store.denco.assembler.ui.component.SkeletonCard
import store.denco.assembler.ui.theme.Dimens

// Chooses what to show for the current state: leave warning, scan prompt,
// cart, empty list, skeleton loading, tree list, flat list, or a reload button.
@Composable
fun PlaceContentsBody(
    state: UiState,
    listState: LazyListState = rememberLazyListState(),
    onRowTap: (String) -> Unit = {},
    onTake: (String) -> Unit = {},
    onTakeRest: (String) -> Unit = {},
    onUndo: (String) -> Unit = {},
    onTakeAll: () -> Unit = {},
    onReload: () -> Unit = {},
    onOpenChild: (PlaceNodeDto) -> Unit = {},
    onSelectBox: (PlaceNodeDto) -> Unit = onOpenChild,
    onAutoAdvanceBox: (String) -> Unit = {},
    onListMode: (() -> Unit)? = null,
    onStay: () -> Unit = {},
    onLeave: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Read into locals so the null checks below smart-cast and the non-null values can be passed
    // on.
    val leaveWarning = state.leaveWarning
    val cartView = state.cartView
    // Branch order matters because the first true condition wins. A leave warning hides everything
    // else, and the empty check comes before the tree and flat branches, so a loaded cell with no
    // lines always shows the empty view.
    when {
        leaveWarning != null ->
            PlaceLeaveWarning(state, leaveWarning, onStay, onLeave, modifier)
        state.awaitingScan ->
            PlaceScanPrompt(onListMode, modifier)
        cartView != null ->
            PlaceCartView(cartView, modifier)
        state.loaded && state.totalLines == 0 ->
            EmptyView(
                onAction = onReload,
                modifier = modifier,
                title = stringResource(id = R.string.remove_empty_cell),
                detail = stringResource(id = R.string.pick_place_empty_detail, state.placeCode),
            )
        // Only before the first successful load. A reload while data is loaded keeps the list on
        // screen instead of falling back to placeholders.
        state.loading && !state.loaded ->
            // Placeholder cards while the first load runs.
            Column(
                modifier = modifier.padding(horizontal = Dimens.SpaceMd),
                verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSm),
            ) {
                SkeletonCard(); SkeletonCard()
            }

        // A loaded state without a tree falls through to the flat list below.
        state.loaded && state.tree != null ->
            Column(
                modifier = modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Keyed off the cell, so a different cell starts fresh.
                val expandedIds = rememberSaveable(state.placeCode) {
                    // Holds the ids of expanded rows. It is passed as state, not value, so the
                    // list content can change it.
                    mutableStateOf(emptySet<String>())
                }
                // The current location, pinned above the list.
                PlaceContentsPlate(state, onAutoAdvanceBox, Modifier.fillMaxWidth())
                // The weighted list fills the remaining room and scrolls on
                // its own, so the page itself does not scroll. The width and
                // padding of the rows are explicit, because the default of
                // the lazy context is not "the full width".
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    state = listState,
                    contentPadding = PaddingValues(
                        start = Dimens.SpaceMd, top = Dimens.SpaceXs,
                        end = Dimens.SpaceMd, bottom = Dimens.SpaceXs,
                    ),
                    reverseLayout = false,
                    verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
                ) {
                    // The LazyColumn scope is handed over so the helper can add items directly
                    // into this list.
                    placeListContent(
                        state = state,
                        onOpenChild = onOpenChild,
                        onRowTap = onRowTap,
                        onTake = onTake,
                        onTakeRest = onTakeRest,
                        onUndo = onUndo,
                        onSelectBox = onSelectBox,
                        stateHolder = expandedIds,
                        scope = this,
                    )
                }
            }

        // Reached only when loaded, with at least one line and no tree.
        state.loaded ->
            PlaceFlatDemandList(
                state = state,
                listState = listState,
                onRowTap = onRowTap,
                onTake = onTake,
                onTakeRest = onTakeRest,
                onUndo = onUndo,
                onTakeAll = onTakeAll,
                modifier = modifier,
            )

        else ->
            // Nothing loaded and not loading, i.e. the load failed: offer a
            // reload button instead of an empty screen.
            Column(
                modifier = modifier.padding(horizontal = Dimens.SpaceMd),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The minimum height keeps the button at the main touch-target size.
                Button(
                    onClick = onReload,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.TargetMain),
                ) { Text(stringResource(id = R.string.reload)) }
            }
    }
}
