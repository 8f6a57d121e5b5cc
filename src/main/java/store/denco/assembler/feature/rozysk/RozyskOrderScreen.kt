/*
 * Renders the order detail screen of the rozysk feature from an RzOrderState, with every user
 * action sent through RzActions. OrderScreen stacks a top bar, a two-tab switcher and either the
 * positions tab or the journal tab. It may add a declare panel at the bottom and overlays the
 * release sheet when one is requested. The header card reads from the full order once it is loaded
 * and from the lighter preview until then. Position and journal rows map the backend's string
 * states and kinds to labels, pill tones and icons, and any unknown value falls into a default
 * branch.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.PriorityHigh
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import store.denco.assembler.R
import store.denco.assembler.ui.component.MarketplaceLogo
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzHint
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.RzPill
import store.denco.assembler.ui.component.rz.RzPillTone
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

@Composable
fun OrderScreen(state: RzOrderState, actions: RzActions) {
    // The title prefers the loaded order's marketplace number and falls back to the preview's. A
    // null or blank number shows the localized placeholder instead.
    val p = rzPalette()
    val o = state.order
    val num = o?.mpOrderNumber ?: state.preview?.mpOrderNumber
    val hasNum = !num.isNullOrBlank()
    val title = if (hasNum) num ?: "" else stringResource(R.string.rz_no_mp_number)

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            RzBar(title, null, actions.back, hasNum)
            OrderTabs(state, actions)
            if (state.tab == RzTab.Journal) {
                JournalTab(state, actions)
            } else {
                // The error view replaces the positions only when no order has ever loaded. A
                // failure during a later reload keeps the last order on screen.
                if (state.order == null && state.failure != null) {
                    OrderError(state.failure, actions, Modifier.weight(1f))
                } else {
                    PositionsTab(state, actions)
                }
            }
            // Declaring needs a loaded order, supervisor rights and an order not yet declared, and
            // it is offered only on the positions tab.
            val canDeclare = o != null && o.canSupervise && !o.declared && state.tab == RzTab.Positions
            if (canDeclare) {
                RzPanel {
                    // A failure from the last action is shown above the button, and the button
                    // stays disabled while a request is busy.
                    state.actionFailure?.let { Text(it.text(), color = p.warn, style = RzText.hint) }
                    RzButton(stringResource(R.string.rz_declare), actions.declare,
                        RzBtn.Accent, Modifier.fillMaxWidth(),
                        enabled = !state.busy, icon = Icons.Outlined.Flag)
                }
            }
        }
        // The sheet is drawn after the column inside the Box, so it sits on top of the whole
        // screen while releaseAsk is set.
        if (state.releaseAsk != null) ReleaseSheet(state, actions)
    }
}

@Composable
private fun OrderTabs(state: RzOrderState, actions: RzActions) {
    val p = rzPalette()
    Row(
        Modifier.padding(start = rzDev().pad, top = Rz.spaceSm, end = rzDev().pad).fillMaxWidth()
            .clip(RoundedCornerShape(Rz.tabsRadius)).background(p.overlay).padding(Rz.tabsPad),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
    ) {
        Tab(stringResource(R.string.rz_tab_positions), null, state.tab == RzTab.Positions, { actions.selectTab(RzTab.Positions) }, Modifier.weight(1f))
        // The journal tab's badge is the number of loaded events. It is null until the journal
        // arrives, and Tab hides it for null or zero.
        Tab(stringResource(R.string.rz_tab_journal), state.journal?.size, state.tab == RzTab.Journal, { actions.selectTab(RzTab.Journal) }, Modifier.weight(1f))
    }
}

@Composable
private fun Tab(label: String, count: Int?, active: Boolean, onClick: () -> Unit, modifier: Modifier) {
    val p = rzPalette()
    Row(
        modifier.height(Rz.tabH).clip(RoundedCornerShape(Rz.tabRadius))
            .background(if (active) p.base else Color.Transparent)
            .clickable(role = Role.Tab, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXxs + Rz.spaceXxs / 2, Alignment.CenterHorizontally),
    ) {
        Text(label, style = RzText.tab, color = if (active) p.text else p.t2, maxLines = 1)
        if (count != null && count > 0) RzPill(count.toString(), RzPillTone.Wait)
    }
}

/**
 * Holds the header fields that both the full order and the preview can supply, so the card needs
 * only one code path.
 */
