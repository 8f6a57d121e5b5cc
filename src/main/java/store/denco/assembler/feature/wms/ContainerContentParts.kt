/*
 * Draws the container-content screen from WmsContainerContentViewModel.UiState: a header card for
 * the unit, the contents list, and a typed item search pane. ContentsPane gets its lines from
 * state.contentLines() and draws one ContentRow per line; each row takes its footer from rowNote
 * and its ink from statusLabel and statusColor. Every user action goes back out through the
 * lambdas passed in, such as opening a row, retrying a row or the contents, changing the query,
 * searching and picking a result. The only state kept here is a remembered BringIntoViewRequester,
 * which scrolls the highlighted line into view while the dock is open.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceContentItemDto
import store.denco.assembler.data.wms.InventorySearchResult
import store.denco.assembler.feature.wms.component.IdentityPhoto
import store.denco.assembler.feature.wms.component.VariantLine
import store.denco.assembler.feature.wms.stock.hasTwin
import store.denco.assembler.feature.wms.stock.twinsByName
import store.denco.assembler.ui.WidthClass
import store.denco.assembler.ui.component.OutcomeTone
import store.denco.assembler.ui.component.ScanOutcomeBanner
import store.denco.assembler.ui.component.outcomeInk
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/** Container identity, type/lifecycle/content summary, owner and placement,
 *  position totals and the overdue badge. Draws nothing without a unit. */
@Composable
fun ContainerHeader(
    state: WmsContainerContentViewModel.UiState,
) {
    // Without a unit the composable returns before drawing anything, so the card is not even laid
    // out.
    val unit = state.unit ?: return
    val context = LocalContext.current
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        ) {
            Text(
                text = unit.code,
                style = MaterialTheme.typography.headlineSmall
                    .tnum(),
                // A code keeps its one line and clips rather than ellipsizes.
                overflow = TextOverflow.Clip,
                maxLines = 1,
            )
            // The three labels are joined with a middle dot in a fixed order, type then lifecycle
            // then content state, each resolved through the Android context.
            Text(
                text = "${typeLabel(context, unit.huType)} · " +
                    "${lifecycleLabel(context, unit.lifecycle)} · " +
                    contentLabel(context, unit.contentState),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The location label already held in state takes priority; only when it is null is a
            // placement label built from unit.locationId.
            Text(
                text = "${ownerLabel(context, unit)} · " +
                    (state.locationLabel
                        ?: placementLabel(context, unit.locationId)),
                style = MaterialTheme.typography.bodyLarge,
            )
            // Uses the same positions and totalUnits values as the caption in ContentsPane, so the
            // header and the list always agree.
            Text(
                text = stringResource(
                    R.string.wms_container_content_positions_line,
                    state.positions,
                    state.totalUnits,
                ),
                style = MaterialTheme.typography.titleMedium
                    .tnum(),
            )
            // The badge is added as a last line only for an overdue unit; otherwise the column
            // ends with the totals.
            if (unit.isOverdue) OverdueBadge()
        }
    }
}

/** Row-status label; null for confirmed rows. */
@Composable
fun statusLabel(
    status: WmsContainerContentViewModel.RowStatus,
): String? = when (status) {
    // CONFIRMED maps to null, which makes rowNote fall through to the new-line mark or the owner
    // name instead of showing a status word.
    WmsContainerContentViewModel.RowStatus.SENDING ->
        stringResource(R.string.wms_container_content_status_sending)
    WmsContainerContentViewModel.RowStatus.WARNING ->
        stringResource(R.string.wms_container_content_status_warning)
    WmsContainerContentViewModel.RowStatus.FAILED ->
        stringResource(R.string.wms_container_content_status_failed)
    WmsContainerContentViewModel.RowStatus.CONFIRMED -> null
}

/** Status ink; failures use the theme error color. */
@Composable
fun statusColor(
    status: WmsContainerContentViewModel.RowStatus,
): Color = when (status) {
    // Every status gets an ink, including CONFIRMED (Ok tone); ContentRow applies it only to lines
    // that carry an own scan row.
    WmsContainerContentViewModel.RowStatus.SENDING ->
        outcomeInk(OutcomeTone.Neutral)
    WmsContainerContentViewModel.RowStatus.WARNING ->
        outcomeInk(OutcomeTone.Warn)
    WmsContainerContentViewModel.RowStatus.FAILED ->
        MaterialTheme.colorScheme.error
    WmsContainerContentViewModel.RowStatus.CONFIRMED ->
        outcomeInk(OutcomeTone.Ok)
}

/** One content line: identity, quantity with a status or provenance note
 *  and, for a failed own send, its message and a retry button. The card is
 *  tappable when [onOpen] is given; [modifier] anchors the scroll-into-view. */
