/*
 * Renders the client stocktake list from a StListState, with a top bar, a body and a bottom panel
 * whose button matches the body. A null items list means nothing has loaded yet. Once loaded, the
 * stocktakes are split into an active group and a finished group. The body shows one of five
 * views: load failure, skeleton, all-done, empty, or the grouped list. Every user action goes out
 * through StActions callbacks (open, reload, toggle finished), so these composables keep no state
 * of their own.
 */
package store.denco.assembler.feature.wms.clientstocktake

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import java.util.Locale
import store.denco.assembler.R
import store.denco.assembler.data.wms.StocktakeCardDto
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.RzPill
import store.denco.assembler.ui.component.rz.RzPillTone
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.St
import store.denco.assembler.ui.theme.rzPalette

@Composable
fun ListScreen(state: StListState, actions: StActions) {
    val p = rzPalette()
    val items = state.items
    val active = state.active
    // True only when loaded, with no active stocktakes, at least one finished, and the finished
    // group collapsed. Expanding it sets showDone, so this turns false and the list with the
    // finished cards is shown instead. Example: active empty, finished size 2, showDone false
    // gives the check message and a show-done button.
    val allDone = items != null && active.isEmpty() && state.finished.isNotEmpty() && !state.showDone
    Column(Modifier.fillMaxSize()) {
        StBar(stringResource(R.string.cst_title), actions)
        Column(Modifier.weight(1f).fillMaxWidth()) {
            // Branch order matters. The failure case must come before the null-items skeleton
            // case, or a failed first load would show the skeleton forever. A failure that arrives
            // after items exist is not shown here.
            when {
                items == null && state.failure != null -> StMessage(
                    Icons.Outlined.WifiOff, stringResource(R.string.cst_load_failed),
                    when (state.failure.kind) {
                        // Refused and Session failures show the failure's own text. Any other kind
                        // gets the generic load-failed body.
                        StFailure.Kind.Refused, StFailure.Kind.Session -> state.failure.text()
                        else -> stringResource(R.string.cst_load_failed_body)
                    }, p.warn, p.warnBg,
                )
                items == null -> ListSkeleton()
                allDone -> StMessage(
                    Icons.Outlined.Check, stringResource(R.string.cst_all_done_title),
                    stringResource(R.string.cst_all_done_body), p.ok, p.okBg,
                )
                // Only reached when loaded and not allDone, so both groups being empty is the only
                // case left before the list.
                active.isEmpty() && state.finished.isEmpty() -> StMessage(
                    EmptyIcon, stringResource(R.string.cst_empty_title),
                    stringResource(R.string.cst_empty_body), p.t2, p.line2,
                )
                else -> ListBody(state, actions)
            }
        }
        // allDone is computed once above and passed down, so the panel's button always matches the
        // body branch that was chosen.
        ListPanel(state, allDone, actions)
    }
}

@Composable
private fun ListBody(state: StListState, actions: StActions) {
    val active = state.active
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = rzDev().pad, vertical = Rz.spaceSm),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs + Rz.spaceXxs / 2f),
    ) {
        if (active.isNotEmpty()) item { Eyebrow(stringResource(R.string.cst_active_group)) }
        // Cards are keyed by id so Compose keeps each item's identity across reloads. Only index 0
        // is highlighted, which is the same stocktake the panel's continue button opens.
        itemsIndexed(active, key = { _, c -> c.id }) { i, dto ->
            InvCard(dto, selected = i == 0) { actions.openStocktake(dto) }
        }
        if (state.finished.isNotEmpty()) {
            item {
                // Header for the finished group showing its count. Tapping it toggles showDone,
                // which decides whether the finished cards below are emitted.
                CollRow(
                    stringResource(R.string.cst_finished_group),
                    state.finished.size.toString(),
                    actions.toggleListDone,
                )
            }
            if (state.showDone) {
                items(state.finished, key = { it.id }) { dto -> InvCard(dto, selected = false) { actions.openStocktake(dto) } }
            }
        }
    }
}

