/*
 * Renders the screen for choosing a stock receipt, reached by scanning a code, tapping an open
 * receipt or tapping a client. SelectReceiptContent keeps the search text and the receipt fold
 * flag in saveable state and derives matches through filterEntry. It builds the scan bar, answer
 * zone, search field and list sections once, then places them in a two-pane row on expanded widths
 * or a single scrolling column otherwise. entrySections fills the list with a receipts section and
 * a clients section, each switching between skeletons, an error with retry, an empty note, a
 * no-match note or the rows themselves.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.withStyle
import store.denco.assembler.R
import store.denco.assembler.data.wms.ClientOut
import store.denco.assembler.data.wms.ReceiptBriefOut
import store.denco.assembler.ui.WidthClass
import store.denco.assembler.ui.component.CollapsibleScanInput
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Number of list items before the sticky search header in the compact layout (scan line and answer
 * zone), so index 2 is the search header itself.
 */
private const val HEAD_ITEMS = 2
/**
 * Receipts shown before the "more" row when no query is typed and the list has not been expanded.
 */
private const val RECEIPTS_FOLD = 5
/**
 * Placeholder rows added per section while that section's first load runs.
 */
private const val SKELETONS = 3

/**
 * Bottom-only padding so the last row clears the screen edge; shared by both layouts.
 */
private val listPadding = PaddingValues(bottom = Dimens.spaceMd)

/**
 * State is only read here, and every user action leaves through a callback, so the caller owns
 * loading, scanning and navigation. manualInput only sets whether the scan bar starts expanded.
 */
@Composable
fun SelectReceiptContent(
    state: ReceiveEntryViewModel.UiState,
    widthClass: WidthClass,
    onScan: (String) -> Unit,
    onSelect: (ReceiptBriefOut) -> Unit,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    manualInput: Boolean = false,
    onTapClient: (ClientOut) -> Unit = {},
    onChooseAdjust: (ClientOut, String?) -> Unit = { _, _ -> },
    onPickReason: (ClientOut?, AdjustChoice, String?) -> Unit = { _, _, _ -> },
    onFoundHere: (String?) -> Unit = {},
    onRetryClients: () -> Unit = {},
) {
    // Search text and the expanded receipt fold survive rotation and process recreation; both stay
    // local to this screen.
    var query by rememberSaveable { mutableStateOf("") }
    var moreReceipts by rememberSaveable { mutableStateOf(false) }
    // Refiltering runs only when receipts, clients or the raw query change, not on unrelated
    // recompositions.
    val matches = remember(state.receipts, state.clients, query) {
        filterEntry(state.receipts, state.clients, query)
    }
    val focus = remember { FocusRequester() }
    val list = rememberLazyListState()

    // focusSearch works as a counter: each new value from the view model asks for focus again, and
    // zero does nothing. runCatching absorbs the exception requestFocus throws when the requester
    // is not yet attached to the field.
    LaunchedEffect(state.focusSearch) {
        if (state.focusSearch > 0) runCatching { focus.requestFocus() }
    }
    // Any scan result other than None scrolls back to the top, so the answer zone under the scan
    // line is visible.
    LaunchedEffect(state.scanFeedback) {
        if (state.scanFeedback !is ReceiveEntryViewModel.ScanFeedback.None) {
            list.animateScrollToItem(0)
        }
    }
    // A new query pulls the list back up to the search header.
    LaunchedEffect(query) {
        // Example: with the list scrolled to item 10, typing jumps to item 2, leaving the sticky
        // search field at the top and the first section header just below it. At indexes 0 to 2
        // nothing moves.
        if (list.firstVisibleItemIndex > HEAD_ITEMS) list.scrollToItem(HEAD_ITEMS)
    }

    // The four pieces are built once as lambdas, so both layouts place the same composables with
    // the same callbacks.
    val scanBar: @Composable () -> Unit = {
        CollapsibleScanInput(
            label = stringResource(R.string.stk_scan_line),
            enabled = true,
            onScan = onScan,
            submitLabel = "\u2192",
            expanded = manualInput,
        )
    }
    val answer: @Composable () -> Unit = {
        EntryAnswerZone(
            state.scanFeedback,
            onSelect,
            onChooseAdjust,
            onPickReason,
            Modifier.padding(horizontal = Dimens.spaceXs),
            onFoundHere,
        )
    }
    // The keyboard search action submits the trimmed query as a scan only when isCodeQuery accepts
    // it; otherwise the text simply keeps filtering the list.
    val search: @Composable () -> Unit = {
        SearchField(query, { query = it }, focus) { if (isCodeQuery(query)) onScan(query.trim()) }
    }
    val sections: androidx.compose.foundation.lazy.LazyListScope.() -> Unit = {
        entrySections(
            state = state,
            matches = matches,
            query = query,
            moreReceipts = moreReceipts,
            onMore = { moreReceipts = true },
            onClear = { query = "" },
            onScan = onScan,
            onSelect = onSelect,
            onRefresh = onRefresh,
            onTapClient = onTapClient,
            onRetryClients = onRetryClients,
        )
    }

    // The list state is passed only to the compact LazyColumn, so the scroll effects above act on
    // that layout alone.
    if (widthClass == WidthClass.Expanded) {
        Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMd)) {
            // Left pane takes 45% of the width, capped at stkEntryLeftMax, and keeps scan, answer
            // and search always in view.
            Column(
                modifier = Modifier
                    .widthIn(max = Dimens.stkEntryLeftMax)
                    .weight(0.45f)
                    .padding(Dimens.spaceXs),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            ) {
                ScanLine()
                scanBar()
                answer()
                search()
            }
            LazyColumn(
                modifier = Modifier.weight(0.55f).fillMaxHeight(),
                contentPadding = listPadding,
                content = sections,
            )
        }
    } else {
        // imePadding keeps the list above the keyboard while typing in the search field.
        Column(modifier = modifier.imePadding()) {
            scanBar()
            LazyColumn(
                state = list,
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = listPadding,
            ) {
                // Item order here must agree with HEAD_ITEMS: two items, then the search header at
                // index 2.
                item(key = "scan-line") { ScanLine() }
                item(key = "answer") { answer() }
                // The search header sticks to the top while sections scroll beneath it; the
                // Surface gives it an opaque ground so rows do not show through.
                stickyHeader(key = "search") {
                    Surface(color = WarehouseTokens.stockGround) { search() }
                }
                sections()
            }
        }
    }
}

