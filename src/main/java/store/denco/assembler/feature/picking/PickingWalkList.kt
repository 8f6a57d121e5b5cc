package store.denco.assembler.feature.picking

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.R
import store.denco.assembler.feature.picking.component.PickGroupFooter
import store.denco.assembler.feature.picking.component.PickRackHeader
import store.denco.assembler.ui.component.SkeletonCard
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.PickInk
import store.denco.assembler.ui.theme.tnum

// Test tags of the loading skeleton cards (suffixed with their index) and of
// the status line above the list.
const val WALK_SKELETON_TAG = "pick_walk_skeleton_"
const val WALK_STATE_SUB_TAG = "pick_walk_state_sub"

@Composable
internal fun WalkList(
    state: PickingUiState,
    verificationAvailable: Boolean,
    listState: LazyListState,
    modifier: Modifier = Modifier.fillMaxSize(),
    onSelect: (Int) -> Unit,
    onManualConfirm: () -> Unit,
    // The "take the rest" affordance on partial rows; defaults to the
    // manual confirm.
    onTakeMore: () -> Unit = onManualConfirm,
    onProblem: (Int) -> Unit,
    onCancelPending: () -> Unit,
    onClearProblem: () -> Unit,
    onExplainLocked: () -> Unit,
    onShowBarcodes: (Int) -> Unit,
    // The empty-state scope-widen buttons.
    onOtherScope: () -> Unit = {},
    onWholeWarehouse: () -> Unit = {},
    mpEmpty: Boolean = false,
    onAllRacks: () -> Unit = {},
    // Bottom content padding in px, so the last rows clear any overlay.
    bottomOverlayPx: Int = 0,
    viewportPx: Int = 0,
    manualInputOpen: Boolean = false,
) {
    val context = LocalContext.current
    // Computed once per composition and shared by both effects and the list body, so the item
    // indices the effects compute match what is laid out.
    val groups = state.groups(context) // key + indices + pre-formatted labels

    // Keys of the collapsed racks; local to this composition.
    var collapsedRacks by remember { mutableStateOf(setOf<String>()) }

    val accent = PickInk.partial
    // Passed as the sticky offset when settling. Zero reserves no space above the active item.
    val stickyPx = 0

    // Any list re-placement (a close/confirm removing a row, an overlay or
    // viewport change, a new active row) re-homes the list onto the active
    // shelf position.
    LaunchedEffect(state.rows.size, bottomOverlayPx, viewportPx, state.rows.getOrNull(state.activeIndex)) {
        // With no rows, or once everything is closed, there is no active shelf to settle on.
        if (state.rows.isEmpty() || state.allClosed) return@LaunchedEffect
        // Translates the row index into a LazyColumn item index, skipping rows of collapsed racks.
        // collapsedRacks is not a key of this effect, so collapsing or expanding a rack alone does
        // not re-home the list.
        val activeItem = walkItemIndex(groups, state.activeIndex) { it.key !in collapsedRacks }
        listState.settleOnCursor(activeItem, stickyPx, bottomOverlayPx, false)
    }
    // An explicit focus change re-homes too, and may scroll up.
    LaunchedEffect(state.focus) {
        // A null focus means no explicit focus change, so nothing is scrolled. The true flag is
        // what permits the upward scroll.
        val f = state.focus ?: return@LaunchedEffect
        listState.settleOnCursor(walkItemIndex(groups, f.index) { it.key !in collapsedRacks },
            stickyPx, bottomOverlayPx, true)
    }

    // bottomOverlayPx is converted to dp for contentPadding. With the default of 0 there is no
    // extra bottom padding.
    LazyColumn(
        modifier = modifier,
        state = listState,
        contentPadding = PaddingValues(
            bottom = with(LocalDensity.current) { bottomOverlayPx.toDp() }),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
        // The non-terminal status line at the top of the list; the list
        // below still renders.
        val screenState = state.screenState(context)
        // screenState.subArgs are spread as the format arguments of the sub string resource.
        screenState.sub?.let { sub ->
            // Muted + neutral: a status line, not an action.
            item(key = "state-sub") {
                Text(
                    stringResource(sub, *screenState.subArgs.toTypedArray()),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.spaceMd)
                        .testTag(WALK_STATE_SUB_TAG),
                )
            }
        }
        // No rows and nothing off-shelf → the empty state with its
        // scope-widening controls.
        if (state.rows.isEmpty() && state.offShelf.isEmpty()) {
            // Can sit below the status line. The loading flag inside decides between skeletons and
            // buttons.
            item(key = "empty") {
                EmptyWalk(state, onOtherScope, onWholeWarehouse, mpEmpty)
            }
        }
        groups.forEachIndexed { ghi, group ->
            val expanded = group.key !in collapsedRacks
            // The prefixes "rack-", "next-" and "off-" keep these keys apart from each other and
            // from the fixed keys "state-sub", "empty", "error" and "list-end". LazyColumn rejects
            // duplicate keys, so each group.key must be unique.
            item(key = "rack-${group.key}") {
                PickRackHeader(
                    group = group,
                    expanded = expanded,
                    onToggle = {
                        collapsedRacks = if (group.key in collapsedRacks) collapsedRacks - group.key
                            else collapsedRacks + group.key
                    },
                    onAllRacks = onAllRacks,
                )
            }
            // Collapsed racks drop their whole row block and footer.
            if (expanded) {
                // group.indices index into state.rows, so each must be within its bounds when the
                // row is composed.
                items(
                    group.indices,
                    key = { idx -> state.rows[idx].walkRowKey(idx) },
                ) { idx ->
                    WalkListItemContent(
                        items = listOf(idx),
                        state = state,
                        onProblem = onProblem,
                        verificationAvailable = verificationAvailable,
                        onTakeMore = onTakeMore,
                        context = context,
                        manualInputOpen = manualInputOpen,
                        partialInk = accent,
                        onSelect = onSelect,
                        onShowBarcodes = onShowBarcodes,
                    )(this, 0)
                }
                // A footer under each expanded rack naming the next rack
                // (null after the last one).
                item(key = "next-${group.key}") {
                    PickGroupFooter(groups.getOrNull(ghi + 1)?.label)
                }
            }
        }

        // Only a multi-word error is shown under the list; single-word
        // backend tokens are not displayed.
        state.error?.takeIf { it.contains(' ') }?.let { err ->
            item(key = "error") {
                // Clipped at two lines so a long message cannot grow the item indefinitely.
                Text(err, color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.padding(horizontal = Dimens.spaceSm),
                    maxLines = 2, overflow = TextOverflow.Clip)
            }
        }

        // Off-shelf picks, rendered regardless of `loading`.
        if (state.offShelf.isNotEmpty()) {
            item(key = "off-shelf") {
                OffShelfHeader(count = state.offShelf.size)
            }
            // Off-shelf keys follow list position, so removing one entry shifts the keys of every
            // entry after it.
            itemsIndexed(state.offShelf, key = { i, _ -> "off-$i" }) { i, ev ->
                PickOffShelfItemContent(state.offShelf)(this, i)
            }
        }

        // End-of-list line once everything is closed.
        if (state.allClosed || (state.rows.isNotEmpty() && state.rows.all { it.isClosed() })) {
            // state.rows.all() is true on an empty list. Without the isNotEmpty check, an empty,
            // not-closed walk would also show this line.
            item(key = "list-end") { ListEndItem() }
        }
    }
}

