/*
 * Draws the inventory-count summary for one spot and the result screen shown after a discrepancy
 * is settled. Both screens only read an InvUi snapshot and pass every tap to an InvActions
 * callback; apart from scroll position, they keep no state of their own. SummaryScreen switches to
 * AllMatched when nothing differs, and otherwise lists the differing lines, a collapsible matched
 * group and a not-counted row. Its bottom panel depends on the selected line: LineActions handles
 * open lines and passes surplus lines on to SurplusActions. ResultScreen shows the InvResult in
 * ui.result and lists transfers for the Transfer variant.
 */
package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import kotlin.math.abs
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Inv
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

@Composable
fun SummaryScreen(ui: InvUi, a: InvActions) {
    rzPalette()
    // Without a spot the screen emits nothing at all, not even the top bar.
    val spot = ui.spot ?: return
    // The all-matched layout replaces the list only while no banner is pending, so a banner stays
    // visible in BannerSlot with its retry action.
    if (ui.allMatched && ui.banner == null) {
        AllMatched(ui, a)
        return
    }
    val sel = ui.selectedLine
    Column(Modifier.fillMaxSize()) {
        RzBar(stringResource(R.string.inv_sum_title), spot.number, a.back)
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = rzDev().pad, vertical = Rz.spaceXs),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        ) {
            BannerSlot(ui, a.retry)
            PlaceHeader(kind(spot), code(spot), null)
            SummaryTiles(spot.summary)
            // heightIn keeps the list area at least Inv.listMin tall even when only a few rows
            // exist.
            Column(Modifier.heightIn(min = Inv.listMin), verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
                for (line in ui.diffLines) {
                    // A row is highlighted when its id equals ui.selected; tapping it sends that
                    // id to a.select.
                    DiffRow(line, line.id == ui.selected, spot.number) { a.select(line.id) }
                }
                // The matched group appears only when the matched count is positive, and its rows
                // expand only while ui.showMatched is set, which the group row toggles.
                if (spot.summary.matched > 0) {
                    CollapsedRow(stringResource(R.string.inv_matched_row, spot.summary.matched), RowTone.Ok, null, a.toggleMatched)
                    if (ui.showMatched) {
                        // Expanded rows come from spot.lines whose kind is "matched", drawn
                        // without selection, tap handler or trailing content.
                        for (line in spot.lines.filter { it.kind == "matched" }) {
                            PositionRow(line.sku, RowTone.Ok, false, null, trailing = {})
                        }
                    }
                }
                // The not-counted row shows the count-rest label on its right and calls
                // a.countRest when tapped.
                if (spot.summary.notCounted > 0) {
                    CollapsedRow(stringResource(R.string.inv_not_counted_row, spot.summary.notCounted), RowTone.None, stringResource(R.string.inv_count_rest), a.countRest)
                }
            }
        }
        // The plain scan-next panel is used when nothing is selected or the selected line is
        // already applied, sorted by a done hunt, or matched; only a still-open line gets
        // LineActions.
        if (sel == null || sel.applied != null || sel.hunt?.status == "done" || sel.kind == "matched") {
            RzPanel {
                RzButton(stringResource(R.string.inv_scan_next), onClick = a.close, kind = RzBtn.Accent, modifier = Modifier.fillMaxWidth(), icon = Icons.Outlined.QrCodeScanner)
            }
        } else {
            LineActions(ui, sel, a)
        }
    }
}

@Composable
private fun DiffRow(l: SpotLine, selected: Boolean, number: String?, onClick: () -> Unit) {
    val p = rzPalette()
    val applied = l.applied
    // Settlement is checked before kind, so an applied or sorted short line shows as Applied; any
    // kind other than "short" falls through to Surplus.
    val tone = when {
        applied != null -> RowTone.Applied
        l.hunt?.status == "done" -> RowTone.Applied
        l.kind == "short" -> RowTone.Short
        else -> RowTone.Surplus
    }
    // The pill shows the magnitude of the difference, e.g. diff -3 gives 3; a null diff gives 0.
    val m = l.diff?.let { abs(it) } ?: 0
    // Applied rows get a null click handler, so they can't be selected.
    PositionRow(
        sku = l.sku,
        tone = tone,
        selected = selected,
        onClick = if (tone != RowTone.Applied) onClick else null,
        under = {
            if (applied != null) {
                // An action of "found" picks the found text and any other action uses the loss
                // text, both formatted with the applied quantity and reason label.
                val verb = stringResource(if (applied.action == "found") R.string.inv_applied_found else R.string.inv_applied_loss, applied.qty, applied.reasonLabel ?: "")
                // A reverted application keeps its applied text and appends a separator and the
                // reverted label.
                val tail = if (applied.revertedAt != null) " · " + stringResource(R.string.inv_reverted) else ""
                Text(verb + tail, color = p.t2, style = RzText.cab)
            } else if (l.hunt?.status == "done") {
                Text(stringResource(R.string.inv_sorted_row), color = p.t2, style = RzText.cab)
            } else if (l.state == "confirmed") {
                Text(stringResource(R.string.inv_two_counts, l.counted ?: 0), color = p.ok, style = RzText.cab)
            } else if (routeExhausted(l)) {
                Text(stringResource(R.string.inv_route_done), color = p.warn, style = RzText.cab)
            }
        },
        trailing = {
            when (tone) {
                // For an applied row the pill uses the spot number passed in; otherwise it uses
                // the hunt's number, else an empty string.
                RowTone.Applied -> StatusPill(stringResource(R.string.inv_applied, applied?.let { number } ?: l.hunt?.number ?: ""), RowTone.Applied)
                RowTone.Short -> StatusPill(stringResource(R.string.inv_short_n, m), RowTone.Short)
                else -> StatusPill(stringResource(R.string.inv_surplus_n, m), RowTone.Surplus)
            }
        },
    )
}

