/*
 * Builds the end-of-session screen for pick search from a PickSearchUiState. It has three parts: a
 * fixed header with a close icon, a scrolling body of counters and per-answer entry lists, and a
 * fixed footer with a note and a full-width button. The header icon and the footer button both
 * call the same onClose, so the caller decides what leaving the screen does. The private helpers
 * draw one label-and-number row and one titled list, and the list helper draws nothing for an
 * empty list. The only state held here is the body's scroll position.
 */
package store.denco.assembler.feature.picking.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/** Session summary: totals and entries grouped by answer, plus the logged note. */
@Composable
fun PickSearchSummary(state: PickSearchUiState, onClose: () -> Unit) {
    // True only when taken, relocated and mismatches add up to 0. Scanned is not in the sum, so a
    // session with scanned = 5 and the other three at 0 still gets the empty-result message. The
    // same flag also picks the footer note.
    val zero = state.taken + state.relocated + state.mismatches == 0
    Column(
        modifier = Modifier.fillMaxSize().testTag("pick_search_summary"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surfaceContainerLow)
                .heightIn(min = Dimens.targetSecondary),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This uses the same callback as the footer button, so closing from the header and
            // pressing the footer button behave alike.
            IconButton(
                onClick = onClose,
                modifier = Modifier.size(Dimens.targetMin),
            ) { Icon(Icons.Filled.Close, null) }
            Text(stringResource(R.string.pick_search_summary_title), maxLines = 1, style = MaterialTheme.typography.titleMedium)
        }
        // weight(1f) gives the body all the height left between header and footer. Only this part
        // scrolls, and the footer button stays on screen. Padding comes after verticalScroll, so
        // the padding scrolls along with the content.
        Column(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            // The scanned count appears in both branches, including when nothing was taken,
            // relocated or missing.
            PickSearchStat(stringResource(R.string.pick_search_summary_scanned), state.scanned)
            if (zero) {
                Text(stringResource(R.string.pick_search_summary_zero_title), style = MaterialTheme.typography.headlineSmall)
                Text(
                    stringResource(R.string.pick_search_summary_zero_sub),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                PickSearchStat(stringResource(R.string.pick_search_summary_taken), state.taken)
                PickSearchStat(stringResource(R.string.pick_search_summary_relocated), state.relocated)
                PickSearchStat(stringResource(R.string.pick_search_summary_gaps), state.mismatches)
                // Counters read taken, relocated and mismatches, while these lists read took,
                // moved and gaps. They are separate fields, so nothing here ties a count to the
                // size of its list. The taken and relocated titles reuse the stat labels.
                PickSearchGroup(stringResource(R.string.pick_search_summary_taken), "✓", state.took)
                PickSearchGroup(stringResource(R.string.pick_search_summary_relocated), "↗", state.moved)
                PickSearchGroup(stringResource(R.string.pick_search_summary_group_gaps), "—", state.gaps)
            }
        }
        Column(
            Modifier.fillMaxWidth().padding(start = Dimens.spaceMd, top = Dimens.spaceXs, end = Dimens.spaceMd, bottom = Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            Text(
                stringResource(if (zero) R.string.pick_search_summary_zero_logged else R.string.pick_search_summary_logged),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The minimum height comes from PickSearchDimens.targetAnswer rather than the shared
            // Dimens targets used in the header.
            Button(
                onClick = onClose,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = PickSearchDimens.targetAnswer),
                shape = RoundedCornerShape(Dimens.radiusMd),
            ) { Text(stringResource(R.string.pick_search_summary_next)) }
        }
    }
}

@Composable
private fun PickSearchStat(label: String, value: Int) {
    // SpaceBetween puts the label at the start and the number at the far end of the row.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, style = MaterialTheme.typography.titleMedium)
        // A monospace family gives every digit the same width, so numbers with the same digit
        // count line up across the stacked rows.
        Text(
            value.toString(),
            style = MaterialTheme.typography.displaySmall.copy(fontSize = PickSearchDimens.summaryNumber, fontFamily = FontFamily.Monospace).tnum(),
        )
    }
}

@Composable
private fun PickSearchGroup(title: String, glyph: String, entries: List<PickSearchEntry>) {
    // Returning before the Column emits nothing, so an empty group adds neither a title nor its
    // top padding.
    if (entries.isEmpty()) return
    Column(Modifier.fillMaxWidth().padding(top = Dimens.spaceXs), verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        for (entry in entries) {
            // Each line is the glyph, two spaces, the product name, a middle dot and the note. For
            // example, "✓", "Bolt" and "A3" give "✓  Bolt · A3".
            Text("$glyph  ${entry.productName} · ${entry.note}", style = MaterialTheme.typography.bodyLarge)
        }
    }
}
