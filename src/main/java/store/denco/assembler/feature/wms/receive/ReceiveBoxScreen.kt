package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.sp
import coil.Coil
import coil.compose.AsyncImage
import coil.request.ImageRequest
import store.denco.assembler.R
import store.denco.assembler.core.parseInstantMillis
import store.denco.assembler.data.scan.boxKey
import store.denco.assembler.data.scan.markKey
import store.denco.assembler.data.wms.ReceiptBoxOut
import store.denco.assembler.ui.component.photoFrame
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.rcvInkSecondary
import store.denco.assembler.ui.theme.rcvPlateOk
import store.denco.assembler.ui.theme.rcvSurface2
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

const val BOX_PANEL_TAG = "rcvb-panel"
const val BOX_ROW_TAG = "rcvb-row"
const val BOX_LIST_TAG = "rcvb-list"

/** Font scale at or above which the counter compacts on narrow screens. */
private const val COMPACT_FS = 1.3f

/** True when large text meets a narrow screen: the counter digits shrink. */
@Composable
internal fun boxCompact(): Boolean =
    LocalDensity.current.fontScale >= COMPACT_FS &&
        LocalConfiguration.current.screenWidthDp < Dimens.stockNarrow.value

/** Boxes accepted so far: a persisted `acceptedAt` stamp or a local mark. */
internal fun acceptedRows(s: ReceiveWorkUiState): List<ReceiptBoxOut> = (s.boxes ?: emptyList()).filter {
    // Any non-null mark counts, a rejected or queued one included, so such boxes get a row even
    // without a persisted stamp. The filter keeps the order of `state.boxes`, and a null list
    // gives an empty one.
    it.acceptedAt != null || s.boxMarks[markKey(it.kind, it.boxCode)] != null
}

/**
 * Number of placeholder rows drawn while the box list is still loading.
 */
private const val SKELETONS = 3

/** Box-mode body of the receive work screen: counter, scan plate and the accepted list. */
@Composable
internal fun ColumnScope.ReceiveBoxBody(state: ReceiveWorkUiState, viewModel: ReceiveWorkViewModel) {
    // Warm the image cache with every box photo as soon as the list loads.
    val ctx = LocalContext.current
    // Keyed on the `boxes` reference, so the URL list is rebuilt only when a new list object
    // arrives. The effect below restarts only when that URL list changes.
    val boxUrls = remember(state.boxes) { boxPhotoUrls(state.boxes) }
    LaunchedEffect(boxUrls) {
        // Requests are enqueued and not awaited, so the loop ends at once and the images fill
        // Coil's cache in the background before any row asks for them.
        for (url in boxUrls) Coil.imageLoader(ctx).enqueue(ImageRequest.Builder(ctx).data(url).build())
    }
    // Tapping the counter opens the finder sheet. Tapping a list row opens that box's own sheet by
    // its code.
    BoxCounter(state) { viewModel.openBoxSheet(BoxSheet.Finder(true)) }
    ScanPlate(state, viewModel.userKey())
    // Inside the column, `weight(1f)` gives the list whatever height the counter and plate leave.
    // `heightIn` keeps at least `rcvBoxList` even when they are tall.
    BoxList(
        state = state,
        onOpen = { box -> viewModel.openBoxSheet(BoxSheet.Box(box.boxCode)) },
        onRetry = viewModel::loadBoxes,
        modifier = Modifier
            .weight(1f)
            .heightIn(min = Dimens.rcvBoxList),
    )
}

// ── Progress counter ─────────────────────────────────────────────────────────

/** Accepted of total, boxes left, the tempo line and a progress bar.
 * Tapping the whole counter opens the finder. */
