/*
 * Renders the barcode-binding step of the receive-put flow from the bindSheet part of
 * ReceiveWorkUiState and passes every user action to ReceiveWorkViewModel, keeping no state of its
 * own. Control goes from the top composable either to the confirm view for a selected candidate or
 * to the list view, whose body picks among skeleton bars, an error row, two empty states and the
 * grouped candidate cards. Typing, the clear icon, the clear button and retry all call
 * putBindSearch, so the view model owns the query, loading flags and results. Tapping a size chip
 * calls putBindSelect, and the sheet switches to the confirm step once the state carries a
 * selection.
 */
package store.denco.assembler.feature.wms.receive

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.data.wms.BindCandidateOut
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.StockSkeletonTint
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Number of placeholder bars drawn while candidates load; it is a fixed count and does not depend
 * on how many results are expected.
 */
private const val BIND_SKELETONS = 5

/**
 * Sheet for binding a scanned barcode to a catalog candidate: search, pick a size, then confirm.
 *
 * - Fills the remaining height of the surrounding column (`weight(1f)`).
 * - The header shows only the last 4 digits of the barcode.
 * - Candidates are grouped by model (`articleHead`, falling back to `skuCode`, plus name); the
 *   leading run of candidates without a factory code forms the emphasized "hot" section, the
 *   rest follow in a second section. Each model renders its size chips inline in a FlowRow.
 */
@Composable
fun ColumnScope.ReceivePutBindSheet(
    state: ReceiveWorkUiState,
    viewModel: ReceiveWorkViewModel,
) {
    // With no bindSheet the function returns before anything is drawn, so the BackHandler below is
    // registered only while a sheet exists and back presses otherwise go to outer handlers.
    val sheet = state.put.bindSheet ?: return

    // Back closes the sheet, unless an assign is in flight (`busy`).
    BackHandler { if (!sheet.busy) viewModel.putBindBack() }

    // A non-null selection swaps the whole list view, including the header, the search field and
    // the banner, for the confirm step.
    val selected = sheet.selected
    Column(
        modifier = Modifier.fillMaxWidth().weight(1f).background(Color.White),
        horizontalAlignment = Alignment.Start,
    ) {
        if (selected != null) {
            // Confirm step for the chosen candidate.
            ReceivePutBindConfirm(sheet = sheet, candidate = selected)
        } else {
            BindListHeader(barcode = sheet.barcode)
            BindSearchField(query = sheet.query, onQuery = viewModel::putBindSearch)
            // The banner appears only when the state carries another code, and otherNotHere
            // chooses which of the two messages it shows.
            sheet.otherCode?.let { code ->
                BindOtherCodeBanner(code = code, notHere = sheet.otherNotHere)
            }
            // Retry reruns the search with the current query and clear searches with an empty
            // string, so both paths reuse the same view model entry point as typing.
            BindCandidateBody(
                sheet = sheet,
                onSelect = viewModel::putBindSelect,
                onRetry = { viewModel.putBindSearch(sheet.query) },
                onClear = { viewModel.putBindSearch("") },
            )
        }
    }
}

@Composable
private fun BindListHeader(barcode: String) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.SpaceMd, vertical = Dimens.SpaceSm),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.rcvput_bind_title),
            style = TextStyle(fontSize = 20.sp, lineHeight = 26.sp, fontWeight = FontWeight.W700),
            color = WarehouseTokens.stockInk,
        )
        // takeLast returns the whole string when the barcode has fewer than 4 characters, so "12"
        // is shown as "…12", still with the ellipsis.
        Text(
            // Only the last 4 digits of the barcode are shown.
            text = stringResource(R.string.rcvput_bind_subtitle, "…" + barcode.takeLast(4)),
            style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
            color = WarehouseTokens.stockInkSecondary,
        )
    }
}

@Composable
private fun BindSearchField(query: String, onQuery: (String) -> Unit) {
    OutlinedTextField(
        value = query,
        onValueChange = onQuery,
        modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.SpaceMd).heightIn(min = Dimens.TargetMin),
        placeholder = { Text(stringResource(R.string.rcvput_bind_search_placeholder)) },
        leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
        trailingIcon = {
            if (query.isNotEmpty()) {
                // Sends an empty query through the same callback as typing; the icon is present
                // only while the query is non-empty.
                IconButton(onClick = { onQuery("") }) {
                    Icon(Icons.Outlined.Close, contentDescription = stringResource(R.string.cd_clear_search))
                }
            }
        },
        singleLine = true,
    )
}

@Composable
private fun BindOtherCodeBanner(code: String, notHere: Boolean) {
    // The first padding sets the margin outside the tinted background and the second sets the
    // inner spacing around the text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.SpaceMd, vertical = Dimens.SpaceXxs)
            .background(WarehouseTokens.stockAttentionContainer, RoundedCornerShape(Dimens.RadiusMd))
            .padding(Dimens.SpaceSm),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
        verticalAlignment = Alignment.Top,
    ) {
        // As in the header, a code of 4 characters or fewer is shown whole after the ellipsis.
        Text(
            // Only the last 4 digits of the other code are shown.
            text = stringResource(
                if (notHere) R.string.rcvput_bind_other_not_here else R.string.rcvput_bind_other_code,
                "…" + code.takeLast(4),
            ),
            style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
            color = WarehouseTokens.stockAttentionInk,
        )
    }
}