/**
 * The whole row is one click target with the Button role; only the Ok tone gets the ok colour, and
 * the optional action text sits at the right in the accent colour.
 */
@Composable
private fun CollapsedRow(text: String, tone: RowTone, action: String?, onClick: () -> Unit) {
    val p = rzPalette()
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Rz.btnSmH)
            .clip(RoundedCornerShape(Rz.bcRadius))
            .background(p.raised)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Rz.spaceSm),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text, color = if (tone == RowTone.Ok) p.ok else p.t2, style = RzText.fcLabel, modifier = Modifier.weight(1f))
        if (action != null) Text(action, color = p.acc, style = RzText.btnSm)
    }
}

@Composable
private fun LineActions(ui: InvUi, l: SpotLine, a: InvActions) {
    val p = rzPalette()
    val surplus = l.kind == "surplus"
    val n = l.diff?.let { abs(it) } ?: 0
    val online = !ui.offline
    // Surplus lines get their own panel, so the rest of this function works on the other kinds of
    // line.
    if (surplus) {
        SurplusActions(ui, l, a, n)
        return
    }
    RzPanel(0.5f) {
        Text(stringResource(R.string.inv_selected, l.sku.name ?: l.sku.skuCode ?: "", stringResource(if (surplus) R.string.inv_surplus_n else R.string.inv_short_n, n)), color = p.t2, style = RzText.cab)
        // The search button appears only while searchOpen holds. Offline, it is disabled and shows
        // the need-network caption, and it shows loading while ui.busy is "search".
        if (searchOpen(l)) {
            val primary = stringResource(if (surplus) R.string.inv_check_where else R.string.inv_search_more)
            val sub = when {
                !online -> stringResource(R.string.inv_need_net)
                surplus && !rzDev().bigFont -> stringResource(R.string.inv_check_where_sub)
                else -> null
            }
            RzButton(primary, onClick = { a.search(l.id) }, kind = RzBtn.Accent, modifier = Modifier.fillMaxWidth(), enabled = online, icon = Icons.Outlined.Sync, caption = sub, loading = ui.busy == "search")
        }
        // For these lines lossOpen decides whether the loss button is usable; when it is not, the
        // button shows a lock icon and a note is added below.
        val foundOk = if (surplus) foundOpen(l) else lossOpen(l)
        // The row content is built once and given a modifier, so the same buttons can be stacked
        // or placed side by side; the main button sends the line id and an action word to
        // a.askReason.
        val rowContent: @Composable (Modifier) -> Unit = { m ->
            if (l.state == "recount" || l.state == "confirmed") {
                RzButton(stringResource(R.string.inv_recount), onClick = a.recount, kind = RzBtn.Neutral, modifier = m, icon = Icons.Outlined.Sync)
            }
            RzButton(stringResource(if (surplus) R.string.inv_found_btn else R.string.inv_loss_btn, n), onClick = { a.askReason(l.id, if (surplus) "found" else "loss") }, kind = if (surplus) RzBtn.Ok else RzBtn.Amber, modifier = m, enabled = foundOk && online, icon = if (foundOk) null else Icons.Outlined.Lock, loading = ui.busy == "apply")
        }
        // With big fonts the buttons stack at full width; otherwise they split one row evenly
        // through weight(1f).
        if (rzDev().bigFont) {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) { rowContent(Modifier.fillMaxWidth()) }
        } else {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs), verticalAlignment = Alignment.Top) { rowContent(Modifier.weight(1f)) }
        }
        // The locked note takes precedence, so at most one note is shown.
        if (!foundOk) LockNote(stringResource(if (surplus) R.string.inv_found_locked else R.string.inv_loss_locked))
        else if (routeExhausted(l)) LockNote(stringResource(R.string.inv_route_done_body))
    }
}