private data class Hero(val mp: String?, val cabinet: String?, val age: Int, val declared: Boolean, val awaits: Boolean)

@Composable
private fun OrderHero(state: RzOrderState) {
    val h = when {
        // When the order is loaded, the waiting flag is derived from its positions: any position
        // in the awaits_supervisor state sets it.
        state.order != null -> Hero(state.order.marketplace, state.order.cabinetName, state.order.ageDays,
            state.order.declared, state.order.positions.any { it.state == "awaits_supervisor" })
        state.preview != null -> Hero(state.preview.marketplace, state.preview.cabinetName, state.preview.ageDays,
            state.preview.declared, state.preview.awaitsSupervisor)
        else -> return
    }
    val p = rzPalette()
    RzCard(Modifier.fillMaxWidth(), p, Rz.cardRadius) {
        // IntrinsicSize.Min lets the age tile's fillMaxHeight stretch it to the height of the text
        // column beside it.
        Row(Modifier.height(IntrinsicSize.Min)) {
            AgeTile(h.age, Rz.ageHeroW, Modifier.fillMaxHeight())
            Column(Modifier.weight(1f).padding(Rz.spaceSm), verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs + Rz.spaceXxs / 2)) {
                Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs), verticalAlignment = Alignment.Top) {
                    MarketplaceLogo(h.mp, Rz.logoSm)
                    Text(h.cabinet ?: "", style = RzText.nm1, color = p.text)
                }
                // The age is passed both as the plural quantity and as the format argument, so 1
                // and 5 pick different plural forms of the same number.
                Text(pluralStringResource(R.plurals.rz_days_seeking, h.age, h.age),
                    style = RzText.cab, color = p.t3)
                OrderPills(h)
            }
        }
    }
}

@Composable
private fun OrderPills(h: Hero) {
    // Returns before the FlowRow so that no empty row with spacing is laid out when there are no
    // pills.
    if (!h.declared && !h.awaits) return
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
        if (h.declared) RzPill(stringResource(R.string.rz_pill_declared), RzPillTone.Declared)
        if (h.awaits) RzPill(stringResource(R.string.rz_order_waits), RzPillTone.Wait)
    }
}

@Composable
private fun ColumnScope.PositionsTab(state: RzOrderState, actions: RzActions) {
    rzDev()
    val o = state.order
    val isSup = o != null && o.canSupervise
    Column(Modifier.fillMaxWidth().weight(1f)) {
        // The thin progress bar appears only when a refresh runs over an order that is already
        // shown. The first load shows the placeholder box below instead.
        if (state.loading && o != null) LinearProgressIndicator(
            modifier = Modifier.fillMaxWidth().height(Rz.progressH), color = rzPalette().acc, trackColor = Color.Transparent)
        RzBody {
            OrderHero(state)
            if (o == null) {
                Box(Modifier.fillMaxWidth().height(Rz.cardMinH).clip(RoundedCornerShape(Rz.pcRadius)).background(rzPalette().raised))
            } else {
                // Every position row shares the order's singleLine flag, which decides between the
                // hint and the release button.
                val singleLine = o.singleLine
                o.positions.forEach { pos -> PositionRow(pos, isSup, singleLine, actions) }
            }
        }
    }
}

