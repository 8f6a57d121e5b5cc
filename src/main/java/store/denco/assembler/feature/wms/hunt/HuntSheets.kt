/*
 * Renders two bottom sheets for the hunt state, both driven only by callbacks on HuntActions. The
 * interrupt sheet takes a nullable HuntSummary: when it is null the sheet shows an offline message
 * and the exit button; otherwise a scrollable column lists applied transfers and confirmed places,
 * then pending items and the task count, and a back-to-task button is added. The skip sheet sends
 * one of three fixed reason codes to actions.skip or closes without one.
 */
package store.denco.assembler.feature.wms.hunt

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import kotlin.math.abs

import store.denco.assembler.R
import store.denco.assembler.data.wms.HuntSummary
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzSheet
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

// Боттом-шиты hunt-state: прерывание охоты и выбор причины пропуска.
// Интеррапт показывает применённые переносы и ждущие pending.

// Доля высоты экрана, до которой растёт шит прерывания.
private const val SHEET_FRAC = 0.8f

@Composable
fun HuntInterruptSheet(summary: HuntSummary?, actions: HuntActions) {
    val p = rzPalette()
    // The cap is the screen height in dp times SHEET_FRAC, so an 800 dp screen gives the sheet at
    // most 640 dp.
    val maxHeight = (LocalConfiguration.current.screenHeightDp * SHEET_FRAC).dp
    RzSheet(
        onDismiss = actions.backToTask,
        maxH = maxHeight,
    ) {
        Text(
            stringResource(R.string.hunt_int_title),
            style = RzText.sheetTitle, color = p.text,
        )
        // The weight without fill lets this column take no more than its content and no more than
        // the room left after the title and buttons, so the buttons stay on screen while a long
        // list scrolls.
        Column(
            Modifier
                .weight(1f, fill = false)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            horizontalAlignment = Alignment.Start,
        ) {
            // With no summary there is nothing to list, so only the offline text shows here.
            if (summary == null) {
                Text(
                    stringResource(R.string.hunt_int_offline),
                    style = RzText.sheetBody, color = p.t2,
                )
            } else {
                Applied(summary)
                Waiting(summary)
                Text(
                    stringResource(R.string.hunt_int_note),
                    style = RzText.why, color = p.t3,
                    modifier = Modifier.padding(top = Rz.spaceXxs),
                )
            }
        }
        RzButton(
            stringResource(R.string.hunt_exit),
            actions.exit,
            kind = RzBtn.Accent,
            modifier = Modifier.fillMaxWidth(),
        )
        // The back button is hidden without a summary, leaving exit as the only button, though
        // dismissing the sheet still calls backToTask.
        if (summary != null) {
            RzButton(
                stringResource(R.string.hunt_back_to_task),
                actions.backToTask,
                kind = RzBtn.Ghost,
                modifier = Modifier.fillMaxWidth(),
                true,
            )
        }
    }
}

// Что уже применилось — переносы и подтверждённые места.
@Composable
private fun Applied(summary: HuntSummary) {
    val p = rzPalette()
    Text(
        stringResource(R.string.hunt_int_applied),
        style = RzText.label, color = p.t3,
    )
    // The "nothing" line appears only when both the transfer list is empty and the confirmed count
    // is zero.
    if (summary.applied.transfers.isEmpty() &&
        summary.applied.confirmedPlaces == 0
    ) {
        Text(
            stringResource(R.string.hunt_int_nothing),
            style = RzText.nm1, color = p.t2,
        )
    }
    // Spaces in the quantity text become non-breaking spaces, so the phrase wraps only as a whole.
    summary.applied.transfers.forEach { t ->
        Text(
            stringResource(
                R.string.hunt_int_moved, t.qty,
            ).replace(' ', '\u00A0'),
            style = RzText.nmCard, color = p.text,
        )
        // A null code is dropped rather than printed: from "A1" with no target renders just "A1"
        // with no arrow, and if both codes are null the line is empty.
        val line = listOfNotNull(t.fromHuCode, t.toHuCode)
            .joinToString(" →\u00A0")
        Text(line, style = RzText.monoLine, color = p.text)
        t.skuName?.let {
            Text(it, style = RzText.nmFull, color = p.t2)
        }
    }
    // The confirmed-places line is shown only for a positive count.
    if (summary.applied.confirmedPlaces > 0) {
        Text(
            stringResource(
                R.string.hunt_int_confirmed, summary.applied.confirmedPlaces,
            ),
            style = RzText.nmCard, color = p.text,
        )
    }
}

// Что ждёт — действующие pending и число оставшихся задач.
@Composable
private fun Waiting(summary: HuntSummary) {
    val p = rzPalette()
    Text(
        stringResource(R.string.hunt_int_waits),
        style = RzText.label, color = p.t3,
        modifier = Modifier.padding(top = Rz.spaceXs),
    )
    // Only the size of diff is shown, so a diff of -3 and one of 3 both render as 3.
    summary.pending.forEach { pd ->
        Text(
            stringResource(R.string.hunt_int_pending, abs(pd.diff))
                .replace(' ', '\u00A0'),
            style = RzText.nmCard, color = p.text,
        )
        pd.skuName?.let {
            Text(it, style = RzText.nmFull, color = p.t2)
        }
    }
    // This line is always shown, even with no pending items, and uses tasksTotal.
    Text(
        stringResource(R.string.hunt_int_left, summary.tasksTotal),
        style = RzText.nmCard, color = p.text,
    )
}

@Composable
fun HuntSkipSheet(actions: HuntActions) {
    val p = rzPalette()
    RzSheet(onDismiss = actions.closeSkip) {
        Text(
            stringResource(R.string.hunt_skip_title),
            style = RzText.sheetTitle, color = p.text,
        )
        // remember keyed on actions keeps the same click lambda across recompositions until
        // actions changes; the literal reason codes are passed to actions.skip unchanged.
        RzButton(
            stringResource(R.string.hunt_skip_busy),
            remember(actions) { { actions.skip("busy") } },
            kind = RzBtn.Neutral,
            modifier = Modifier.fillMaxWidth(),
        )
        RzButton(
            stringResource(R.string.hunt_skip_unreachable),
            remember(actions) { { actions.skip("unreachable") } },
            kind = RzBtn.Neutral,
            modifier = Modifier.fillMaxWidth(),
        )
        RzButton(
            stringResource(R.string.hunt_skip_no_hu),
            remember(actions) { { actions.skip("no_such_hu") } },
            kind = RzBtn.Neutral,
            modifier = Modifier.fillMaxWidth(),
        )
        // The back button calls the same closeSkip as dismissing the sheet, so no skip reason is
        // sent.
        RzButton(
            stringResource(R.string.hunt_skip_back),
            actions.closeSkip,
            kind = RzBtn.Ghost,
            modifier = Modifier.fillMaxWidth(),
            true,
        )
    }
}