@Composable
private fun BoxCounter(state: ReceiveWorkUiState, onOpen: () -> Unit) {
    // Batches with pallets count pallets and loose boxes separately.
    val pallets = state.palletsOnly
    // Only a non-empty pallet list switches to the pallet counter. The `return` makes sure exactly
    // one counter is composed.
    if (!pallets.isNullOrEmpty()) {
        PalletBoxCounter(state, pallets, state.boxesOnly.orEmpty(), onOpen)
        return
    }
    // Compact mode only shrinks the big digit, from 44/48 sp to 34/40 sp. The "of" and "left"
    // texts keep their sizes.
    val compact = boxCompact()
    // "Left" is total minus accepted, never below zero; null while not loaded.
    val total = state.boxesTotal
    val accepted = state.boxesAccepted
    // For example, total 10 and accepted 12 gives 0 rather than -2.
    val remaining = if (accepted != null && total != null) (total - accepted).coerceAtLeast(0) else null
    // `done` needs `total > 0`. A batch of 0 boxes is never done, so it shows "left 0" with an
    // empty bar and the accent colour.
    val done = accepted != null && total != null && total > 0 && accepted >= total
    Column(modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(top = Dimens.spaceXs)) {
        Row(
            modifier = Modifier.padding(horizontal = Dimens.spaceMd),
            verticalAlignment = Alignment.Bottom,
        ) {
            // "—" while the counts are not loaded.
            Text(
                text = accepted?.toString() ?: "—",
                modifier = Modifier.alignByBaseline(),
                color = if (accepted == null) WarehouseTokens.stockInkTertiaryLarge else WarehouseTokens.stockInk,
                style = tnum(
                TextStyle(
                    fontSize = if (compact) 34.sp else 44.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.03).em(),
                    lineHeight = if (compact) 40.sp else 48.sp,
                ),
                ),
            )
            Text(
                text = " " + stringResource(R.string.rcvb_of, total?.toString() ?: "—"),
                modifier = Modifier.alignByBaseline().weight(1f),
                color = WarehouseTokens.stockInkSecondary,
                style = tnum(TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Normal, lineHeight = 26.sp)),
            )
            // Hidden both while the counts are unknown and once everything is accepted. At that
            // point the tempo line says all done instead.
            if (remaining != null && !done) {
                Text(
                    text = buildAnnotatedString {
                        append(stringResource(R.string.rcvb_left) + " ")
                        withStyle(SpanStyle(color = WarehouseTokens.stockInk, fontWeight = FontWeight.Bold)) {
                            append(remaining.toString())
                        }
                    },
                    modifier = Modifier.alignByBaseline(),
                    color = WarehouseTokens.stockInkSecondary,
                    style = tnum(TextStyle(fontSize = 14.sp, lineHeight = 20.sp)),
                )
            }
        }
        Text(
            text = tempoLine(state, done),
            modifier = Modifier.padding(horizontal = Dimens.spaceMd).padding(bottom = Dimens.spaceXs),
            color = WarehouseTokens.stockInkSecondary,
            style = tnum(TextStyle(fontSize = 14.sp, lineHeight = 20.sp)),
        )
        // For example, 1 of 500 accepted gives 0.002, which is raised to `MIN_PROGRESS` so a
        // sliver shows. Zero accepted stays at exactly 0.
        val progress = if (accepted != null && total != null && total > 0) {
            (accepted.toFloat() / total).coerceAtLeast(if (accepted > 0) MIN_PROGRESS else 0f)
        } else {
            0f
        }
        LinearProgressIndicator(
            progress = { progress },
            // Square-ended solid track without a stop indicator.
            modifier = Modifier.fillMaxWidth().height(Dimens.rcvBoxProgress),
            color = if (done) rcvPlateOk else WarehouseTokens.stockAccent,
            trackColor = WarehouseTokens.stockSpotlight,
            strokeCap = StrokeCap.Butt,
            gapSize = Dimens.rcvBoxNoGap,
            drawStopIndicator = {},
        )
    }

}

/** Smallest visible progress once anything is accepted. */
private const val MIN_PROGRESS = 0.006f

/** Pallet batches: accepted pallets of planned, plus loose boxes when there
 * are any, and one progress bar over both. */
