/*
 * Composable pieces of the inventory count screen, each drawing part of an InvUi state and sending
 * taps to the lambdas in InvActions. The item helpers extend LazyItemScope so they are placed
 * inside a lazy list, while CountActions extends ColumnScope and lays out the bottom button row.
 * The shown code only reads InvUi and its counts map; every change goes through the actions
 * callbacks.
 */
package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.RzText

// ── Count screen ──

@Composable
private fun LazyItemScope.ProgressItem(ui: InvUi) {
    // Progress gets counted rows against the total row count, so with 3 of 10 rows counted it
    // receives 3 and 10.
    Progress(stringResource(R.string.inv_counted), ui.countedRows, ui.rows.size)
}

@Composable
private fun LazyItemScope.RzNoticeItem(
    ui: InvUi,
    C: RzPalette,
) {
    // The body text formats the total row count into inv_many_body.
    RzNotice(
        title = stringResource(R.string.inv_many_title),
        icon = Icons.Outlined.Info,
        true,
    ) {
        Text(
            stringResource(R.string.inv_many_body, ui.rows.size),
            color = C.t2,
            style = RzText.why,
        )
    }
}

@Composable
private fun LazyItemScope.LastCardItem(
    row: InvRow,
    ui: InvUi,
) {
    // Counts are looked up by row.key, so a row with no entry passes null to LastCard.
    LastCard(row, ui.counts[row.key])
}

@Composable
private fun LazyItemScope.ForeignItem(
    name: String,
    C: RzPalette,
) {
    Text(
        stringResource(R.string.inv_foreign, name),
        color = C.warn,
        style = RzText.whyBold,
    )
}

@Composable
private fun LazyItemScope.SpotRow(
    spot: Spot,
    C: RzPalette,
    actions: InvActions,
    unitId: String,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The label uses the first unit in the spot whose id matches unitId, and falls back to an
        // empty string when none matches.
        val hu = spot.units.firstOrNull { it.id == unitId }
        Text(
            hu?.code ?: "",
            color = C.text,
            style = RzText.monoLineBold,
            modifier = Modifier.weight(1f),
        )
        RzButton(
            text = stringResource(R.string.inv_all_boxes),
            onClick = actions.allBoxes,
            btn = RzBtn.Ghost,
            modifier = Modifier,
            true,
        )
    }
}

// Lazy-list key for a row.
private fun rowKey(row: InvRow): Any = row.key

@Composable
private fun ColumnScope.CountActions(
    emptyConfirm: Boolean,
    actions: InvActions,
    ui: InvUi,
    hideAllEmpty: Boolean,
) {
    // Buttons share the row width by weight.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.Top,
    ) {
        // Empty-confirm mode shows a single confirm button, and return@Row leaves the Row lambda
        // so none of the later buttons are emitted.
        if (emptyConfirm) {
            RzButton(
                text = stringResource(R.string.inv_empty_confirm),
                onClick = actions.allEmpty,
                btn = RzBtn.Ok,
                loading = ui.busy == "count",
                modifier = Modifier.weight(1f),
            )
            return@Row
        }

        // With too many rows only two choices are offered: count anyway, or call back and then
        // switch to the Tasks tab, in that order.
        if (ui.many) {
            RzButton(
                text = stringResource(R.string.inv_count_anyway),
                onClick = actions.countAnyway,
                btn = RzBtn.Amber,
                modifier = Modifier.weight(1f),
            )
            RzButton(
                text = stringResource(R.string.inv_to_tasks),
                onClick = { actions.back(); actions.tab(InvTab.Tasks) },
                btn = RzBtn.Neutral,
                modifier = Modifier.weight(1f),
            )
            return@Row
        }

        // The non-empty check stops an empty list (0 == 0) from counting as complete. For example,
        // 5 of 5 counted gives the Ok style, and 4 of 5 gives Accent.
        val allCounted = ui.countedRows == ui.rows.size && ui.rows.isNotEmpty()
        // Done is enabled as soon as any count exists, and shows loading while busy equals
        // "count".
        RzButton(
            text = stringResource(R.string.inv_done),
            onClick = actions.done,
            btn = if (allCounted) RzBtn.Ok else RzBtn.Accent,
            enabled = ui.counts.isNotEmpty(),
            icon = Icons.Outlined.Checklist,
            loading = ui.busy == "count",
            modifier = Modifier.weight(1f),
        )
        if (!hideAllEmpty) {
            // All empty is disabled whenever any busy value is set, not only "count".
            RzButton(
                text = stringResource(R.string.inv_all_empty),
                onClick = actions.allEmpty,
                btn = RzBtn.Neutral,
                enabled = ui.busy == null,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