/** Scan prompt row. */
@Composable
private fun ScanLine() {
    // Non-interactive prompt; the icon is decorative, so it has no content description.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetMin)
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXxs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
    ) {
        Icon(Icons.Outlined.QrCodeScanner, contentDescription = null, tint = WarehouseTokens.stockInkSecondary)
        Text(
            stringResource(R.string.stk_scan_line),
            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.W500),
            color = WarehouseTokens.stockInk,
        )
    }
}

/**
 * Single-line search box tied to the shared FocusRequester; the keyboard shows a search key whose
 * action calls onFind.
 */
@Composable
private fun SearchField(
    query: String,
    onQuery: (String) -> Unit,
    focus: FocusRequester,
    onFind: () -> Unit,
) {
    OutlinedTextField(
        value = query,
        onValueChange = onQuery,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceXs, vertical = Dimens.spaceXs)
            .heightIn(min = Dimens.targetSecondary)
            .focusRequester(focus),
        enabled = true,
        singleLine = true,
        placeholder = { Text(stringResource(R.string.stk_search_hint)) },
        leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
        trailingIcon = if (query.isNotEmpty()) {
            {
                // The clear button exists only while there is text, and it resets the query
                // through the same onQuery path as typing.
                IconButton(onClick = { onQuery("") }) {
                    Icon(Icons.Outlined.Close, contentDescription = stringResource(R.string.stk_clear))
                }
            }
        } else {
            null
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onFind() }),
        shape = RoundedCornerShape(Dimens.radiusSm),
    )
}