@Composable
private fun PalletBoxCounter(
    state: ReceiveWorkUiState,
    pallets: List<ReceiptBoxOut>,
    boxes: List<ReceiptBoxOut>,
    onOpen: () -> Unit,
) {
    // Only persisted `acceptedAt` stamps are counted here. Local marks are ignored, unlike in
    // `acceptedRows`, so a box marked on this tablet without a stamp does not move these numbers.
    val palletsAccepted = pallets.count { it.acceptedAt != null }
    val palletsTotal = pallets.size
    val boxesAccepted = boxes.count { it.acceptedAt != null }
    val boxesTotal = boxes.size
    // The caller only comes here with a non-empty pallet list. For example, 3 of 3 pallets with no
    // loose boxes is done, while 3 of 3 pallets with 7 of 8 boxes is not.
    val done = palletsAccepted >= palletsTotal && (boxes.isEmpty() || boxesAccepted >= boxesTotal)
    Column(modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(top = Dimens.spaceXs)) {
        // The box part is shown only when the batch has loose boxes.
        val numbers = if (boxes.isEmpty()) {
            stringResource(R.string.rcvb_pallets_line, palletsAccepted, palletsTotal)
        } else {
            stringResource(
                R.string.rcvb_pallets_and_boxes_line,
                palletsAccepted, palletsTotal, boxesAccepted, boxesTotal,
            )
        }
        Text(
            text = numbers,
            modifier = Modifier.padding(horizontal = Dimens.spaceMd),
            color = WarehouseTokens.stockInk,
            style = tnum(TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, lineHeight = 22.sp)),
        )
        Text(
            text = tempoLine(state, done),
            modifier = Modifier
                .padding(horizontal = Dimens.spaceMd)
                .padding(top = Dimens.spaceXxs, bottom = Dimens.spaceXs),
            color = WarehouseTokens.stockInkSecondary,
            style = tnum(TextStyle(fontSize = 14.sp, lineHeight = 20.sp)),
        )
        // Each pallet weighs the same as one box. With 2 pallets and 8 boxes, 1 pallet and 3 boxes
        // accepted gives 4/10 = 0.4, and the same minimum sliver applies.
        val total = palletsTotal + boxesTotal
        val ratio = if (total > 0) (palletsAccepted + boxesAccepted).toFloat() / total else 0f
        val progress = ratio.coerceAtLeast(if (palletsAccepted + boxesAccepted > 0) MIN_PROGRESS else 0f)
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier.fillMaxWidth().height(Dimens.rcvBoxProgress),
            color = if (done) rcvPlateOk else WarehouseTokens.stockAccent,
            trackColor = WarehouseTokens.stockSpotlight,
            strokeCap = StrokeCap.Butt,
            gapSize = Dimens.rcvBoxNoGap,
            drawStopIndicator = {},
        )
    }
}

/** Minutes per hour, for the ETA split. */
private const val MIN_PER_H = 60

/** Second counter line: loading, all done, the unsent queue, or tempo with ETA. */
@Composable
private fun tempoLine(state: ReceiveWorkUiState, done: Boolean): AnnotatedString =
    buildAnnotatedString {
        val strong = SpanStyle(color = WarehouseTokens.stockInk, fontWeight = FontWeight.Bold)
        val boxes = state.boxes
        // Loading wins over `done`: with a null list the line reads loading even if the caller
        // passed `done = true`.
        if (boxes == null) {
            append(stringResource(R.string.rcvb_loading))
            return@buildAnnotatedString
        }
        if (done) {
            withStyle(strong) { append(stringResource(R.string.rcvb_all_done)) }
            return@buildAnnotatedString
        }
        // Stamps are taken from every box in the list. `mapNotNull` drops boxes whose stamp is
        // missing or yields no millis.
        val acceptedStamps = boxes.mapNotNull { parseInstantMillis(it.acceptedAt) }
        // Both counters count as zero when unknown. The difference is passed to `boxTempo` as is,
        // together with the current wall clock.
        val gross = (state.boxesTotal ?: 0) - (state.boxesAccepted ?: 0)
        val tempo = boxTempo(acceptedStamps, gross, System.currentTimeMillis())
        // Unsent boxes take precedence over every tempo state. Only a `Pace` adds its rate after
        // the queue count; its ETA, and `NotYet` or `Paused`, are not shown in this branch.
        if (state.boxesQueued > 0) {
            withStyle(SpanStyle(color = WarehouseTokens.stockQueuedInk, fontWeight = FontWeight.Bold)) {
                append(stringResource(R.string.home_unsent, state.boxesQueued))
            }
            if (tempo is BoxTempo.Pace) {
                append(" · ")
                withStyle(strong) { append(stringResource(R.string.rcvb_tempo, tempo.perHour)) }
            }
            return@buildAnnotatedString
        }
        // The ETA is formatted in one of three ways.
        when (tempo) {
            BoxTempo.NotYet -> append(stringResource(R.string.rcvb_tempo_not_yet))
            is BoxTempo.Paused ->
                append(stringResource(R.string.rcvb_paused, tempo.minutes, tempo.perHour))
            is BoxTempo.Pace -> {
                withStyle(strong) { append(stringResource(R.string.rcvb_tempo, tempo.perHour)) }
                val eta = tempo.etaMin
                if (eta != null) {
                    append(" · ")
                    append(
                        when {
                            // For example, 45 minutes uses the minutes form with 45. 120 uses the
                            // whole-hours form with 2. 135 uses the hours-and-minutes form with 2
                            // and 15.
                            eta < MIN_PER_H -> stringResource(R.string.rcvb_eta_m, eta)
                            eta % MIN_PER_H == 0 -> stringResource(R.string.rcvb_eta_hh, eta / MIN_PER_H)
                            else -> stringResource(R.string.rcvb_eta_h, eta / MIN_PER_H, eta % MIN_PER_H)
                        },
                    )
                }
            }
        }
    }