@Composable
fun ContentRow(
    line: ContentLine,
    widthClass: WidthClass,
    enabled: Boolean,
    onOpen: (() -> Unit)?,
    onRetry: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Identity supplies the variant, name and image URL used below; the quantity and note come
    // from the line itself.
    val identity = line.item.identity()
    // A highlighted line gets a tinted card.
    val cardColors = if (line.highlighted) {
        CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
        )
    } else {
        CardDefaults.cardColors()
    }
    // The caller's modifier comes first in the chain, so a bringIntoViewRequester anchor covers
    // the whole card.
    val rowModifier = modifier
        .fillMaxWidth()
        .heightIn(min = Dimens.rowPlainMinHeight)
    // Only a non-null onOpen makes the card clickable; enabled false keeps the click handler
    // attached but ignores taps.
    val activeModifier = if (onOpen != null) {
        rowModifier.clickable(enabled = enabled, onClick = onOpen)
    } else {
        rowModifier
    }
    Card(
        modifier = activeModifier,
        colors = cardColors,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.spaceMd),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
            verticalAlignment = Alignment.Top,
        ) {
            // On compact width the photo is left out so that the text column gets the full row.
            if (widthClass != WidthClass.Compact) {
                IdentityPhoto(identity.imageUrl, Dimens.photoIdentityRow)
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
            ) {
                VariantLine(
                    text = identity.variant,
                    style = MaterialTheme.typography.titleMedium.tnum(),
                    stepDownStyle = MaterialTheme.typography.bodyMedium.tnum(),
                )
                Text(
                    text = identity.name,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // The quantity line is colored by the own row's status, for example SENDING gives
                // neutral ink with the sending label; a line with no own row falls back to
                // onSurfaceVariant.
                Text(
                    text = stringResource(
                        R.string.wms_container_content_row_line,
                        line.quantity,
                        rowNote(line = line),
                    ),
                    style = MaterialTheme.typography.bodyMedium.tnum(),
                    color = line.own?.status
                        ?.let { statusColor(status = it) }
                        ?: MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The message and retry only appear when the own row has FAILED; a null message is
                // shown as empty text rather than hidden.
                line.own?.takeIf {
                    it.status == WmsContainerContentViewModel.RowStatus.FAILED
                }?.let { own ->
                    Text(
                        text = own.message.orEmpty(),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.error,
                    )
                    // The retry button is drawn only if a handler is given; ContentsPane passes
                    // none for rows from history, so those show the message alone.
                    onRetry?.let {
                        OutlinedButton(
                            onClick = it,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = Dimens.targetSecondary),
                            enabled = enabled,
                        ) {
                            Text(stringResource(R.string.scan_action_retry))
                        }
                    }
                }
            }
        }
    }
}

/** Row footer: the status label if any, else the new-line mark, else the
 *  owner name. */
@Composable
private fun rowNote(
    line: ContentLine,
): String = line.own?.status?.let { statusLabel(it) }
    ?: if (line.isNew) {
        // Reached when the line has no own row or its status is CONFIRMED and statusLabel gives
        // null; a new line is marked, any other shows its owner name.
        stringResource(R.string.wms_container_qty_row_new)
    } else {
        line.item.ownerName
    }

/** Contents block: caption, truncation note, and the error, loading, list
 *  or empty state. */
