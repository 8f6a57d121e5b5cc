/*
 * Renders the entry screen of a hunt flow from a HuntUi state, with HuntActions supplying every
 * callback. HuntEntryScreen picks what the scrollable area shows: a retry notice, a loading
 * skeleton, or EntryBody built from the loaded HuntSummary. A pinned bottom panel holds
 * EntryAction, which shows a start or resume button, or empty-queue text. EntryBody stacks the
 * queue card, an optional nearest-task card and the collapsible HuntWaiting section, whose rows
 * come from HuntPendingRow. The only state kept here is the expand flag inside HuntWaiting.
 */
package store.denco.assembler.feature.wms.hunt

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import kotlin.math.abs
import store.denco.assembler.R
import store.denco.assembler.data.wms.HuntPending
import store.denco.assembler.data.wms.HuntSummary
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzHunt
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

@Composable
fun HuntEntryScreen(ui: HuntUi, a: HuntActions) {
    // Screens 840dp or wider switch to the larger queue-number style and the wide skeleton sizes.
    val wide = LocalConfiguration.current.screenWidthDp >= 840
    val s = ui.summary
    Column(Modifier.fillMaxSize()) {
        HuntBar(stringResource(R.string.hunt_title), a.exit, null)
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs + Rz.spaceXxs / 2),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Branch order matters: the failure notice appears only while no summary has arrived.
            // If a summary exists and a later load fails, the body keeps showing that summary.
            // With no failure and no summary, the skeleton is shown.
            when {
                // Load failed and nothing to show yet: a notice with a retry action.
                ui.failure != null && s == null -> RzNotice(
                    stringResource(R.string.hunt_load_failed),
                    Icons.Outlined.WifiOff,
                    warn = true,
                    modifier = Modifier.huntColumn(),
                    content = {
                        RzButton(
                            stringResource(R.string.hunt_retry),
                            onClick = a.retryEntry,
                            kind = RzBtn.Ghost,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    },
                )

                s == null -> HuntEntrySkeleton(wide)

                else -> EntryBody(s, wide, a)
            }
        }
        // The panel sits outside the scrolling column, which takes weight(1f), so the action stays
        // at the bottom however long the body grows.
        RzPanel {
            EntryAction(ui, a)
        }
    }
}

@Composable
private fun EntryAction(ui: HuntUi, actions: HuntActions) {
    val s = ui.summary
    // The empty-queue text replaces the button only once a summary has loaded and reports zero
    // tasks. While the summary is still null, the disabled start button is shown instead.
    if (s != null && s.tasksTotal == 0) {
        Box(
            Modifier.fillMaxWidth().heightIn(min = Rz.btnH),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                stringResource(R.string.hunt_empty_queue),
                color = rzPalette().t2,
                style = RzText.nmCard,
                textAlign = TextAlign.Center,
            )
        }
    } else {
        // `s?.resume == true` makes a null summary fall back to the start label. The button is
        // enabled only when a summary is present and ui.busy is false.
        RzButton(
            label = stringResource(
                if (s?.resume == true) R.string.hunt_resume else R.string.hunt_start,
            ),
            onClick = actions.start,
            kind = RzBtn.Accent,
            modifier = Modifier.fillMaxWidth(),
            enabled = s != null && !ui.busy,
        )
    }
}

@Composable
private fun EntryBody(s: HuntSummary, wide: Boolean, actions: HuntActions) {
    val p = rzPalette()
    RzCard(
        Modifier.huntColumn().fillMaxWidth(),
        p,
    ) {
        Column(
            Modifier.padding(Rz.noticePad),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(stringResource(R.string.hunt_queue_label), color = p.t3, style = RzText.cab)
            Text(
                s.tasksTotal.toString(),
                color = p.text,
                style = if (wide) HuntText.queueNumWide else HuntText.queueNum,
            )
            // A resumed session shows today's applied totals (units transferred and confirmed
            // places). A fresh one shows only the count of places checked today.
            if (s.resume) {
                Text(stringResource(R.string.hunt_resumed_note), color = p.t2, style = RzText.nm1)
                Text(stringResource(R.string.hunt_applied_today), color = p.t3, style = RzText.cab)
                Text(
                    stringResource(
                        R.string.hunt_applied_line,
                        s.applied.unitsTransferred,
                        s.applied.confirmedPlaces,
                    ),
                    color = p.text,
                    style = RzText.nm1,
                )
            } else {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(stringResource(R.string.hunt_checked_today), color = p.t3, style = RzText.cab)
                    Text(
                        pluralStringResource(R.plurals.hunt_places, s.checkedToday, s.checkedToday),
                        color = p.text,
                        style = RzText.fcLabel,
                    )
                }
            }
        }
    }
    // The nearest-task card is composed only when the summary carries a nearest entry.
    s.nearest?.let { n ->
        RzCard(
            Modifier.huntColumn().fillMaxWidth(),
            p,
        ) {
            Column(
                Modifier.padding(Rz.noticePad),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(stringResource(R.string.hunt_nearest), color = p.t3, style = RzText.cab)
                Text(
                    listOfNotNull(n.locationCode, n.huCode).joinToString(" · "),
                    color = p.text,
                    style = RzText.monoLineBold,
                )
                n.skuName?.let { Text(it, color = p.t2, style = RzText.nmFull) }
            }
        }
    }
    // The section is hidden when the count is zero or less. The header number comes from count,
    // not from items.size, so the two can differ.
    if (s.waitingSupervisor.count > 0) {
        HuntWaiting(s.waitingSupervisor.count, s.waitingSupervisor.items)
    }
}

/** Collapsible header with the waiting count; expands into the pending rows. */
@Composable
fun HuntWaiting(count: Int, items: List<HuntPending>) {
    val p = rzPalette()
    // The flag starts collapsed and lives only as long as this composition. Plain remember does
    // not keep it across configuration changes.
    var open by remember { mutableStateOf(false) }
    Column(Modifier.huntColumn().fillMaxWidth()) {
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = Rz.tabH)
                .clickable(role = Role.Button) { open = !open },
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(R.string.hunt_waiting_senior),
                color = p.t2,
                style = RzText.nmCard,
                modifier = Modifier.weight(1f),
            )
            Text(count.toString(), color = p.text, style = RzText.sgCount)
            Icon(
                Icons.Outlined.ExpandMore,
                contentDescription = null,
                modifier = Modifier.size(Rz.iconMd),
                tint = p.t2,
            )
        }
        if (open) {
            // Pending rows appear in list order, and only while expanded.
            items.forEach { pending -> HuntPendingRow(pending) }
        }
    }
}

@Composable
fun HuntPendingRow(item: HuntPending) {
    val p = rzPalette()
    Column(Modifier.fillMaxWidth().padding(vertical = Rz.spaceXxs)) {
        item.skuName?.let { Text(it, color = p.text, style = RzText.nmFull) }
        Text(
            stringResource(
                if (item.diff < 0) R.string.hunt_lack else R.string.hunt_surplus,
                abs(item.diff),
            ),
            color = p.warn,
            style = RzText.cab,
        )
    }
}

@Composable
private fun HuntEntrySkeleton(wide: Boolean) {
    // Two placeholders stand in for the queue card and the nearest card, sized for wide or narrow
    // screens to match the loaded layout.
    HuntSkeleton(
        if (wide) RzHunt.skelEntryWide else RzHunt.skelEntry,
        Modifier.huntColumn(),
    )
    HuntSkeleton(if (wide) RzHunt.skelNearestWide else RzHunt.skelNearest, Modifier.huntColumn())
}