// ── The photo card list ──────────────────────────────────────────────────────

private const val SKELETON_A = 0.7f
private const val SKELETON_B = 0.5f

/**
 * Picks one body, checked in order: the hand-printed own-box lines, the load error, loading
 * placeholders, the empty message, or the accepted rows. The two effects below only ever move
 * `listState`, which is used by the last of these.
 */
@Composable
private fun BoxList(
    state: ReceiveWorkUiState,
    onOpen: (ReceiptBoxOut) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier,
) {
    val rows = acceptedRows(state)
    val listState = rememberLazyListState()
    // Keep the newest accept in view, unless the list was scrolled away from the top.
    val newestKey = rows.firstOrNull()?.boxCode
    LaunchedEffect(newestKey) {
        if (listState.firstVisibleItemIndex <= 1) listState.scrollToItem(0)
    }
    // A repeated scan scrolls its row into view when it is off-screen.
    val repeatIndex = state.plate
        ?.takeIf { plate -> plate.verdict == BoxVerdict.REPEAT }
        ?.let { plate -> rows.indexOfFirst { boxKey(it.boxCode) == boxKey(plate.code) } }
    // Keyed on the plate itself, so every new plate value re-checks. An index of -1, or a row
    // already on screen, causes no scroll.
    LaunchedEffect(state.plate) {
        val index = repeatIndex ?: return@LaunchedEffect
        if (index >= 0 && listState.layoutInfo.visibleItemsInfo.none { it.index == index }) {
            listState.animateScrollToItem(index)
        }
    }
    // A hand-printed own box shows its lines in place of the list.
    val ownCard = state.ownBox?.takeIf { it.verdict == OwnBoxVerdict.HAND }

    Box(
        modifier = modifier.fillMaxWidth().background(Color.White).testTag(BOX_LIST_TAG),
        contentAlignment = Alignment.TopStart,
    ) {
        when {
            ownCard != null -> {
                // Lines of the matching list row when it has any, else the card's own.
                val card = ownCard.card
                // A matching row's lines are used only when non-empty. A missing list, no match or
                // an empty line list all fall back to the card's own lines.
                val onTabletLines = state.boxes
                    ?.byScan(card.boxCode)
                    ?.lines
                    ?.takeIf { it.isNotEmpty() }
                val lines = onTabletLines ?: card.lines
                // This list has no `listState` and no item keys, so the scroll effects above never
                // act on it.
                LazyColumn(
                    content = {
                        items(lines) { line ->
                            CompositionRow(ownCard.card.boxCode, line)
                        }
                    },
                )
            }
            // The failure check must come before the plain null check, or a failed load would show
            // skeletons forever.
            state.boxes == null && state.boxesFailed -> LoadError(onRetry)
            state.boxes == null -> Column {
                repeat(SKELETONS) { SkeletonRow() }
            }
            // An empty accepted list still shows one placeholder row under the message.
            rows.isEmpty() -> Column {
                Text(
                    text = stringResource(R.string.rcvb_empty),
                    modifier = Modifier.padding(Dimens.spaceMd),
                    color = WarehouseTokens.stockInkSecondary,
                    style = TextStyle(fontSize = 16.sp, lineHeight = 22.sp),
                )
                SkeletonRow()
            }
            else -> LazyColumn(
                state = listState,
                content = {
                    items(rows, key = { "${it.kind}:${it.boxCode}" }) { row ->
                        BoxRow(
                            box = row,
                            mark = state.boxMarks[markKey(row.kind, row.boxCode)],
                            onClick = { onOpen(row) },
                        )
                    }
                },
            )
        }
    }
}

