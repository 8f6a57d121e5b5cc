/*
 * Compose UI for the remark station: RemarkScreen collects four flows from RemarkViewModel (UI
 * state, auto-print flag, printed count and history) and picks a wide or a narrow layout from the
 * current width class. In both layouts, scanned codes go through ScanFallback to viewModel.onScan,
 * and switch toggles go through ShiftRow to viewModel.setAutoPrint. All state these composables
 * show comes from the view model's flows. A LaunchedEffect keyed on the UI state turns Done and
 * error states into scan feedback. ShiftRow is shared by both layouts, while only the wide layout
 * lists the printed history.
 */
package store.denco.assembler.feature.remark

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.text.SimpleDateFormat
import java.util.Locale
import store.denco.assembler.R
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.scan.rememberScanInput
import store.denco.assembler.data.scan.rememberScanOutcomeFeedback
import store.denco.assembler.ui.WidthClass
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.component.ShiftCounter
import store.denco.assembler.ui.currentWidthClass
import store.denco.assembler.ui.theme.Dimens

/**
 * Remark station screen: a status hero, the shift counter with the auto-print
 * switch and a manual scan fallback. On expanded widths a side pane also lists
 * the recently printed entries. Scan outcomes give feedback when the state
 * reaches done or an error.
 */
@Composable
fun RemarkScreen(
    onBack: () -> Unit,
    onOpenSettings: () -> Unit = {},
    viewModel: RemarkViewModel = hiltViewModel(),
) {
    // Each flow is collected with lifecycle awareness, so collection pauses while the screen is
    // below the started state, and every new value triggers recomposition.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val autoPrint by viewModel.autoPrint.collectAsStateWithLifecycle()
    val count by viewModel.printedCount.collectAsStateWithLifecycle()
    val lastPrinted by viewModel.history.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // This is re-evaluated on recomposition, so a width change such as rotating a tablet swaps the
    // layout. Both branches still compose ScanFallback, so scan input exists in either layout.
    val expanded = currentWidthClass() == WidthClass.Expanded
    val scanFeedback = rememberScanOutcomeFeedback()
    // The effect restarts only when uiState changes to a value unequal to the previous one.
    // Recompositions caused by count, history or auto-print updates therefore do not replay the
    // feedback.
    LaunchedEffect(uiState) {
        // Done maps to APPLIED. ErrorCode, ErrorPrinter and NoPrinter map to ERROR. Any other
        // state gives no feedback.
        when (uiState) {
            is RemarkUiState.Done -> scanFeedback(ScanOutcome.APPLIED)
            is RemarkUiState.ErrorCode,
            is RemarkUiState.ErrorPrinter,
            is RemarkUiState.NoPrinter -> scanFeedback(ScanOutcome.ERROR)
            else -> Unit
        }
    }
    ScreenScaffold(title = stringResource(R.string.remark_title), onBack = onBack) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(Dimens.spaceLg),
        ) {
            // Only this branch shows the history list; the narrow branch collects lastPrinted but
            // never displays it.
            if (expanded) {
                // Wide layout: status ~60% | printed history ~40%.
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLg),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The 0.6 and 0.4 weights split the width left after the spacing gap in a 3:2
                    // ratio. For example, 500dp of remaining width gives the status column 300dp
                    // and the pane 200dp.
                    Column(
                        modifier = Modifier
                            .weight(0.6f)
                            .fillMaxHeight(),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLg),
                    ) {
                        // The second argument is true here and false in the narrow layout, so
                        // StatusHero receives which layout it sits in.
                        StatusHero(uiState, true, onOpenSettings, viewModel)
                        ScanFallback(viewModel)
                    }
                    ShiftFeedPane(
                        count = count,
                        history = lastPrinted,
                        autoPrint = autoPrint,
                        onAutoPrint = { viewModel.setAutoPrint(it) },
                        modifier = Modifier
                            .weight(0.4f)
                            .fillMaxHeight(),
                    )
                }
            } else {
                // Narrow layout: status fills the free space, then shift row and scan fallback.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLg),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Weight 1f gives the hero all vertical space left after ShiftRow and
                    // ScanFallback are measured. This keeps those two below it at their natural
                    // height.
                    StatusHero(uiState, false, onOpenSettings, viewModel, Modifier.weight(1f))
                    ShiftRow(count, autoPrint) { viewModel.setAutoPrint(it) }
                    ScanFallback(viewModel)
                }
            }
        }
    }
}

/** Shift counter and auto-print switch. */
@Composable
private fun ShiftRow(count: Int, autoPrint: Boolean, onAutoPrint: (Boolean) -> Unit) {
    // SpaceBetween puts the counter and the switch at opposite edges. When both do not fit on one
    // line, FlowRow wraps the switch onto the next line, where it stays vertically centred.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalArrangement = Arrangement.Center,
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        ShiftCounter(label = stringResource(R.string.remark_printed_label), count = count)
        AutoSwitch(autoPrint, onAutoPrint)
    }
}

/** Labelled auto-print switch; the label doubles as the switch's content description. */
@Composable
private fun AutoSwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    val autoLabel = stringResource(R.string.remark_label_auto)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = autoLabel,
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Spacer(Modifier.width(Dimens.spaceXs))
        // The visible Text is a separate node, so the same label is set as the switch's content
        // description. This lets accessibility services name the switch itself.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.semantics { contentDescription = autoLabel },
        )
    }
}

/**
 * Side pane for wide layouts: shift row on top, then the list of printed
 * entries, or an empty-state text when there are none.
 */
@Composable
private fun ShiftFeedPane(
    count: Int,
    history: List<RemarkPrintedEntry>,
    autoPrint: Boolean,
    onAutoPrint: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remember keeps one formatter across recompositions, with the default locale read once at
    // first composition. The same instance is handed to every PrintedEntryItem.
    val timeFmt = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = Dimens.elevCard),
    ) {
        Column(modifier = Modifier.padding(Dimens.spaceMd)) {
            ShiftRow(count, autoPrint, onAutoPrint)
            Spacer(Modifier.height(Dimens.spaceMd))
            // An empty history shows a hint text instead of an empty list, so the pane never looks
            // blank below the shift row.
            if (history.isEmpty()) {
                Text(
                    text = stringResource(R.string.remark_history_empty),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                // The lazy list composes only the entries that are on screen, which keeps long
                // shift histories cheap. Spacing between items uses the small gap.
                LazyColumn(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs)) {
                    items(history) { entry -> PrintedEntryItem(entry, timeFmt) }
                }
            }
        }
    }
}

/** Manual scan fallback; each scanned code is passed to the view model. */
@Composable
private fun ScanFallback(viewModel: RemarkViewModel) {
    val hint = stringResource(R.string.scan_target_marking)
    // Every code the scan input reports is forwarded to viewModel.onScan. Any state change that
    // results comes back through uiState and can fire the feedback effect in RemarkScreen.
    rememberScanInput(hint, true, { code -> viewModel.onScan(code) })
}