@Composable
private fun PositionRow(pos: RozyskPosition, isSup: Boolean, singleLine: Boolean, actions: RzActions) {
    Column(verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
        val searching = pos.state == "searching"
        ProductIdCard(pos,
            if (searching) Modifier.clickable(role = Role.Button) { actions.openPosition(pos) } else Modifier,
            stateLabel = { RzPill(stringResource(stateLabelRes(pos.state)), stateTone(pos.state)) })
        if (searching || pos.state == "awaits_supervisor") {
            // The single-line hint takes precedence over the release button, even for a
            // supervisor. A non-supervisor on a multi-line order sees neither.
            if (singleLine) {
                RzHint(stringResource(R.string.rz_tr_single_hint), icon = Icons.Outlined.Info)
            } else if (isSup) {
                RzButton(stringResource(R.string.rz_tr_release_btn), { actions.askRelease(pos) },
                    RzBtn.Warm, Modifier.fillMaxWidth(), true)
            }
        }
    }
}

/**
 * Any state not listed, including searching, falls back to the seek label. For example, the state
 * found gives rz_pill_found, and an unexpected value gives rz_pill_seek.
 */
private fun stateLabelRes(s: String) = when (s) {
    "released" -> R.string.rz_pill_released
    "found" -> R.string.rz_pill_found
    "awaits_supervisor" -> R.string.rz_pill_awaits
    else -> R.string.rz_pill_seek
}
/**
 * Released and awaits_supervisor share the Wait tone, found gets Ok, and all other states get
 * Seek, matching the label fallback above.
 */
private fun stateTone(s: String) = when (s) {
    "released" -> RzPillTone.Wait
    "found" -> RzPillTone.Ok
    "awaits_supervisor" -> RzPillTone.Wait
    else -> RzPillTone.Seek
}


@Composable
private fun OrderError(e: RozyskFailure, actions: RzActions, modifier: Modifier = Modifier) {
    val p = rzPalette()
    Column(modifier.fillMaxSize().padding(Rz.spaceMd), horizontalAlignment = Alignment.CenterHorizontally) {
        // The inner column takes all remaining height and centers the message, which pins the
        // retry button to the bottom.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(Icons.Outlined.WifiOff, null, tint = p.warn, modifier = Modifier.size(Rz.iconXl))
            Text(stringResource(R.string.rz_load_failed), style = RzText.illTitle, color = p.text,
                textAlign = TextAlign.Center, modifier = Modifier.padding(top = Rz.spaceSm))
            Text(e.text(), style = RzText.illBody, color = p.t2, textAlign = TextAlign.Center)
        }
        // Whether the failure came from the order or from the journal, the retry button calls
        // actions.retryOrder.
        RzButton(stringResource(R.string.action_retry), actions.retryOrder,
            RzBtn.Amber, Modifier.fillMaxWidth())
    }
}

@Composable
private fun ColumnScope.JournalTab(state: RzOrderState, actions: RzActions) {
    val p = rzPalette()
    val j = state.journal
    Column(Modifier.fillMaxWidth().weight(1f)) {
        // The plain journal is shown only when trail data exists without a path and there is journal content or a journal error.
        val showPath = !((state.trailPlaces != null || state.trailFailure != null)
            && !state.hasPath() && (j != null && j.isNotEmpty() || state.journalFailure != null))
        if (showPath) {
            PathJournal(state, actions)
        } else if (j == null && state.journalFailure != null) {
            OrderError(state.journalFailure, actions, Modifier.weight(1f))
        } else if (j == null) {
            RzBody { Text(stringResource(R.string.rz_j_loading), style = RzText.hint, color = p.t3) }
        } else if (j.isEmpty()) {
            RzBody { Text(stringResource(R.string.rz_j_empty), style = RzText.illBody, color = p.t2) }
        } else {
            RzBody {
                // The last row is flagged so that it draws no connector line below its dot.
                j.forEachIndexed { i, ev -> JournalRow(ev, i == j.lastIndex) }
            }
        }
    }
}