@Composable
fun ContentsPane(
    state: WmsContainerContentViewModel.UiState,
    widthClass: WidthClass,
    scannerPresent: Boolean,
    onOpenRow: (PlaceContentItemDto) -> Unit,
    onRetryRow: (WmsContainerContentViewModel.ScanRow) -> Unit,
    onRetryContents: () -> Unit,
) {
    // The lines are derived once per composition, and the same list drives the emptiness checks
    // and the rows below.
    val lines = state.contentLines()
    Text(
        text = stringResource(
            R.string.wms_container_contents_caption,
            state.positions,
            state.totalUnits,
        ),
        style = MaterialTheme.typography.titleMedium
            .tnum(),
    )
    // The note appears only when the contents report truncation, and gives totalLines, the full
    // count on the server side.
    state.contents?.takeIf { it.truncated }?.let {
        Text(
            text = stringResource(R.string.wms_container_contents_truncated, it.totalLines),
            style = MaterialTheme.typography.bodyMedium.tnum(),
            color = outcomeInk(OutcomeTone.Warn),
        )
    }
    when {
        // A failed read shows the error and a retry instead of an empty list.
        state.contentsError != null -> {
            // The error branch is checked first, so a failed read hides any lines that are already
            // loaded and offers a retry of the whole contents.
            ScanOutcomeBanner(
                text = state.contentsError.what,
                tone = OutcomeTone.Warn,
                modifier = Modifier.fillMaxWidth(),
                detail = state.contentsError.next,
                titleMaxLines = Int.MAX_VALUE,
            )
            OutlinedButton(
                onClick = onRetryContents,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.targetSecondary),
            ) { Text(stringResource(R.string.scan_action_retry)) }
        }
        // The loading text shows only while there are no lines yet; during a reload with lines
        // present, the list stays visible.
        lines.isEmpty() && state.contentsLoading -> Text(
            text = stringResource(R.string.wms_container_contents_loading),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        lines.isNotEmpty() -> {
            // While the dock is open, the highlighted line is scrolled into view.
            val sortedRequester = remember { BringIntoViewRequester() }
            // The key is the inventoryItemId of the first highlighted line, or null when nothing
            // is highlighted, in which case no row gets the requester.
            val scannedKey = lines.firstOrNull { it.highlighted }
                ?.item?.inventoryItemId
            val dockOpen = state.dockOpen
            // The effect restarts whenever the dock opens or closes or the highlighted item
            // changes, so a new scan with the dock open scrolls to that row again.
            LaunchedEffect(dockOpen, scannedKey) {
                if (state.dockOpen && scannedKey != null) sortedRequester.bringIntoView()
            }
            // Rows are disabled while state.loading is set, which blocks both opening and retrying
            // during a load.
            lines.forEach { line ->
                ContentRow(
                    line = line,
                    widthClass = widthClass,
                    enabled = !state.loading,
                    // Only lines with a write code open; the rest stay inert.
                    onOpen = line.item.writeCode()?.let { { onOpenRow(line.item) } },
                    // Rows from history get no retry.
                    onRetry = line.own
                        ?.takeUnless { it.fromHistory }?.let { { onRetryRow(it) } },
                    modifier = if (line.item.inventoryItemId == scannedKey) {
                        Modifier.bringIntoViewRequester(sortedRequester)
                    } else {
                        Modifier
                    },
                )
            }
        }
        else -> {
            // Reached only with no error, no lines and no load in progress, i.e. a container read
            // that returned nothing.
            Text(
                text = stringResource(R.string.wms_container_contents_empty_title),
                style = MaterialTheme.typography.titleMedium,
            )
            // The detail text depends on whether a hardware scanner is present, with a separate
            // wording for manual entry.
            Text(
                text = stringResource(
                    if (scannerPresent) {
                        R.string.wms_container_contents_empty_detail
                    } else {
                        R.string.wms_container_contents_empty_detail_manual
                    },
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Typed item search: query field, back and search actions, error banner and
 *  result cards. Search is enabled only with a non-blank query and no search
 *  in flight. */
@Composable
fun ContentSearchPane(
    state: WmsContainerContentViewModel.UiState,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    onPick: (InventorySearchResult) -> Unit,
    onBack: () -> Unit,
) {
    // The field shows state.searchQuery, so typing only appears once onQueryChange has updated the
    // state.
    OutlinedTextField(
        value = state.searchQuery,
        onValueChange = onQueryChange,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetSecondary),
        // Disabled while a search is in flight.
        enabled = !state.searchLoading,
        label = { Text(stringResource(R.string.wms_container_search_prompt)) },
        singleLine = true,
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        verticalAlignment = Alignment.Top,
    ) {
        // Back is always enabled, even while a search is in flight.
        SecondaryAction(
            stringResource(R.string.wms_stock_action_back_to_scan),
            onBack,
            true,
        )
        // Search is disabled for a blank query such as "   " and while a search is loading; for
        // example "abc" with no search running enables it.
        PrimaryAction(
            stringResource(R.string.pick_search_in_list),
            onSearch,
            !state.searchLoading && state.searchQuery.isNotBlank(),
        )
    }
    // The error banner is drawn above any results still held in state, not instead of them.
    state.searchError?.let {
        ScanOutcomeBanner(
            text = it,
            tone = OutcomeTone.Warn,
            modifier = Modifier.fillMaxWidth(),
            titleMaxLines = Int.MAX_VALUE,
        )
    }
    // With null results nothing more is drawn; an empty list shows the empty message and stops
    // before the twin check.
    val results = state.searchResults ?: return
    if (results.isEmpty()) {
        Text(
            text = stringResource(R.string.wms_container_search_empty),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        return
    }
    // Results sharing a name are marked as twins so each card can tell them apart.
    val twinsByName = twinsByName(results.map { it.skuName })
    // Each card's click hands its own result to onPick; the twin flag is looked up by skuName in
    // the map built over all results.
    results.forEach { result ->
        SearchResultCard(
            item = result,
            twins = twinsByName.hasTwin(result.skuName),
            onClick = { onPick(result) },
        )
    }
}