/**
 * Branches are checked in order, so a refresh that is loading or has failed still shows any
 * receipts or clients already held instead of skeletons or the error.
 */
private fun LazyListScope.entrySections(
    state: ReceiveEntryViewModel.UiState,
    matches: EntryMatches,
    query: String,
    moreReceipts: Boolean,
    onMore: () -> Unit,
    onClear: () -> Unit,
    onScan: (String) -> Unit,
    onSelect: (ReceiptBriefOut) -> Unit,
    onRefresh: () -> Unit,
    onTapClient: (ClientOut) -> Unit,
    onRetryClients: () -> Unit,
) {
    // The trimmed copy is what folding, the no-match text, highlighting and the code lookup
    // receive.
    val q = query.trim()
    // The receipt count in the header is hidden while loading or after an error; SectionHeader
    // drops a null count.
    val loaded = !state.loading && state.error == null

    item("h-receipts") {
        SectionHeader(stringResource(R.string.stk_section_receipts), if (loaded) matches.receipts.size else null)
    }
    when {
        // Skeletons appear only on a first load with nothing held; keys rs0 to rs2 cannot clash
        // with the r- receipt keys.
        state.loading && state.receipts.isEmpty() -> items(SKELETONS, key = { "rs$it" }) { Skeleton() }
        state.error != null && state.receipts.isEmpty() -> item("r-err") {
            NoteRow(state.error, stringResource(R.string.action_retry), onRefresh)
        }
        state.receipts.isEmpty() -> item("r-empty") { EmptyReceiptList() }
        matches.receipts.isEmpty() -> item("r-none") { NoMatch(q, onClear, onScan) }
        else -> {
            // Typing a query or tapping "more" shows every match; otherwise at most five. Example:
            // 8 matches, empty query, not expanded gives 5 rows and hidden = 3, so a "more" row
            // reading 3 follows. With 4 matches, hidden is 0 and no row is added.
            val shown = if (moreReceipts || q.isNotEmpty()) matches.receipts else matches.receipts.take(RECEIPTS_FOLD)
            // Keys come from receipt ids, and LazyColumn requires keys to be unique, so two
            // receipts sharing an id would fail at layout time.
            items(shown.size, key = { "r-${shown[it].id}" }) { i -> Group { LaunchReceiptRow(shown[i], onSelect) } }
            val hidden = matches.receipts.size - shown.size
            if (hidden > 0) {
                // Once tapped, moreReceipts stays true for this screen; clearing the query does
                // not fold the list again.
                item("r-more") { NoteRow(stringResource(R.string.stk_more_receipts, hidden), onClick = onMore) }
            }
        }
    }

    item("h-clients") { SectionHeader(stringResource(R.string.stk_section_clients), null) }
    // Company ids that own at least one loaded receipt; clients in this set get the has-receipt
    // badge. Receipts with no owner id are skipped.
    val withLaunch = state.receipts.mapNotNull { it.ownerCompanyId }.toSet()
    // Recent clients appear only with an empty query. They pass an empty query, so nothing is
    // highlighted, and use rc- keys, so a client listed both here and below does not collide on
    // keys.
    if (q.isEmpty() && state.recent.isNotEmpty()) {
        item("h-recent") {
            SubHeader(stringResource(R.string.stk_section_recent_clients), null)
        }
        items(state.recent.size, key = { "rc-${state.recent[it].companyId}" }) { i ->
            Group {
                val client = state.recent[i]
                ClientRow(client, "", client.companyId in withLaunch) { onTapClient(client) }
            }
        }
        // The all-clients count is the full client list size, not the number of matches.
        item("h-all") { SubHeader(stringResource(R.string.stk_all_clients), state.clients.size) }
    }
    when {
        // Same fallback order as receipts: skeletons, then error with retry, then empty note, each
        // only when no clients are held.
        state.clientsLoading && state.clients.isEmpty() ->
            items(SKELETONS, key = { "cs$it" }) { Skeleton() }

        state.clientsError != null && state.clients.isEmpty() ->
            item("c-err") { NoteRow(state.clientsError, stringResource(R.string.action_retry), onRetryClients) }

        state.clients.isEmpty() -> item("c-empty") { EmptyClientList() }

        // With no query and no matches nothing is added under the header. With a query, the
        // no-match row only offers clearing, because no onScan is passed here.
        matches.clients.isEmpty() -> if (q.isNotEmpty()) {
            item("c-none") { NoMatch(q, onClear) }
        }

        else -> {
            val shown = matches.clients
            items(shown.size, key = { "c-${shown[it].companyId}" }) { i ->
                Group {
                    val client = shown[i]
                    ClientRow(client, q, client.companyId in withLaunch) { onTapClient(client) }
                }
            }
        }
    }
}

