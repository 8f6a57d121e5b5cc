/*
 * Builds the screens for confirming found items and wires them to FoundConfirmViewModel.
 * FoundConfirmRoute collects the view model's `ui` state and feeds it, with an FcActions bundle of
 * callbacks, into the stateless FoundConfirmHost. Scanner codes from ScanBus go straight to
 * `onScan`. The host shows the place screen while a group is selected and the queue otherwise, and
 * draws the info sheets over either. Data flows one way: state comes down from the view model, and
 * taps and scans go back up only through FcActions or `onScan`.
 */
package store.denco.assembler.feature.wms.foundhere

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import store.denco.assembler.R
import store.denco.assembler.data.scan.ScanBus
import store.denco.assembler.feature.wms.inventory.PlaceHeader
import store.denco.assembler.feature.wms.inventory.PositionRow
import store.denco.assembler.feature.wms.inventory.RowTone
import store.denco.assembler.feature.wms.inventory.SpotSku
import store.denco.assembler.ui.component.rz.RzBackdrop
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzChip
import store.denco.assembler.ui.component.rz.RzHint
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.RzSheet
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Inv
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Number of placeholder rows drawn in the queue while it loads.
 */
private const val SKELETONS = 3

@Composable
fun FoundConfirmRoute(onClose: () -> Unit, viewModel: FoundConfirmViewModel = hiltViewModel()) {
    val ui by viewModel.ui.collectAsState()

    // Keyed on the view model, so the callbacks are built once per instance. `retry` reads
    // `viewModel.ui.value` when it runs, so it reloads with the current `all` flag and not a
    // captured one. `back` calls onClose only when `viewModel.back()` returns false.
    val actions = remember(viewModel) {
        FcActions(
            back = { if (!viewModel.back()) onClose() },
            dismiss = { viewModel.dismiss() },
            confirm = { viewModel.confirm() },
            skip = { p -> viewModel.skip(p) },
            showAll = { viewModel.showAll() },
            retry = { viewModel.load(viewModel.ui.value.all) },
        )
    }

    // Back: leave the place screen first, then close.
    BackHandler { actions.back() }

    // Scan: replay buffered scans, then collect live ones.
    LaunchedEffect(viewModel) {
        // Pending scans are handled before the live stream, so codes scanned before this effect
        // started keep their order. `collect` suspends for the life of the effect, so any code
        // placed after it would never run.
        ScanBus.drainPending().forEach { viewModel.onScan(it.code) }
        ScanBus.events.collect { event -> viewModel.onScan(event.code) }
    }

    FoundConfirmHost(ui = ui, a = actions)
}

/**
 * Stateless root: the queue or the place scan, plus the sheets.
 */
@Composable
fun FoundConfirmHost(ui: FcUi, a: FcActions, modifier: Modifier = Modifier) {
    RzBackdrop(modifier) {
        Box {
            // Sheets come after the screen inside the Box, so they are drawn on top of it.
            if (ui.group != null) PlaceScreen(ui, a) else QueueScreen(ui, a)
            FcSheets(ui, a)
        }
    }
}

@Composable
private fun QueueScreen(ui: FcUi, actions: FcActions) {
    val p = rzPalette()
    Column(Modifier.fillMaxSize()) {
        RzBar(stringResource(R.string.fh_cq_title), null, actions.back)
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        ) {
            // The total is hidden while loading, when it has no real value yet.
            if (!ui.loading) Text(stringResource(R.string.fh_cq_total, ui.total), color = p.t3, style = RzText.cab)
            // Branch order matters: loading wins over failure, and failure or offline wins over
            // the empty states. The near-empty case must come before plain empty. With no groups
            // and total 5, the user gets the notice plus a show-all button; with total 0, it is
            // the "all done" notice.
            when {
                ui.loading -> {
                    Text(stringResource(R.string.fh_cq_loading), color = p.t2, style = RzText.hint)
                    repeat(SKELETONS) {
                        Box(
                            Modifier.fillMaxWidth()
                                .heightIn(min = Inv.rowMin)
                                .clip(RoundedCornerShape(Rz.bcRadius))
                                .background(p.overlay),
                        )
                    }
                }
                // Offline and failed share one notice; retry reloads through the view model.
                ui.failed || ui.offline -> RzNotice(stringResource(R.string.hunt_load_failed), Icons.Outlined.Info, true) {
                    RzButton(stringResource(R.string.inv_retry), actions.retry, RzBtn.Amber, Modifier.fillMaxWidth())
                }
                ui.groups.isEmpty() && ui.total > 0 -> {
                    RzNotice(stringResource(R.string.fh_cq_near_empty), Icons.Outlined.Info, false) {
                        Text(stringResource(R.string.fh_cq_near_empty_body), color = p.t2, style = RzText.hint)
                    }
                    RzButton(stringResource(R.string.fh_cq_all, ui.total), actions.showAll, RzBtn.Accent, Modifier.fillMaxWidth())
                }
                ui.groups.isEmpty() -> RzNotice(stringResource(R.string.fh_cq_empty_title), Icons.Outlined.Check, false) {
                    Text(stringResource(R.string.fh_cq_empty_body), color = p.t2, style = RzText.hint)
                }
                else -> {
                    // The near count is shown only while the list is limited, not after show-all.
                    if (ui.near > 0 && !ui.all) RzChip(stringResource(R.string.fh_cq_near, ui.near))
                    ui.groups.forEach { group -> QueueCard(group, actions) }
                    // Offers the full list only when more tasks exist than were loaded. For
                    // example, total 12 with 4 tasks shows the button, and `all` set to true hides
                    // it.
                    if (!ui.all && ui.total > ui.tasks.size) {
                        RzButton(stringResource(R.string.fh_cq_all, ui.total), actions.showAll, RzBtn.Ghost, Modifier.fillMaxWidth())
                    }
                }
            }
        }
    }
}

