package store.denco.assembler.feature.wms.kiz

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.scan.ScanBus
import store.denco.assembler.data.wms.KizLine
import store.denco.assembler.feature.wms.receive.fmtQty
import store.denco.assembler.ui.component.DencoAsyncImage
import store.denco.assembler.ui.component.ScreenAction
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.component.ScreenState
import store.denco.assembler.ui.theme.Dimens

/**
 * «Проверка КИЗ» — the receipt's KIZ lines and whether their marked units were entered.
 *
 * Shows the list of lines to check with an "all / open only" filter; tapping a line opens
 * its detail step ([KizLineScreen]).
 */
@Composable
fun KizCheckScreen(
    receiptId: String,
    onClose: () -> Unit,
    viewModel: KizCheckViewModel = hiltViewModel(),
) {
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    // Keyed on the receipt id: it loads on first composition and again only when the id changes,
    // not on every recomposition.
    LaunchedEffect(receiptId) { viewModel.load(receiptId) }

    // Scans go to the view model. Codes that arrived before the screen started collecting
    // are drained first, so they are not lost.
    LaunchedEffect(viewModel) {
        // Drain before collecting: the collect call keeps this effect suspended while it runs, so
        // a drain placed after it would wait behind it.
        ScanBus.drainPending().forEach { viewModel.onScan(it.code) }
        ScanBus.events.collect { viewModel.onScan(it.code) }
    }

    // One back path for the in-screen hop: a back on the detail step returns to the list,
    // and only a back on the list closes the screen.
    val goBack = { if (!viewModel.back()) onClose() }
    // The same goBack is handed to the detail step and the scaffold, so system back and the
    // toolbar arrow take one path.
    BackHandler(onBack = goBack)

    val line = ui.line

    if (line != null) {
        KizLineScreen(
            ui = ui,
            line = line,
            onBack = goBack,
            onDismiss = viewModel::dismissVerdict,
            onProblem = viewModel::reportProblem,
            onGoTo = viewModel::goToTarget,
        )
        // While a line is open, the list and its scaffold are not composed at all.
        return
    }

    // One branch per screen state, so a failed load is an error with a Retry and the empty
    // state is reachable only for a loaded receipt that really has no KIZ lines.
    val kizLines = ui.state?.let { kizLinesToCheck(it) }.orEmpty()
    ScreenScaffold(
        title = stringResource(R.string.kiz_list_title),
        onBack = goBack,
        state = when {
            // Order matters: loading is checked first, so a reload shows Loading even while an
            // older state is still held.
            ui.loading -> ScreenState.Loading
            // A null state after loading is treated as a failure; without a message from the view
            // model, the generic text is shown.
            ui.state == null -> ScreenState.Error(
                title = ui.message ?: stringResource(R.string.kiz_load_failed),
                detail = stringResource(R.string.kiz_load_failed_todo),
                action = ScreenAction(stringResource(R.string.action_retry)) { viewModel.load(receiptId) },
            )
            kizLines.isEmpty() -> ScreenState.Empty(
                title = stringResource(R.string.kiz_empty_title),
                detail = stringResource(R.string.kiz_empty_detail),
            )
            else -> ScreenState.Content
        },
    ) { padding ->
        KizList(kizLines, Modifier.padding(padding), onOpen = viewModel::open)
    }
}

@Composable
private fun KizList(lines: List<KizLine>, modifier: Modifier, onOpen: (String) -> Unit) {
    // Held in the saved-instance state, not `remember`, so the filter survives a rotation.
    var openOnly by rememberSaveable { mutableStateOf(false) }
    // Only the rows are filtered. Both chip counts below are always taken from the full list.
    val shown = if (openOnly) lines.filterNot { it.isDone() } else lines

    Column(modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            FilterChip(
                selected = !openOnly,
                onClick = { openOnly = false },
                label = { Text(stringResource(R.string.kiz_chip_all, lines.size)) },
            )
            // Counts open lines across all of them, so the number stays the same whichever chip is
            // selected.
            FilterChip(
                selected = openOnly,
                onClick = { openOnly = true },
                label = { Text(stringResource(R.string.kiz_chip_open, kizOpenCount(lines))) },
            )
        }

        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            // Keys are line ids, so each id must be unique in the list. A LazyColumn rejects
            // duplicate keys.
            items(shown, key = { it.lineId }) { line -> KizRow(line, onClick = { onOpen(line.lineId) }) }

            // Trailing gap so the last row does not sit flush against the bottom edge.
            item { Spacer(Modifier.height(Dimens.spaceMd)) }
        }
    }
}

/** One КИЗ line: thumbnail, names, status. The whole row is the tap target — the chevron is a hint only. */
@Composable
private fun KizRow(line: KizLine, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        // Floor only — the row grows with its content.
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.rowDemandMinHeight)
            .padding(horizontal = Dimens.spaceMd),
        shape = RoundedCornerShape(Dimens.radiusMd),
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        Row(
            modifier = Modifier
                .heightIn(min = Dimens.rowDemandMinHeight)
                .padding(Dimens.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        ) {
            KizPhoto(line.imageUrl, Dimens.photoThumb)
            Column(Modifier.weight(1f)) {
                Text(
                    rowHead(line),
                    maxLines = 1,
                    style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
                )
                Text(
                    line.name.orEmpty(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Done lines show no remainder. For open lines, waiting for print takes precedence
                // over the left count.
                if (!line.isDone()) {
                    Text(
                        if (line.waitsPrint) {
                            stringResource(R.string.kiz_row_waits_print)
                        } else {
                            stringResource(R.string.kiz_row_left, line.left.fmt())
                        },
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // No content description: the chevron is decorative, and the Surface carries the
            // click.
            Icon(Icons.Outlined.ChevronRight, contentDescription = null)
        }
    }
}

/**
 * The marked count once the line is done, otherwise how many were checked of the total.
 */
@Composable
private fun rowHead(line: KizLine): String =
    if (line.isDone()) stringResource(R.string.kiz_row_done, line.marked.fmt())
    else stringResource(R.string.kiz_row_checked, line.checked.fmt(), line.total.fmt())

@Composable
fun KizPhoto(url: String?, height: Dp) =
    DencoAsyncImage(url, sizeOverride = height)

/**
 * Counts on this screen go through the same formatter as receiving.
 */
fun Int.fmt(): String = fmtQty(this)