@Composable
fun JournalRow(ev: RozyskJournalEvent, last: Boolean) {
    val p = rzPalette()
    // A local class that bundles the dot's background, its icon tint and its icon for one event
    // kind.
    data class Spec(val bg: Color, val tint: Color, val icon: ImageVector)
    val spec = when (ev.kind) {
        "released" -> Spec(p.overlay, p.t2, Icons.Outlined.LocalShipping)
        "found" -> Spec(p.okSolid, p.okInk, Icons.Outlined.Check)
        "declared" -> Spec(p.accBg, p.acc, Icons.Outlined.Flag)
        "escalated" -> Spec(p.warnBg, p.warn, Icons.Outlined.PriorityHigh)
        "nothere" -> Spec(p.overlay, p.t2, Icons.Outlined.Close)
        else -> Spec(p.warnBg, p.warn, Icons.Outlined.Inventory2)
    }
    val entry = journalText(ev)
    // A null or blank actor name is shown as the system label.
    val who = ev.actorName?.takeIf { it.isNotBlank() }
    val actorLabel = who ?: stringResource(R.string.rz_j_system)
    // The time may be null, and listOfNotNull then drops it, so the footer shows only the actor
    // with no separator.
    val time = rzWhen(ev.at)

    Row(Modifier.height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm)) {
        Column(Modifier.width(Rz.railW), horizontalAlignment = Alignment.CenterHorizontally) {
            Box(Modifier.size(Rz.doneDot).clip(RoundedCornerShape(Rz.radiusFull)).background(spec.bg),
                contentAlignment = Alignment.Center) {
                Icon(spec.icon, null, tint = spec.tint, modifier = Modifier.size(Rz.iconSm))
            }
            // The connector takes weight(1f) inside the IntrinsicSize.Min row, so it stretches
            // from the dot down to the bottom of the text column.
            if (!last) Box(Modifier.padding(vertical = Rz.spaceXxs / 2).width(Rz.grabH / 2).weight(1f).background(p.line2))
        }
        Column(Modifier.weight(1f).padding(bottom = Rz.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs / 2)) {
            Text(entry.first, style = RzText.journalTitle, color = p.text)
            entry.second?.let { Text(it, style = RzText.hint, color = p.t2) }
            Text(listOfNotNull(actorLabel, time).joinToString(" · "),
                style = RzText.cab, color = p.t3)
        }
    }
}

@Composable
private fun journalText(ev: RozyskJournalEvent): Pair<String, String?> {
    // A missing location is formatted as an empty string rather than failing the format call.
    val loc = ev.locationCode ?: ""
    return when (ev.kind) {
        "released" -> stringResource(R.string.rz_j_released) to null
        "found" -> {
            // A move is reported when the source location is set and differs from the destination.
            // That includes a null destination.
            val extra = if (ev.fromLocationCode != null && ev.fromLocationCode != ev.locationCode) {
                // The quantity defaults to 1 in the moved text. For example, a move from A1 to B2
                // with qty null reads as one item moved.
                stringResource(R.string.rz_j_found_moved, ev.fromLocationCode, ev.qty ?: 1)
            } else if (ev.qty != null) {
                stringResource(R.string.remove_skip_qty, ev.qty)
            } else {
                null
            }
            // The extra text and the no-scan note are joined with " · ". If both are absent the
            // joined string is empty and becomes null, so no blank subtitle line is drawn.
            stringResource(R.string.rz_j_found, loc) to listOfNotNull(extra, if (ev.noScan) stringResource(R.string.rz_j_no_scan) else null).joinToString(" · ").ifEmpty { null }
        }
        "declared" -> stringResource(R.string.rz_pill_declared) to null
        "escalated" -> stringResource(R.string.rz_j_escalated) to null
        "nothere" -> stringResource(R.string.rz_j_nothere, loc) to if (ev.noScan) stringResource(R.string.rz_j_no_scan) else null
        else -> stringResource(R.string.rz_j_pick_nf) to stringResource(R.string.rz_j_pick_nf_sub)
    }
}