/** Load error with a manual retry. */
@Composable
private fun LoadError(onRetry: () -> Unit) {
    Column(
        modifier = Modifier.padding(Dimens.spaceMd),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
        Text(
            text = stringResource(R.string.rcvb_loaderr_title),
            color = WarehouseTokens.stockErrorInk,
            style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, lineHeight = 22.sp),
        )
        Text(
            text = stringResource(R.string.rcvb_loaderr_body),
            color = WarehouseTokens.stockInkSecondary,
            style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
        )
        OutlinedButton(
            onClick = onRetry,
            modifier = Modifier.heightIn(min = Dimens.rcvBoxKey),
            shape = RoundedCornerShape(Dimens.rcvBoxRadius),
            border = BorderStroke(Dimens.rcvBoxOutline, WarehouseTokens.stockAccentText),
        ) {
            RetryLabel()
        }
    }
}

/**
 * Same minimum height, padding, spacing, photo size and corner radius as `BoxRow`, so swapping
 * placeholders for real rows does not shift the layout.
 */
@Composable
internal fun SkeletonRow() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.rcvBoxRow)
            .padding(
                start = Dimens.spaceSm,
                top = Dimens.spaceSm,
                end = Dimens.spaceMd,
                bottom = Dimens.spaceSm,
            ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(Dimens.rcvBoxPhoto)
                .clip(RoundedCornerShape(Dimens.rcvBoxPhotoRadius))
                .background(WarehouseTokens.stockSpotlight),
        )
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs)) {
            // Two grey bars at 70% and 50% of the text column width stand in for the code line and
            // the goods line.
            Box(Modifier.fillMaxWidth(SKELETON_A).height(Dimens.spaceSm).clip(CircleShape).background(WarehouseTokens.stockSpotlight))
            Box(Modifier.fillMaxWidth(SKELETON_B).height(Dimens.spaceSm).clip(CircleShape).background(WarehouseTokens.stockSpotlight))
        }
    }
}

/**
 * One list row: photo, the split code with its status, and the handling unit plus goods. Tapping
 * anywhere on it, divider area included, calls `onClick`.
 */
@Composable
internal fun BoxRow(
    box: ReceiptBoxOut,
    mark: BoxMark?,
    onClick: () -> Unit,
) {
    val ctx = LocalContext.current
    // `short` is drawn small in the secondary colour and `kind` large and bold, in that order on
    // one line.
    val (short, kind) = shortCode(box.boxCode)
    // Recomputed only when the `box` object changes. `ctx` is not a key.
    val goods = remember(box) { boxGoods(ctx, box) }
    val whenLbl = whenLabel(box.acceptedAt)
    Column(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        // One merged accessibility description for the whole row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.rcvBoxRow)
                .testTag(BOX_ROW_TAG)
                .semantics(mergeDescendants = true) {
                    // Null parts are dropped. For example, a box with no handling unit and no time
                    // label reads as "code, goods".
                    contentDescription = listOfNotNull(
                        box.boxCode,
                        box.handlingUnitCode,
                        goods,
                        whenLbl,
                    ).joinToString(", ")
                }
                .padding(
                    start = Dimens.spaceSm,
                    top = Dimens.spaceSm,
                    end = Dimens.spaceMd,
                    bottom = Dimens.spaceSm,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BoxPhoto(box, Dimens.rcvBoxPhoto)
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // With one line and no wrapping, a long text loses its start to the ellipsis,
                    // so the large bold tail stays visible.
                    Text(
                        text = buildAnnotatedString {
                            withStyle(SpanStyle(color = rcvInkSecondary, fontSize = 16.sp, fontWeight = FontWeight.Normal)) { append(short) }
                            withStyle(SpanStyle(color = WarehouseTokens.stockInk, fontSize = 22.sp, fontWeight = FontWeight.Bold)) { append(kind) }
                        },
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = Dimens.spaceXs),
                        style = tnum(TextStyle(lineHeight = 26.sp)),
                        overflow = TextOverflow.StartEllipsis,
                        softWrap = false,
                        maxLines = 1,
                    )
                    RowStatus(mark, whenLbl)
                }
                // Our handling unit first, then the goods; a rejected box strikes the goods through.
                Text(
                    text = buildAnnotatedString {
                        // Only a rejected mark strikes the goods through. A null decoration leaves
                        // them plain, and the handling unit is never struck.
                        val strike = if (mark == BoxMark.REJECTED) {
                            TextDecoration.LineThrough
                        } else {
                            null
                        }
                        box.handlingUnitCode?.let { unit ->
                            withStyle(SpanStyle(color = WarehouseTokens.stockInk, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)) {
                                // The non-breaking space keeps the arrow on the same line as the
                                // unit.
                                append("→\u00A0" + ourBox(unit))
                            }
                            append("  ")
                        }
                        if (goods != null) {
                            withStyle(SpanStyle(textDecoration = strike)) {
                                // Spaces inside the goods become non-breaking, so the goods wrap
                                // only as a whole, at the plain spaces before them.
                                append(goods.replace(' ', '\u00A0'))
                            }
                        }
                    },
                    color = WarehouseTokens.stockInkSecondary,
                    style = tnum(TextStyle(fontSize = 14.sp, lineHeight = 20.sp)),
                )
            }
        }
        // The divider starts past the photo column.
        HorizontalDivider(
            modifier = Modifier.padding(start = Dimens.rcvBoxRow),
            color = WarehouseTokens.stockBorder,
        )
    }
}

