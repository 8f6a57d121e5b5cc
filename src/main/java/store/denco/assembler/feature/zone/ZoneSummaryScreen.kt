/*
 * Shows a zone's closing summary: a headline with the done-versus-total count, a warning banner
 * with the number of lines needing action, and one card per such line with a single action button.
 * ZoneSummaryScreen collects the view model's lines. It wraps the put-back and search callbacks so
 * that resolve(lineId) marks the line before the caller navigates. ZoneSummaryContent recomputes
 * the conflict list and the done count from the lines on every recomposition. ConflictCard chooses
 * each card's text, colour and action from the line's status string. The bottom button finishes
 * the zone only when no conflicts remain; otherwise it only goes back.
 */
package store.denco.assembler.feature.zone

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.offline.zone.ZoneLine
import store.denco.assembler.ui.component.ActionButton
import store.denco.assembler.ui.component.ActionSpec
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.component.ThumbZone
import store.denco.assembler.ui.theme.Dimens

/** Итоги зоны и карточки строк, требующих решения. */
const val ZONE_DONE_TAG = "zone_summary_done"
const val ZONE_SUMMARY_HEAD_TAG = "zone_summary_head"

@Composable
fun ZoneSummaryScreen(
    onBack: () -> Unit,
    onPutBack: (ZoneLine) -> Unit,
    onRozysk: (ZoneLine) -> Unit,
    viewModel: ZoneViewModel = hiltViewModel(),
) {
    // The list is collected only while the lifecycle is at least STARTED, so updates from the view
    // model reach the UI only while the screen is visible.
    val lines by viewModel.lines.collectAsStateWithLifecycle()
    // resolve runs before the caller's callback, so the line is already marked resolved when
    // navigation leaves this screen; likewise finish is called before onBack.
    ZoneSummaryContent(
        lines = lines, onBack = onBack,
        onPutBack = { l -> viewModel.resolve(l.lineId); onPutBack(l) },
        onRozysk = { l -> viewModel.resolve(l.lineId); onRozysk(l) },
        onSendNow = viewModel::sendNow,
        onDone = { viewModel.finish(); onBack() },
    )
}

@Composable
fun ZoneSummaryContent(
    lines: List<ZoneLine>,
    onBack: () -> Unit,
    onPutBack: (ZoneLine) -> Unit,
    onRozysk: (ZoneLine) -> Unit,
    onSendNow: () -> Unit,
    onDone: () -> Unit,
) {
    // Conflicts and done are counted independently: a line is done if its status is "ok" or it is
    // resolved, whatever needsAction says. For example, with 5 lines, 3 "ok", 1 resolved and 1
    // needing action, the headline reads with 4 and 5.
    val conflicts = lines.filter { it.needsAction }
    val done = lines.count { it.status == "ok" || it.resolved }

    ScreenScaffold(
        title = stringResource(R.string.zone_name),
        onBack = onBack,
        thumbZone = {
            ThumbZone {
                // This one flag switches the label, the button style and the click target
                // together, so the filled "done" button and finish() appear only with an empty
                // conflict list.
                val allFine = conflicts.isEmpty()
                ActionButton(
                    action = ActionSpec(
                        label = stringResource(if (allFine) R.string.cst_done else R.string.zone_btn_later),
                        kind = if (allFine) ActionSpec.Kind.Filled else ActionSpec.Kind.Outlined,
                        size = ActionSpec.Size.Glove,
                        onClick = if (allFine) onDone else onBack,
                    ),
                    modifier = Modifier.fillMaxWidth().testTag(ZONE_DONE_TAG),
                )
            }
        },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).padding(horizontal = Dimens.SpaceMd)) {
            // The all-done text needs both conditions: a line that is neither done nor flagged
            // (for example an unresolved line with an unlisted status) keeps the counted headline,
            // even while the button already offers "done".
            Text(
                if (conflicts.isEmpty() && done == lines.size)
                    stringResource(R.string.zone_sum_all)
                else
                    stringResource(R.string.zone_sum_title, done, lines.size),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(vertical = Dimens.SpaceSm).testTag(ZONE_SUMMARY_HEAD_TAG),
            )
            // The banner is shown only when there is at least one conflict and repeats their
            // count.
            if (conflicts.isNotEmpty()) {
                Surface(
                    shape = RoundedCornerShape(Dimens.RadiusSm),
                    color = MaterialTheme.colorScheme.errorContainer,
                ) {
                    Text(
                        stringResource(R.string.zone_sum_decide, conflicts.size),
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.fillMaxWidth().padding(Dimens.SpaceXs),
                    )
                }
            }
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
                modifier = Modifier.padding(top = Dimens.SpaceXs),
            ) {
                // Items are keyed by lineId, so a resolved line's card disappears without shifting
                // the state of the others. Keys must be unique in a LazyColumn, so two conflicts
                // with the same lineId would fail.
                items(conflicts, key = { it.lineId }) { line ->
                    ConflictCard(line, onPutBack, onRozysk, onSendNow)
                }
            }
        }
    }
}