/** One place card: the place label, its tasks and a skip button. */
@Composable
private fun QueueCard(group: FcGroup, actions: FcActions) {
    val p = rzPalette()
    RzCard(Modifier.fillMaxWidth(), p) {
        Column(
            Modifier.padding(Rz.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        ) {
            Text(group.place, color = p.text, style = RzText.monoLineBold)
            Text(stringResource(R.string.fh_cq_check), color = p.t3, style = RzText.cab)
            group.tasks.forEach { task ->
                Column {
                    // Falls back to the SKU code, then to an empty string, when there is no name.
                    Text(task.sku.name ?: task.sku.code.orEmpty(), color = p.text, style = RzText.nm1)
                    Text(
                        listOfNotNull(task.sku.code, pluralStringResource(R.plurals.units_pieces, task.movedQty, task.movedQty))
                            .joinToString(" · "),
                        color = p.t3,
                        style = RzText.cab,
                    )
                }
            }
            // Skips the whole place, identified by its label, not a single task.
            RzButton(stringResource(R.string.fh_cq_skip), { actions.skip(group.place) }, RzBtn.Ghost, Modifier.fillMaxWidth())
        }
    }
}

/**
 * The place screen: the products of the current place, counted by scans.
 */
@Composable
private fun PlaceScreen(ui: FcUi, actions: FcActions) {
    val p = rzPalette()
    // The host calls this only with a group set; the return also gives a non-null `group` below.
    val group = ui.group ?: return
    // A 1-based position for the bar. The second group gives 2. If the place is missing from
    // `groups`, indexOfFirst gives -1, so the position shows 0.
    val pos = ui.groups.indexOfFirst { it.place == group.place } + 1
    // True once any SKU has a positive count. It switches the row hints, the not-found line, the
    // ready note and the button label.
    val counted = ui.counts.values.sum() > 0
    Column(Modifier.fillMaxSize()) {
        RzBar(
            stringResource(R.string.fh_cq_title),
            stringResource(R.string.fh_cq_pos, pos, ui.groups.size),
            actions.back,
        )
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        ) {
            // The `when` has no else branch, so each FhKindOfPlace value needs a branch here for
            // this to compile.
            val title = when (placeKindOf(group.place)) {
                FhKindOfPlace.Pallet -> "pallet"
                FhKindOfPlace.Box -> "box"
                FhKindOfPlace.Cell -> "cell"
            }
            PlaceHeader(title, group.place, stringResource(R.string.fh_cq_blind))
            Text(stringResource(R.string.fh_cq_scan_place), color = p.text, style = RzText.whyBold)
            Text(stringResource(R.string.fh_cq_howto), color = p.t2, style = RzText.hint)
            group.tasks.forEach { task ->
                val qty = ui.counts[task.sku.code.orEmpty()] ?: 0
                // A row turns Ok as soon as its SKU has a count. Uncounted rows get a hint: before
                // any scan it asks for a check, and after something was counted it reads as not
                // found.
                PositionRow(
                    sku = SpotSku(task.foundId, task.sku.code, task.sku.name, null),
                    tone = if (qty > 0) RowTone.Ok else RowTone.None,
                    false,
                    null,
                    under = if (qty > 0) null else {
                        {
                            Text(
                                stringResource(if (counted) R.string.fh_cq_row_nf else R.string.fh_cq_row_check),
                                color = p.t3, style = RzText.cab,
                            )
                        }
                    },
                ) {
                    // The trailing count appears only for SKUs scanned at least once.
                    if (qty > 0) Text(qty.toString(), color = p.ok, style = RzText.sgCount)
                }
            }
            // Shown only once something was scanned.
            if (counted && ui.notFound > 0) {
                Text(stringResource(R.string.fh_cq_not_found, ui.notFound), color = p.warn, style = RzText.whyBold)
            }
        }
        RzPanel {
            if (counted) RzHint(stringResource(R.string.fh_cq_ready_note), Icons.Outlined.Info)
            // One confirm action serves both labels. Before any scan it is the empty-place answer,
            // after scans it is done. `busy` shows a spinner while the view model works.
            RzButton(
                stringResource(if (counted) R.string.inv_done else R.string.pcard_empty),
                actions.confirm, RzBtn.Ok, Modifier.fillMaxWidth(),
                icon = Icons.Outlined.Check,
                loading = ui.busy,
            )
        }
    }
}

// Info sheets for the Wrong and Cancelled states.
@Composable
private fun FcSheets(ui: FcUi, actions: FcActions) {
    val p = rzPalette()
    // A null sheet draws nothing. In both sheets the OK button and the sheet's own dismiss call
    // the same `dismiss` action.
    when (ui.sheet) {
        null -> {}
        FcSheet.Wrong -> RzSheet(onDismiss = actions.dismiss) {
            Text(stringResource(R.string.fh_cq_wrong_title), color = p.text, style = RzText.sheetTitle)
            Text(stringResource(R.string.fh_cq_wrong_body), color = p.t2, style = RzText.hint)
            RzButton(stringResource(R.string.inv_ok), actions.dismiss, RzBtn.Accent, Modifier.fillMaxWidth())
        }
        FcSheet.Cancelled -> RzSheet(onDismiss = actions.dismiss) {
            Text(stringResource(R.string.fh_cq_cancelled_title), color = p.text, style = RzText.sheetTitle)
            Text(stringResource(R.string.fh_cq_cancelled_body), color = p.t2, style = RzText.hint)
            RzButton(stringResource(R.string.inv_ok), actions.dismiss, RzBtn.Accent, Modifier.fillMaxWidth())
        }
    }
}