/**
 * Queued and rejected marks show a fixed label and hide the time. Any other mark, or none, shows
 * the time label, with a leading green dot only for `FRESH`. With no dot and no time the row is
 * left empty.
 */
@Composable
private fun RowStatus(mark: BoxMark?, whenLabel: String?) {
    val text = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp)
    when (mark) {
        BoxMark.QUEUED -> Text(
            text = stringResource(R.string.stk_not_sent),
            color = WarehouseTokens.stockQueuedInk,
            style = text,
        )
        BoxMark.REJECTED -> Text(
            text = stringResource(R.string.stk_not_written),
            color = WarehouseTokens.stockErrorInk,
            style = text,
        )
        else -> Row(verticalAlignment = Alignment.CenterVertically) {
            if (mark == BoxMark.FRESH) {
                // Green dot for a box accepted on this tablet.
                Box(Modifier.size(Dimens.rcvBoxDot).clip(CircleShape).background(rcvPlateOk))
                Spacer(Modifier.width(Dimens.spaceXs))
            }
            if (whenLabel != null) {
                Text(
                    text = whenLabel,
                    style = tnum(text.copy(fontWeight = FontWeight.Normal)),
                    color = WarehouseTokens.stockInk,
                )
            }
        }
    }
}

/**
 * Draws a square of side `side`: the first usable line photo, or a box icon. A "+N" badge counts
 * the lines after the first, whether or not there is a photo.
 */
@Composable
internal fun BoxPhoto(box: ReceiptBoxOut, side: Dp) {
    // First line that has a thumbnail or image URL; blank counts as none.
    val photo = box.lines
        .firstNotNullOfOrNull { line ->
            line.thumbUrl?.takeUnless { it.isBlank() } ?: line.imageUrl?.takeUnless { it.isBlank() }
        }
    Box(contentAlignment = Alignment.TopStart) {
        Box(
            modifier = Modifier
                .photoFrame(side)
                .clip(RoundedCornerShape(Dimens.rcvBoxPhotoRadius))
                .background(rcvSurface2),
            contentAlignment = Alignment.Center,
        ) {
            // No photo: the box glyph instead.
            if (photo == null) {
                Icon(
                    imageVector = Icons.Outlined.Inventory2,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.rcvIcon),
                    tint = WarehouseTokens.stockInkSecondary,
                )
            } else {
                // `Fit` scales the whole image inside the frame without cropping, and the grey
                // background shows in any leftover space.
                AsyncImage(
                    model = photo,
                    contentDescription = null,
                    modifier = Modifier.photoFrame(side),
                    contentScale = ContentScale.Fit,
                )
            }
        }
        // Count of further lines on the top-right corner, offset past the edge.
        if (box.lines.size > 1) {
            Surface(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = Dimens.spaceXxs, y = -Dimens.spaceXxs),
                shape = CircleShape,
                color = WarehouseTokens.stockInk,
                border = BorderStroke(Dimens.rcvFrame, Color.White),
            ) {
                Text(
                    text = "+" + (box.lines.size - 1),
                    modifier = Modifier.padding(horizontal = Dimens.spaceXxs),
                    color = Color.White,
                    style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold, lineHeight = 22.sp),
                )
            }
        }
    }
}

// File-local em shorthand.
private fun Double.em(): TextUnit =
    TextUnit(toFloat(), TextUnitType.Em)