@Composable
private fun SurplusActions(ui: InvUi, l: SpotLine, a: InvActions, n: Int) {
    val p = rzPalette()
    val online = !ui.offline
    // Open surplus lines are those not yet applied and without a done hunt; total sums their
    // absolute diffs, e.g. diffs 2 and -1 give 3, with a null diff counting as 0.
    val open = ui.spot?.lines.orEmpty().filter { it.kind == "surplus" && it.applied == null && it.hunt?.status != "done" }
    val total = open.sumOf { abs(it.diff ?: 0) }
    RzPanel(0.5f) {
        Text(stringResource(R.string.inv_selected, l.sku.name ?: l.sku.skuCode ?: "", stringResource(R.string.inv_surplus_n, n)), color = p.t2, style = RzText.cab)
        // The bulk button covers every open surplus line through a.foundAll, and it is enabled
        // only online and when the selected line has a counted value.
        RzButton(stringResource(R.string.fh_all_surplus, total), onClick = a.foundAll, kind = RzBtn.Ok, modifier = Modifier.fillMaxWidth(), enabled = online && l.counted != null, icon = Icons.Outlined.QrCodeScanner, caption = if (!online) stringResource(R.string.inv_need_net) else null)
        if (l.state == "recount" || l.state == "confirmed") {
            RzButton(stringResource(R.string.inv_recount), onClick = a.recount, kind = RzBtn.Neutral, modifier = Modifier.fillMaxWidth(), icon = Icons.Outlined.Sync)
        }
    }
}

/**
 * Shown when every line matched: a green plate names the place and spot.total, and when expanded
 * it lists every line in spot.lines with the Ok tone whatever its kind. Both the matched row and
 * the details button call a.toggleMatched.
 */
@Composable
private fun AllMatched(ui: InvUi, a: InvActions) {
    val spot = ui.spot ?: return
    Column(Modifier.fillMaxSize()) {
        RzBar(stringResource(R.string.inv_sum_title), spot.number, a.back)
        Column(Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())) {
            GreenPlate(stringResource(R.string.inv_all_ok), stringResource(R.string.inv_all_ok_body, kindLabel(kind(spot)) + " " + code(spot), spot.total))
            Column(Modifier.padding(horizontal = rzDev().pad, vertical = Rz.spaceSm), verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
                CollapsedRow(stringResource(R.string.inv_matched_row, spot.summary.matched), RowTone.Ok, null, a.toggleMatched)
                if (ui.showMatched) {
                    for (line in spot.lines) PositionRow(line.sku, RowTone.Ok, false, null, trailing = {})
                }
            }
        }
        RzPanel {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
                RzButton(stringResource(R.string.inv_scan_next), onClick = a.close, kind = RzBtn.Ok, modifier = Modifier.fillMaxWidth(), icon = Icons.Outlined.QrCodeScanner)
                RzButton(stringResource(R.string.inv_details), onClick = a.toggleMatched, kind = RzBtn.Neutral, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}

/**
 * Shows nothing without ui.result; the top bar's back action goes to a.toSummary instead of
 * a.back.
 */
@Composable
fun ResultScreen(ui: InvUi, a: InvActions) {
    val p = rzPalette()
    val res = ui.result ?: return
    // Both result variants carry the settled line, so the title, body and document number share
    // one path.
    val line = when (res) { is InvResult.Transfer -> res.line; is InvResult.Sorted -> res.line }
    // A surplus line gets the sorted title, and every other kind gets the transfer title.
    val title = stringResource(if (line.kind == "surplus") R.string.inv_res_sorted_title else R.string.inv_res_transfer_title)
    Column(Modifier.fillMaxSize()) {
        RzBar(title, null, a.toSummary)
        Column(Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())) {
            // A null sku code is dropped, leaving just the body text.
            GreenPlate(title, listOfNotNull(line.sku.skuCode, stringResource(R.string.inv_res_body)).joinToString(" · "))
            Column(Modifier.padding(horizontal = rzDev().pad, vertical = Rz.spaceSm), verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
                if (res is InvResult.Transfer) {
                    // Each transfer shows source handling unit and location on the left, the
                    // quantity in the middle, and the destination right-aligned; null parts are
                    // left out of each side.
                    for (r in res.list) {
                        RzCard(Modifier.fillMaxWidth(), p) {
                            Row(Modifier.padding(Rz.spaceSm), horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs), verticalAlignment = Alignment.CenterVertically) {
                                Text(listOfNotNull(r.fromHuCode, r.fromLocationCode).joinToString(" "), color = p.text, style = RzText.monoLineBold, modifier = Modifier.weight(1f))
                                Text("→ " + stringResource(R.string.inv_res_qty, r.qty), color = p.acc, style = RzText.fcLabel)
                                Text(listOfNotNull(r.toHuCode, r.toLocationCode).joinToString(" "), color = p.text, style = RzText.monoLineBold, textAlign = TextAlign.End, modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }
                // The document line appears only when the line's hunt has a number.
                line.hunt?.number?.let { number ->
                    Text(stringResource(R.string.inv_res_doc, number), color = p.t2, style = RzText.fcLabel)
                }
            }
        }
        RzPanel {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
                RzButton(stringResource(R.string.inv_scan_next), onClick = a.close, kind = RzBtn.Accent, modifier = Modifier.fillMaxWidth(), icon = Icons.Outlined.QrCodeScanner)
                RzButton(stringResource(R.string.inv_res_to_summary), onClick = a.toSummary, kind = RzBtn.Neutral, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