/**
 * The muted "nothing left" line at the end of the list.
 */
@Composable
internal fun ListEndItem() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Dimens.spaceMd),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Muted, no animation.
        Text(
            stringResource(R.string.pick_state_nothing_left_title),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
private fun EmptyWalk(
    state: PickingUiState,
    onOtherScope: () -> Unit,
    onWholeWarehouse: () -> Unit,
    /** true = offer only the single whole-warehouse action instead of the scope buttons. */
    mpEmpty: Boolean = false,
) {
    // While loading: skeleton cards; otherwise the scope-widening controls.
    Column(
        Modifier.fillMaxWidth().padding(Dimens.spaceMd),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
        if (state.loading) {
            // Three placeholder cards, tagged with the suffixes 0, 1 and 2.
            repeat(3) {
                SkeletonCard(Modifier.testTag("$WALK_SKELETON_TAG$it"))
            }
        } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            verticalAlignment = Alignment.Top,
        ) {
            // With mpEmpty there is a single button, labelled pick_mp_all, that calls
            // onWholeWarehouse and never onOtherScope. Otherwise there are two buttons, and
            // weight(1f) splits the row width equally between them.
            val actions = if (mpEmpty) listOf(R.string.pick_mp_all to onWholeWarehouse)
                else listOf(R.string.pick_action_other_scope to onOtherScope,
                    R.string.pick_action_whole_warehouse to onWholeWarehouse)
            actions.forEach { (labelRes, action) ->
                OutlinedButton(onClick = action,
                    modifier = Modifier.weight(1f).heightIn(min = Dimens.targetMain),
                    shape = RoundedCornerShape(Dimens.radiusMd)) {
                    Text(stringResource(labelRes))
                }
            }
        }
        }
    }
}

@Composable
private fun OffShelfHeader(count: Int) {
    val style = MaterialTheme.typography.titleMedium.tnum()
    Text(
        stringResource(R.string.pick_flow_off_shelf_count, count),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = style,
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .heightIn(min = Dimens.targetMin)
            .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs)
            .wrapContentHeight(Alignment.CenterVertically),
    )
}