@Composable
private fun BindCandidateBody(
    sheet: BindSheetState,
    onSelect: (BindCandidateOut) -> Unit,
    onRetry: () -> Unit,
    onClear: () -> Unit,
) {
    // Branch order matters: loading wins over loadError, and both win over the emptiness checks,
    // so a stale error flag still shows skeletons while a reload runs.
    when {
        sheet.loading -> LazyColumn(modifier = Modifier.fillMaxWidth()) {
            items(BIND_SKELETONS) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.SpaceMd, vertical = Dimens.SpaceXxs)
                        .height(Dimens.SkeletonBar)
                        .background(WarehouseTokens.StockSkeletonTint, RoundedCornerShape(Dimens.RadiusMd)),
                )
            }
        }
        sheet.loadError -> BindError(onRetry = onRetry)
        // A typed query without matches offers to clear it; no candidates and no query means
        // there is nothing to bind.
        sheet.candidates.isEmpty() && sheet.query.isNotBlank() -> BindNoResults(
            query = sheet.query,
            onClear = onClear,
        )
        // Reached when candidates are empty and the query is blank, which includes a query of only
        // spaces, because isNotBlank is false for it.
        sheet.candidates.isEmpty() -> BindNoOrder()
        else -> BindGroups(
            candidates = sheet.candidates,
            query = sheet.query,
            onSelect = onSelect,
        )
    }
}

@Composable
private fun BindGroups(
    candidates: List<BindCandidateOut>,
    query: String,
    onSelect: (BindCandidateOut) -> Unit,
) {
    // The leading run of candidates without a factory code forms the hot section.
    val hotPrefix = candidates.takeWhile { !it.hasFactoryCode }
    // takeWhile stops at the first candidate with a factory code, so in [A, B, C(code), D] A and B
    // are hot while D goes to the rest section even though it has no factory code.
    val restStart = hotPrefix.size
    // The group key is the pair (articleHead or skuCode, name), so two candidates with the same
    // head but different names become separate cards. groupBy keeps first-appearance order, so
    // cards follow the server order.
    val groupedHot = hotPrefix.groupBy { (it.articleHead ?: it.skuCode) to it.name }
    val groupedRest = candidates.drop(restStart).groupBy { (it.articleHead ?: it.skuCode) to it.name }

    LazyColumn(modifier = Modifier.fillMaxWidth()) {
        // Each section header is added only when that section has at least one group, so an
        // all-hot or all-rest list shows a single header.
        if (groupedHot.isNotEmpty()) {
            item {
                Text(
                    text = stringResource(R.string.rcvput_bind_section_hot),
                    modifier = Modifier.fillMaxWidth().padding(
                        horizontal = Dimens.SpaceMd,
                        vertical = Dimens.SpaceSm,
                    ),
                    style = TextStyle(fontSize = 16.sp, lineHeight = 22.sp, fontWeight = FontWeight.W700),
                    color = WarehouseTokens.stockAccent,
                )
            }
            // The "hot" and "rest" tags keep item keys apart when the same head appears in
            // both sections.
            groupedHot.forEach { (head, sizes) ->
                item(key = "hot" to head) {
                    // head is the grouping pair: first is the article head or sku code, and second
                    // is the model name.
                    BindModelCard(
                        head = head.first,
                        name = head.second,
                        sizes = sizes,
                        query = query,
                        emphasized = true,
                        onSelect = onSelect,
                    )
                }
            }
        }
        // Within one section every key is unique because groupBy merges equal pairs, so only the
        // section tag is needed to keep keys distinct across sections.
        if (groupedRest.isNotEmpty()) {
            item {
                Text(
                    text = stringResource(R.string.rcvput_bind_section_rest),
                    modifier = Modifier.fillMaxWidth().padding(
                        horizontal = Dimens.SpaceMd,
                        vertical = Dimens.SpaceSm,
                    ),
                    style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
                    color = WarehouseTokens.stockInkSecondary,
                )
            }
            groupedRest.forEach { (head, sizes) ->
                item(key = "rest" to head) {
                    BindModelCard(
                        head = head.first,
                        name = head.second,
                        sizes = sizes,
                        query = query,
                        emphasized = false,
                        onSelect = onSelect,
                    )
                }
            }
        }
    }
}