/** Section divider; [count] is hidden when null. */
@Composable
private fun SectionHeader(text: String, count: Int?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = Dimens.spaceMd, end = Dimens.spaceMd, top = Dimens.spaceSm, bottom = Dimens.spaceXxs),
    ) {
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W600),
            color = WarehouseTokens.stockInkSecondary,
        )
        if (count != null) {
            Text(count.toString(), style = MaterialTheme.typography.bodyMedium, color = WarehouseTokens.stockInkSecondary)
        }
    }
}

/**
 * Draws exactly as SectionHeader.
 */
@Composable
private fun SubHeader(text: String, count: Int?) = SectionHeader(text, count)

/**
 * Loading placeholder with the same minimum height and shape as a real row, holding a bar 60%
 * wide.
 */
@Composable
private fun Skeleton() {
    Group {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetSecondary)
                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(Dimens.radiusSm))
                .padding(horizontal = Dimens.spaceSm),
            contentAlignment = Alignment.CenterStart,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.6f)
                    .heightIn(min = Dimens.spaceXs)
                    .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(Dimens.radiusXs)),
            )
        }
    }
}

/**
 * Shared padding wrapper, so rows, notes and skeletons line up in the list.
 */
@Composable
private fun Group(content: @Composable () -> Unit) {
    Column(modifier = Modifier.padding(horizontal = Dimens.spaceXs, vertical = Dimens.spaceXxxs)) {
        content()
    }
}

/** A non-entity line: a prompt, not a button. It is only clickable when [onClick] is set. */
@Composable
private fun NoteRow(text: String, action: String? = null, onClick: (() -> Unit)? = null, sub: String? = null) {
    // Surface needs a non-null click handler, so a no-op stands in while enabled = false keeps the
    // row inert when onClick is null.
    val tap = onClick ?: {}
    Group {
        Surface(
            onClick = tap,
            enabled = onClick != null,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetSecondary),
            shape = RoundedCornerShape(Dimens.radiusSm),
            color = MaterialTheme.colorScheme.surface,
        ) {
            Row(
                modifier = Modifier.padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(text, style = MaterialTheme.typography.bodyLarge, color = WarehouseTokens.stockIdleInk)
                    if (sub != null) {
                        Text(
                            sub,
                            style = MaterialTheme.typography.bodyMedium,
                            color = WarehouseTokens.stockInkSecondary,
                        )
                    }
                }
                // The action label is plain text; the whole row is the tap target.
                if (action != null) {
                    Text(
                        action,
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.W600),
                        color = WarehouseTokens.stockAccentText,
                    )
                }
            }
        }
    }
}

/**
 * The no-match note names the query, and tapping it clears the search.
 */
@Composable
private fun NoMatch(query: String, onClear: () -> Unit, onScan: ((String) -> Unit)? = null) {
    NoteRow(
        text = stringResource(R.string.stk_no_match, query),
        action = stringResource(R.string.stk_clear),
        onClick = onClear,
    )

    // A code-shaped query that matched nothing can still be looked up as a scanned code.
    if (onScan != null && isCodeQuery(query)) {
        // The find-by-code button sends the query as given, which entrySections has already
        // trimmed.
        Group {
            TextButton(
                onClick = { onScan(query) },
                modifier = Modifier.heightIn(min = Dimens.targetMin),
            ) {
                Text(stringResource(R.string.stk_find_by_code, query))
            }
        }
    }
}