/** Bottom panel with the screen's main action. */
@Composable
private fun ListPanel(state: StListState, allDone: Boolean, actions: StActions) {
    val first = state.active.firstOrNull()
    // failed and empty repeat ListScreen's body conditions, so the button agrees with the message
    // shown above it.
    val failed = state.items == null && state.failure != null
    val empty = state.items != null && state.active.isEmpty() && state.finished.isEmpty()
    RzPanel {
        // The else branch is reached when loaded with no active stocktakes but some finished ones
        // and the finished group expanded. allDone is false there and first is null, so the button
        // offers a refresh.
        when {
            failed -> MainButton(stringResource(R.string.action_retry), RzBtn.Accent, actions.reload)
            empty -> MainButton(stringResource(R.string.action_refresh), RzBtn.Accent, actions.reload)
            allDone -> MainButton(stringResource(R.string.cst_show_done), RzBtn.Accent, actions.toggleListDone)
            first != null -> CaptionButton(
                stringResource(R.string.cst_continue, first.number),
                stringResource(R.string.cst_continue_cap),
                RzBtn.Accent,
                { actions.openStocktake(first) },
            )
            // Still loading: a disabled placeholder button.
            state.items == null -> MainButton(stringResource(R.string.cst_continue_plain), RzBtn.Accent, {}, enabled = false)
            else -> MainButton(stringResource(R.string.action_refresh), RzBtn.Accent, actions.reload)
        }
    }
}

// Stocktake card: number, status, state, progress and counters.
@Composable
internal fun InvCard(dto: StocktakeCardDto, selected: Boolean, onOpen: () -> Unit) {
    val p = rzPalette()
    RzCard(
        Modifier
            .fillMaxWidth()
            .heightIn(min = St.cardMin)
            .clickable(role = Role.Button, onClick = onOpen),
        borderColor = if (selected) p.acc else p.line,
    ) {
        Column(
            Modifier.padding(Rz.cardInsetStart + Rz.spaceXxs),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        ) {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                Text(dto.number, color = p.text, style = RzText.barTitle)
                // "review" and "done" share the Ok pill and "requested" gets Wait. Any other
                // status string, including an unknown one, shows as active with the Declared tone.
                val (res, tone) = when (dto.status) {
                    "review", "done" -> R.string.cst_status_review to RzPillTone.Ok
                    "requested" -> R.string.cst_status_requested to RzPillTone.Wait
                    else -> R.string.cst_status_active to RzPillTone.Declared
                }
                RzPill(stringResource(res), tone)
            }
            dto.clientName?.let { Text(it, color = p.t2, style = RzText.nm1) }
            // This text uses the same status grouping as the pill above. Only the in-progress
            // branch shows closed and total cell counts.
            Text(
                text = when (dto.status) {
                    "requested" -> stringResource(R.string.cst_inv_ready)
                    "review", "done" -> stringResource(R.string.cst_inv_wait)
                    else -> stringResource(R.string.cst_inv_going, dto.cellsClosed, dto.cellsTotal)
                },
                color = p.text,
                style = RzText.nmCard,
            )
            StMeter(dto.cellsClosed, dto.cellsTotal)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm), verticalAlignment = Alignment.Top) {
                // emph gets the exact number strings that were formatted into the resource.
                // weight(1f) lets the cells text fill the leftover width, which keeps the units
                // text pushed to the end.
                Text(
                    emph(stringResource(R.string.cst_list_cells, dto.cellsClosed, dto.cellsTotal), dto.cellsClosed.toString(), dto.cellsTotal.toString()),
                    color = p.t2,
                    style = RzText.cab,
                    modifier = Modifier.weight(1f),
                )
                // The same nf result is used both for formatting and as the text to emphasise, so
                // the two strings match.
                Text(
                    emph(stringResource(R.string.cst_list_units, nf(dto.unitsCounted)), nf(dto.unitsCounted)),
                    color = p.t2,
                    style = RzText.cab,
                    textAlign = TextAlign.End,
                )
            }
        }
    }
}

/** Loading placeholder: card-sized skeleton blocks. */
@Composable
private fun ListSkeleton() {
    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs + Rz.spaceXxs / 2f),
    ) {
        repeat(SKELETONS) { SkeletonBox(St.cardMin) }
    }
}

/**
 * Number of placeholder cards ListSkeleton draws while items is null.
 */
private const val SKELETONS = 3

/** Groups thousands with a no-break space: 9633 → «9 633». */
fun nf(n: Int): String = "%,d".format(Locale.US, n).replace(',', '\u00A0')