@Composable
private fun BindModelCard(
    head: String,
    name: String,
    sizes: List<BindCandidateOut>,
    query: String,
    emphasized: Boolean,
    onSelect: (BindCandidateOut) -> Unit,
) {
    // The outer padding spaces the cards apart and the inner padding keeps the text and chips off
    // the rounded background; emphasized cards get the accent tint and the others plain white.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.SpaceMd, vertical = Dimens.SpaceXxs)
            .background(
                if (emphasized) WarehouseTokens.stockAccentSubtle else Color.White,
                RoundedCornerShape(Dimens.RadiusMd),
            )
            .padding(Dimens.SpaceSm),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = highlightMatch(head, query),
            style = TextStyle(fontSize = 18.sp, lineHeight = 22.sp, fontWeight = FontWeight.W700),
            color = WarehouseTokens.stockInk,
        )
        Text(
            text = name,
            style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
            color = WarehouseTokens.stockInkSecondary,
        )
        Spacer(Modifier.size(Dimens.SpaceXs))
        // All of a model's sizes as chips inline, wrapping as needed.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
        ) {
            // Chips keep the candidates' order within the group. A candidate with no size is
            // labelled with its skuCode, and each chip selects exactly its own candidate.
            sizes.forEach { candidate ->
                SizeChip(
                    label = candidate.size ?: candidate.skuCode,
                    onClick = { onSelect(candidate) },
                )
            }
        }
    }
}

@Composable
private fun SizeChip(label: String, onClick: () -> Unit) {
    // clickable comes after background and before padding, so the whole tinted chip, at least
    // RcvBindChip square, responds to taps.
    Box(
        modifier = Modifier
            .sizeIn(minWidth = Dimens.RcvBindChip, minHeight = Dimens.RcvBindChip)
            .background(WarehouseTokens.stockGround, RoundedCornerShape(Dimens.RadiusSm))
            .clickable(onClick = onClick)
            .padding(Dimens.SpaceXxs),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = label, style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.W700), color = WarehouseTokens.stockInk)
    }
}

/** Highlights the part of [head] the operator's [query] matched, in the accent color. */
private fun highlightMatch(head: String, query: String): AnnotatedString {
    // The query is trimmed before matching, so " b-1 " looks for "b-1"; an empty or all-space
    // query gives start -1 and the head is drawn plain.
    val needle = query.trim()
    // Only the first case-insensitive occurrence is found, so later repeats of the needle in the
    // head stay unstyled.
    val start = if (needle.isEmpty()) -1 else head.indexOf(needle, ignoreCase = true)
    return buildAnnotatedString {
        if (start < 0) {
            append(head)
        } else {
            // Worked example: head "AB-120" with needle "b-1" gives start 1, which appends "A",
            // then "B-1" in the accent color, then "20".
            append(head.substring(0, start))
            pushStyle(SpanStyle(color = WarehouseTokens.stockAccentText))
            // The highlighted slice is taken from head rather than from the query, so the head's
            // own letter case is kept in the output.
            append(head.substring(start, start + needle.length))
            // pop ends the accent span so the trailing text goes back to the default color.
            pop()
            append(head.substring(start + needle.length))
        }
    }
}

@Composable
private fun BindNoResults(query: String, onClear: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(Dimens.SpaceMd),
        horizontalAlignment = Alignment.Start,
    ) {
        // The query is inserted as typed, without trimming, so the message repeats exactly what
        // the operator entered.
        Text(
            text = stringResource(R.string.rcvput_bind_nores_title, query),
            style = TextStyle(fontSize = 16.sp, lineHeight = 22.sp, fontWeight = FontWeight.W600),
            color = WarehouseTokens.stockInk,
        )
        Text(
            text = stringResource(R.string.rcvput_bind_nores_detail),
            style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
            color = WarehouseTokens.stockInkSecondary,
        )
        Spacer(Modifier.size(Dimens.SpaceXs))
        // Clearing calls the search with an empty query, which reloads the unfiltered candidates
        // through the view model.
        OutlinedButton(
            onClick = onClear,
            modifier = Modifier.heightIn(min = Dimens.TargetMin),
        ) { Text(stringResource(R.string.rcvput_bind_clear_search)) }
    }
}

@Composable
private fun BindNoOrder() {
    // No candidates and no query typed.
    Text(
        text = stringResource(R.string.rcvput_not_found_no_order),
        modifier = Modifier.fillMaxWidth().padding(Dimens.SpaceMd),
        style = TextStyle(fontSize = 16.sp, lineHeight = 22.sp),
        color = WarehouseTokens.stockInkSecondary,
    )
}

@Composable
private fun BindError(onRetry: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(Dimens.SpaceMd),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the message take all width left over after the button, so a long error
        // wraps instead of pushing the retry button off screen.
        Text(
            text = stringResource(R.string.rcvput_bind_loaderr),
            modifier = Modifier.weight(1f),
            style = TextStyle(fontSize = 16.sp, lineHeight = 22.sp, fontWeight = FontWeight.W600),
            color = WarehouseTokens.stockErrorInk,
        )
        // Retry reruns the search for the current query, so a failed filtered search is repeated
        // with the same filter.
        OutlinedButton(
            onClick = onRetry,
            modifier = Modifier.heightIn(min = Dimens.TargetMin),
        ) { Text(stringResource(R.string.rcvput_bind_retry)) }
    }
}