/** A client name row with the matched part of [query] in bold. */
@Composable
internal fun ClientRow(out: ClientOut, query: String, hasReceipt: Boolean, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetSecondary),
        shape = RoundedCornerShape(Dimens.radiusSm),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            Text(
                text = highlight(out.name, query),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
                color = WarehouseTokens.stockInk,
            )
            // Badge is shown when the caller found a loaded receipt owned by this client.
            if (hasReceipt) {
                Surface(shape = CircleShape, color = WarehouseTokens.stockAccentSubtle) {
                    Text(
                        text = stringResource(R.string.stk_has_receipt),
                        modifier = Modifier.padding(horizontal = Dimens.spaceXs, vertical = Dimens.spaceXxxs),
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W600),
                        color = WarehouseTokens.stockAccentText,
                    )
                }
            }
            Icon(
                Icons.Outlined.ChevronRight,
                contentDescription = null,
                tint = WarehouseTokens.stockInkSecondary,
                modifier = Modifier.size(Dimens.iconButton),
            )
        }
    }
}

/** An open receipt: owner, number with date, and the received count against the plan. */
@Composable
internal fun ReceiptRow(receipt: ReceiptBriefOut, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetSecondary),
        shape = RoundedCornerShape(Dimens.radiusSm),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            Column(Modifier.weight(1f)) {
                // Owner name falls back to a generic supplier label when null.
                Text(
                    text = receipt.ownerName ?: stringResource(R.string.rcv_supplier_fallback),
                    style = MaterialTheme.typography.bodyLarge,
                    color = WarehouseTokens.stockInk,
                )
                // The subtitle combines the receipt number with the creation day and month
                // formatted by dayMonth.
                Text(
                    text = stringResource(R.string.rcv_entry_sub, receipt.receiptNumber, dayMonth(receipt.createdAt)),
                    style = MaterialTheme.typography.bodyMedium,
                    color = WarehouseTokens.stockInkSecondary,
                )
            }
            // Progress appears only when the receipt has a planned quantity. Both figures go
            // through fmtQty: the received figure, a space, then the "of" string holding the
            // expected figure.
            receipt.expectedQty?.let {
                Text(
                    text = fmtQty(receipt.receivedQty) + " " + stringResource(R.string.rcv_entry_of_pcs, fmtQty(it)),
                    style = MaterialTheme.typography.bodyMedium,
                    color = WarehouseTokens.stockInkSecondary,
                )
            }
            Icon(
                Icons.Outlined.ChevronRight,
                contentDescription = null,
                tint = WarehouseTokens.stockInkSecondary,
                modifier = Modifier.size(Dimens.iconButton),
            )
        }
    }
}

/**
 * Binds the receipt into the click, so onSelect gets back the receipt that was tapped.
 */
@Composable
private fun LaunchReceiptRow(receipt: ReceiptBriefOut, onSelect: (ReceiptBriefOut) -> Unit) =
    ReceiptRow(receipt = receipt, onClick = { onSelect(receipt) })

/**
 * Empty notes carry no action and no click handler, so they render inert.
 */
@Composable
private fun EmptyReceiptList() = NoteRow(stringResource(R.string.wms_receiving_empty_body))

@Composable
private fun EmptyClientList() = NoteRow(stringResource(R.string.wms_stock_search_empty_title))

/** Bold the matched run. */
private fun highlight(name: String, query: String): AnnotatedString = buildAnnotatedString {
    // Both sides are lowercased for a case-insensitive search. A blank query skips matching, and
    // only the first occurrence is bolded.
    val i = if (query.isBlank()) -1 else name.lowercase().indexOf(query.lowercase())
    if (i < 0) {
        append(name)
        return@buildAnnotatedString
    }
    // Example: name "Alpha Store", query "store" gives i = 6: "Alpha " plain, "Store" bold in the
    // name's own casing, then an empty tail.
    append(name.substring(0, i))
    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
        append(name.substring(i, i + query.length))
    }
    append(name.substring(i + query.length))
}
