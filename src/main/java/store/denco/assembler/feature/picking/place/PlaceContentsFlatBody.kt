/*
 * Renders the place screen's pick list as one lazy column: a sticky demand header, an optional
 * take-all button, one interactive row per demand line, then an optional sticky block of plain
 * rows. Every row action is forwarded to a caller callback with that row's itemId, so the only
 * state kept here is the header's measured height. That height feeds a height budget that keeps an
 * unpicked cursor row within the viewport below the stuck header.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/**
 * The list state defaults to a remembered one, but a caller can pass its own to control or observe
 * scrolling.
 */
@Composable
internal fun PlaceFlatDemandList(
    state: UiState,
    listState: LazyListState = rememberLazyListState(),
    onRowTap: (String) -> Unit,
    onTake: (String) -> Unit,
    onTakeRest: (String) -> Unit,
    onUndo: (String) -> Unit,
    onTakeAll: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Measured height of the demand header in px, set by the header's onSizeChanged.
    var headerHeight by remember { mutableIntStateOf(0) }

    // BoxWithConstraints supplies maxHeight, the viewport height that the cursor budget is
    // subtracted from.
    BoxWithConstraints(modifier.fillMaxSize()) {
        val density = LocalDensity.current
        // The budget is the viewport minus the header, the top padding, two item spacings and the
        // crest minimum. On the first frame headerHeight is still 0, so the cap is looser until
        // the header reports its size and triggers recomposition.
        val cursorMaxHeight =
            maxHeight -
                with(density) { headerHeight.toDp() } -
                Dimens.SpaceXxs -
                (Dimens.SpaceXs * 2) -
                Dimens.CrestMinHeight

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(
                start = Dimens.SpaceMd,
                top = Dimens.SpaceXxs,
                end = Dimens.SpaceMd,
                bottom = Dimens.SpaceXs,
            ),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
        ) {
            // Item keys share one namespace, so itemIds must be unique across demand and plain and
            // must not equal "demand", "bulk" or "plain".
            stickyHeader(key = "demand") {
                // Captures its own measured height; accounted for in the cursor budget above.
                Box(Modifier.onSizeChanged { headerHeight = it.height }) {
                    val context = LocalContext.current
                    // The title is built from the demand count and the done count, and the second
                    // argument is false only for an empty demand list.
                    PlaceBlockHeader(
                        demandHeader(context, state.demand.size, state.demandDone),
                        state.demand.isNotEmpty(),
                    )
                }
            }

            // The command strip: shown only when ≥2 lines remain open.
            val remaining = state.provenOpen.size
            // With three open lines, for example, the button label is formatted with 3, and with
            // one open line there is no button.
            if (remaining >= 2) {
                item(key = "bulk") {
                    Button(
                        onClick = onTakeAll,
                        modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.TargetStep),
                    ) {
                        Text(
                            stringResource(R.string.pick_place_take_all_button, remaining),
                            maxLines = 1,
                            style = tnum(MaterialTheme.typography.labelLarge),
                        )
                    }
                }
            }

            // Each row's flags are derived from the shared state by itemId: the cursor and writing
            // flags by equality, the proof by map lookup, and the picked count from pickedOf.
            items(state.demand, key = { it.itemId }) { row ->
                val isCursor = row.itemId == state.cursorId
                val text = state.proven[row.itemId]
                val writing = row.itemId == state.writingId
                val picked = state.pickedOf(row.itemId)
                // organ reflects whether proven has the key, which is separate from the looked-up
                // proof value.
                PlaceDemandRow(
                    row = row,
                    cursor = isCursor,
                    proof = text,
                    organ = state.proven.containsKey(row.itemId),
                    writing = writing,
                    picked = picked,
                    onClick = { onRowTap(row.itemId) },
                    onTake = { onTake(row.itemId) },
                    onTakeRest = { onTakeRest(row.itemId) },
                    onUndo = { onUndo(row.itemId) },
                    // Caps the cursor row's height while nothing has been picked from it yet.
                    modifier = if (isCursor && picked == 0) Modifier.heightIn(max = cursorMaxHeight) else Modifier,
                )
            }

            // The plain block, including its header, is left out entirely when there are no plain
            // rows.
            if (state.plain.isNotEmpty()) {
                stickyHeader(key = "plain") {
                    PlaceBlockHeader(
                        // A "+" marks a truncated list.
                        stringResource(R.string.pick_place_plain_header, state.plain.size) +
                            if (state.truncated) "+" else "",
                    )
                }
                // Plain rows get only the cursor flag and no callbacks, so tapping them forwards
                // nothing.
                items(state.plain, key = { it.itemId }) { row ->
                    PlacePlainRow(row, row.itemId == state.cursorId)
                }
            }
        }
    }
}