@Composable
private fun ConflictCard(
    line: ZoneLine,
    onPutBack: (ZoneLine) -> Unit,
    onRozysk: (ZoneLine) -> Unit,
    onSendNow: () -> Unit,
) {
    // In the short_in_box branch below, the second count is planned raised to at least qty. For
    // example, qty 3 with planned 2 passes 3 and 3, so the shown plan never falls below the
    // quantity found.
    val colleagueSub = stringResource(R.string.zone_c_colleague_sub, line.boxCode.orEmpty(), line.placeCode.orEmpty())
    // ConflictCardText is destructured in the order headline, subtitle, button label, click action. Any
    // status not listed below, including unknown ones, gets the colleague card with a put-back
    // action.
    val (head, sub, btn, click) = when (line.status) {
        "order_cancelled" -> ConflictCardText(
            stringResource(R.string.zone_c_cancelled),
            stringResource(R.string.zone_c_cancelled_sub, line.boxCode.orEmpty(), line.placeCode.orEmpty()),
            stringResource(R.string.zone_btn_putback),
        ) { onPutBack(line) }
        "short_in_box" -> ConflictCardText(
            stringResource(R.string.zone_c_short, line.qty, line.planned.coerceAtLeast(line.qty)),
            stringResource(R.string.zone_c_short_sub),
            stringResource(R.string.zone_btn_rozysk),
        ) { onRozysk(line) }
        "failed" -> ConflictCardText(
            stringResource(R.string.zone_c_failed),
            stringResource(R.string.zone_c_failed_sub),
            stringResource(R.string.zone_btn_sendnow),
        ) { onSendNow() }
        else -> ConflictCardText(
            stringResource(R.string.zone_c_colleague),
            colleagueSub,
            stringResource(R.string.zone_btn_putback),
        ) { onPutBack(line) }
    }
    // Only cancelled orders use the error container colour; every other status, including the
    // fallback, uses the tertiary container.
    Surface(
        shape = RoundedCornerShape(Dimens.RadiusMd),
        color = if (line.status == "order_cancelled")
            MaterialTheme.colorScheme.errorContainer
        else MaterialTheme.colorScheme.tertiaryContainer,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(Modifier.padding(Dimens.SpaceSm), verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXxs)) {
            Text(head, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // Missing parts are dropped before joining: a blank title, a null sizeLabel result or
            // a null sticker leaves no empty segment or stray separator. For example, a title with
            // no sticker shows only the title and the size label.
            Text(
                listOfNotNull(
                    line.title.takeIf { it.isNotBlank() },
                    sizeLabel(line.size),
                    line.sticker?.let { stringResource(R.string.zone_sticker, it) },
                ).joinToString(" · "),
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(sub, style = MaterialTheme.typography.bodyMedium)
            // The click comes from the status branch above, so one button serves put-back, search
            // or send-now depending on the line.
            ActionButton(ActionSpec(label = btn, kind = ActionSpec.Kind.Filled, onClick = click), Modifier.fillMaxWidth())
        }
    }
}
