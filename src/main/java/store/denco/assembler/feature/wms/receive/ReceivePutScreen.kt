/*
 * Draws the put-away step of receiving as a stack: a counter header, an unidentified-items banner,
 * a plate view, the «Куда» band for the current target, and the «Вы положили» tape that takes the
 * rest of the height. Every part reads the same ReceiveWorkUiState, mostly its put slice. The
 * tape's retry button is the only way back into ReceiveWorkViewModel. Two switches run through all
 * parts: client mode (state.client not null), which swaps accepted totals for session totals and
 * hides the per-line strip, and the compact form from boxCompact(), which drops secondary phrases
 * and shrinks type. The tape lists the target's rows when a target is set and the general feed
 * otherwise, and scrolls itself to the newest entry.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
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
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.ViewModule
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import store.denco.assembler.R
import store.denco.assembler.ui.component.photoFrame
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.cmKindBox
import store.denco.assembler.ui.theme.cmKindBoxContainer
import store.denco.assembler.ui.theme.cmKindPallet
import store.denco.assembler.ui.theme.cmKindPalletContainer
import store.denco.assembler.ui.theme.rcvInkSecondary
import store.denco.assembler.ui.theme.rcvPlateOk
import store.denco.assembler.ui.theme.rcvSurface2
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/** Test tag of the «Куда» band. */
const val PUT_BAND_TAG = "rcvput-band"

/** Trailing characters of the target code shown large in the band. */
private const val PUT_BAND_TAIL = 4

/** Test tag of the put tape. */
const val PUT_LIST_TAG = "rcvput-list"

/**
 * The counter's per-line progress strip holds this many segments before it turns into
 * a single filling bar.
 */
private const val PUT_SEGMENTS_MAX = 24

/** Skeleton rows shown while the lines are loading. */
private const val PUT_SKELETONS = 3

@Composable
fun ColumnScope.ReceivePutBody(
    state: ReceiveWorkUiState,
    viewModel: ReceiveWorkViewModel,
) {
    val p = state.put
    PutCounter(state = state)
    UnidentifiedBanner(unidentified = p.unidentified)
    PutPlateView(state = state)
    PutBand(state = state)
    // The tape takes all height left by the parts above through weight(1f), but never less than
    // rcvBoxList. remember(viewModel) keeps a single bound loadPutLines reference per view model,
    // so the lambda passed down stays the same object across recompositions.
    PutList(
        state = state,
        // Retry re-pulls the lines.
        onRetry = remember(viewModel) { viewModel::loadPutLines },
        modifier = Modifier.weight(1f).heightIn(min = Dimens.rcvBoxList),
    )
}

/**
 * The sticky counter header:
 *   - box mode: the big `accepted` total;
 *   - client mode: the session-pcs total;
 *   - a caption, a progress phrase and, outside client mode, the per-line segment strip.
 */
@Composable
private fun PutCounter(state: ReceiveWorkUiState) {
    val p = state.put
    val client = state.client != null
    val box = boxCompact()
    // Client mode counts pieces of this session, otherwise the accepted total. Either may be null,
    // and the big figure then shows «—».
    val total: Int? = if (client) p.sessionPcs else p.accepted
    val sessionArticles = ruPluralStringResource(
        R.plurals.rcvput_articles_n,
        p.sessionArticles,
        p.sessionArticles,
    )
    val crptPhrase = stringResource(R.string.rcvput_crpt_count, fmtQty(p.crptCount))
    // In client mode the subtitle joins up to two parts: the article count (compact form only) and
    // the CRPT phrase (only when crptCount > 0). With neither, joinToString gives "" and ifEmpty
    // turns it into null, so no subtitle is drawn. For example, the roomy client form with
    // crptCount 0 gives null.
    val subtitle = if (client) {
        listOfNotNull(
            sessionArticles.takeIf { box },
            crptPhrase.takeIf { p.crptCount > 0 },
        ).joinToString(" · ").ifEmpty { null }
    } else {
        // Outside client mode the CRPT phrase becomes the subtitle, but the subtitle is drawn only
        // in the compact form. In the roomy form the same phrase is appended to the caption
        // instead, so it appears exactly once.
        crptPhrase
    }
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
    ) {
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                text = total?.let(::fmtQty) ?: "—",
                modifier = Modifier.alignByBaseline(),
                style = tnum(
                    TextStyle(
                        fontSize = if (box) 26.sp else 32.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 38.sp,
                    ),
                ),
                color = WarehouseTokens.stockInk,
            )
            // The caption follows the big figure. An expected total turns it into an "of N pcs"
            // form. Without one, the figure is labelled as pieces accepted.
            val caption = when {
                client -> stringResource(R.string.rcvput_pcs_session)
                p.expected != null -> stringResource(R.string.rcv_entry_of_pcs, fmtQty(p.expected))
                else -> stringResource(R.string.rcv_entry_pcs_accepted)
            }
            // Only the roomy non-client form puts the CRPT phrase beside the caption, which keeps
            // it from repeating the subtitle shown in the compact form.
            val leftSuffix = if (!box && !client) " · $crptPhrase" else ""
            Text(
                text = " $caption$leftSuffix",
                modifier = Modifier.alignByBaseline().weight(1f),
                style = tnum(TextStyle(fontSize = 16.sp, lineHeight = 22.sp)),
                color = WarehouseTokens.stockInkSecondary,
            )
            // The progress phrase: queued writes always win and are shown bold;
            // the compact form drops the phrase otherwise. Without lines the
            // figures degrade to «—».
            val phrase = when {
                // The branch order matters: queued writes are checked before the compact test, so
                // they show even in the compact form.
                p.queuedWrites > 0 -> stringResource(R.string.rcvput_queued, p.queuedWrites)
                box -> null
                client -> sessionArticles
                // The remainder is expected minus total, floored at zero. For example, expected
                // 120 and accepted 90 give 30, while 130 accepted also gives 0, never a negative
                // number.
                p.expected != null && total != null ->
                    stringResource(R.string.cm_split_left_boxes, fmtQty((p.expected - total).coerceAtLeast(0)))
                else -> stringResource(
                    R.string.rcv_entry_articles,
                    p.started.takeIf { p.lines != null }?.toString() ?: "—",
                    p.lines?.size?.toString() ?: "—",
                )
            }
            // A null phrase (compact form, nothing queued) leaves the row to the figure and the
            // weighted caption.
            if (phrase != null) {
                Text(
                    text = phrase,
                    modifier = Modifier.alignByBaseline(),
                    style = tnum(
                        TextStyle(
                            fontSize = 14.sp,
                            fontWeight = if (p.queuedWrites > 0) FontWeight.SemiBold else FontWeight.Normal,
                            lineHeight = 20.sp,
                        ),
                    ),
                    color = if (p.queuedWrites > 0) WarehouseTokens.stockQueuedInk else WarehouseTokens.stockInkSecondary,
                )
            }
        }
        // The subtitle line appears only in the compact or client form. In both cases subtitle can
        // still be null and then draws nothing.
        if (box || client) {
            subtitle?.let {
                Text(
                    text = it,
                    style = tnum(TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp)),
                    color = WarehouseTokens.stockInkSecondary,
                )
            }
        }
        if (!client) {
            // One segment per line up to PUT_SEGMENTS_MAX; without lines or beyond
            // the cap a single bar fills by articles started.
            val lines = p.lines
            // Segments are used only for 1 to PUT_SEGMENTS_MAX lines. A null list, an empty list
            // or 25 or more lines all take the single-bar branch.
            val segments = lines?.takeIf { it.isNotEmpty() && it.size <= PUT_SEGMENTS_MAX }
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = Dimens.spaceXxs).height(Dimens.rcvEntrySeg),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(Dimens.rcvEntrySegGap),
            ) {
                if (segments == null) {
                    // The single bar fills by the share of lines started. For example, 12 of 30
                    // lines started gives 0.4. With null or empty lines it stays at 0.
                    val frac = lines?.takeIf { it.isNotEmpty() }?.let { p.started.toFloat() / it.size } ?: 0f
                    PutSegment(share = frac, color = WarehouseTokens.stockAccent, modifier = Modifier.weight(1f))
                } else {
                    // One equal-width segment per line, in list order.
                    segments.forEach { sl ->
                        val fill = when {
                            // A line with nothing received stays empty. When expected quantities
                            // apply, the fill is received over expected, capped at 1: 3 of 4 gives
                            // 0.75, and 6 of 4 gives 1. Without them, any received quantity fills
                            // the whole segment.
                            sl.receivedQty <= 0 -> 0f
                            p.expected != null && sl.expectedQty > 0 ->
                                (sl.receivedQty.toFloat() / sl.expectedQty).coerceAtMost(1f)
                            else -> 1f
                        }
                        // The line whose SKU matches touchedSku is drawn in the OK plate colour,
                        // and every other line in the accent colour.
                        val color = if (sl.skuId == p.touchedSku) rcvPlateOk else WarehouseTokens.stockAccent
                        PutSegment(share = fill, color = color, modifier = Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

/** One per-line progress segment: a spotlight track with its fill growing from the left. */
@Composable
private fun PutSegment(share: Float, color: Color, modifier: Modifier) {
    // The spotlight track always spans the segment's weighted width. The fill is a second box on
    // top, sized as a share of that width.
    Box(
        modifier =
            modifier
                .height(Dimens.rcvEntrySeg)
                .clip(RoundedCornerShape(Dimens.rcvEntrySegGap))
                .background(WarehouseTokens.stockSpotlight),
    ) {
        // At zero or below the fill box is skipped entirely, so an empty line shows only the
        // track.
        if (share > 0f) {
            Box(modifier = Modifier.fillMaxWidth(share).height(Dimens.rcvEntrySeg).background(color))
        }
    }
}

/**
 * The «Куда» band — the current put target under the counter: a kind glyph, the
 * code with its tail enlarged, the target quantity and its status.
 */
@Composable
private fun PutBand(state: ReceiveWorkUiState) {
    // Without a target the band goes neutral: secondary ink, ground background, a scanner glyph
    // and a "none" text. A target's pallet flag picks the pallet or box palette for glyph, tint
    // and status.
    val target = state.put.target
    val box = boxCompact()
    val kindColor =
        when {
            target == null -> WarehouseTokens.stockInkSecondary
            target.pallet -> cmKindPallet
            else -> cmKindBox
        }
    val kindContainer =
        when {
            target == null -> WarehouseTokens.stockGround
            target.pallet -> cmKindPalletContainer
            else -> cmKindBoxContainer
        }
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.rcvPutBand)
                .background(kindContainer)
                .testTag(PUT_BAND_TAG)
                // Merged into one node; the code is read as its content description.
                .semantics(mergeDescendants = true) { if (target != null) contentDescription = target.code }
                .padding(start = Dimens.spaceSm, top = Dimens.spaceXxs, end = Dimens.spaceMd, bottom = Dimens.spaceXxs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The compact form uses the smaller square for the kind glyph.
        val glyphSize = if (box) Dimens.rcvPutBandSqCompact else Dimens.rcvPutBandSq
        Box(
            modifier = Modifier.size(glyphSize).background(if (target == null) WarehouseTokens.stockSpotlight else kindColor, RoundedCornerShape(Dimens.rcvBoxPhotoRadius)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector =
                    when {
                        target == null -> Icons.Outlined.QrCodeScanner
                        target.pallet -> Icons.Outlined.ViewModule
                        else -> Icons.Outlined.Inventory2
                    },
                contentDescription = null,
                modifier = Modifier.size(Dimens.rcvIcon),
                tint = if (target == null) WarehouseTokens.stockInkSecondary else Color.White,
            )
        }
        if (target == null) {
            Text(
                text = stringResource(R.string.rcvput_where_none),
                modifier = Modifier.weight(1f),
                style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, lineHeight = 22.sp),
                color = WarehouseTokens.stockInkSecondary,
            )
        } else {
            Column(modifier = Modifier.weight(1f)) {
                // The kind word shows only in the roomy form.
                if (!box) {
                    Text(
                        text =
                            stringResource(
                                if (target.pallet) R.string.rcvb_own_pallet_word else R.string.stk_kind_container,
                            ),
                        color = kindColor,
                        style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 18.sp),
                    )
                }
                Text(
                    text =
                        buildAnnotatedString {
                            // The code is shortened to its first character and an ellipsis in
                            // small secondary ink, then its last PUT_BAND_TAIL characters large
                            // and bold. For example, "P00012345" reads as "P…" then "2345".
                            withStyle(SpanStyle(color = WarehouseTokens.stockInkSecondary, fontSize = 16.sp)) { append(target.code.first() + "…") }
                            withStyle(SpanStyle(color = WarehouseTokens.stockInk, fontSize = if (box) 22.sp else 28.sp, fontWeight = FontWeight.Bold)) {
                                append(target.code.takeLast(PUT_BAND_TAIL))
                            }
                        },
                    style = tnum(TextStyle(lineHeight = if (box) 26.sp else 32.sp)),
                    maxLines = 1,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                // The quantity for the current target is formatted through the remove_skip_qty
                // string.
                Text(
                    text = stringResource(R.string.remove_skip_qty, state.put.targetQty),
                    style = tnum(TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold, lineHeight = 26.sp)),
                    color = WarehouseTokens.stockInk,
                )
                // Status under the quantity: waiting for the network, the article count, or empty.
                val implosion =
                    when {
                        // A target without huId is waiting for the network. That status wins over
                        // everything, shows in the compact form too, and is drawn bold in queued
                        // ink.
                        target.huId == null -> stringResource(R.string.rcvput_waits_net)
                        // Otherwise the compact form shows no status. The roomy form shows the
                        // plural article count, or the empty label when the count is zero or
                        // below.
                        box -> null
                        state.put.targetArticles > 0 ->
                            ruPluralStringResource(R.plurals.rcvput_articles_n, state.put.targetArticles, state.put.targetArticles)
                        else -> stringResource(R.string.cm_split_empty)
                    }
                implosion?.let {
                    Text(
                        text = it,
                        style =
                            TextStyle(
                                fontSize = 14.sp,
                                fontWeight = if (target.huId == null) FontWeight.SemiBold else FontWeight.Normal,
                                lineHeight = 18.sp,
                            ),
                        color = if (target.huId == null) WarehouseTokens.stockQueuedInk else kindColor,
                    )
                }
            }
        }
    }
}

/**
 * The «Вы положили» tape, newest on top: thumb · meta · qty. While the lines load
 * it shows skeletons, a load failure gets a retry plate, and an empty tape gets a hint.
 */
@Composable
private fun PutList(
    state: ReceiveWorkUiState,
    onRetry: () -> Unit,
    modifier: Modifier,
) {
    val p = state.put
    // With a target the tape shows its rows, otherwise the feed.
    val tape = if (p.target != null) p.rows else p.feed
    // A new target scrolls to the top; a new newest row does so only while the
    // user is still near the top.
    val tapeState = rememberLazyListState()
    // The newest row is identified by barcode plus place. A change of that key, not a change of
    // list length, triggers the near-top scroll below.
    val newestKey = tape.firstOrNull()?.let { it.barcode + it.where }
    val nominalKey = p.target?.code
    // Keyed on the target code, this runs on first composition and again whenever the target
    // changes or is cleared, and always jumps to the top.
    LaunchedEffect(nominalKey) { tapeState.scrollToItem(0) }
    LaunchedEffect(newestKey) {
        // Index 0 or 1 counts as near the top. A user who scrolled further down is not pulled back
        // when a new row arrives.
        if (tapeState.firstVisibleItemIndex <= 1) tapeState.scrollToItem(0)
    }
    Column(
        modifier = modifier.fillMaxWidth().background(Color.White).testTag(PUT_LIST_TAG),
    ) {
        // The «Вы положили» header appears only in feed mode and only when there is something
        // under it.
        if (p.target == null && tape.isNotEmpty()) {
            Text(
                text =
                    stringResource(
                        if (boxCompact()) R.string.rcvput_you_put_short else R.string.rcvput_you_put,
                    ),
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .background(WarehouseTokens.stockGround)
                        .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXxs),
                style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp),
                color = WarehouseTokens.stockInkSecondary,
            )
        }
        when {
            // The order of checks decides what an empty tape shows. A load failure beats the
            // skeletons, and both apply only outside client mode. In client mode an empty tape
            // goes straight to the empty plate, even while lines are null.
            tape.isEmpty() && p.linesFailed && state.client == null -> PutLoadError(onRetry = onRetry)
            tape.isEmpty() && p.lines == null && state.client == null -> Column { repeat(PUT_SKELETONS) { SkeletonRow() } }
            // The empty plate is tinted by the target kind when a target is set, and neutral when
            // none is.
            tape.isEmpty() -> PutEmpty(container = p.target != null, pallet = p.target?.pallet == true)
            else ->
                LazyColumn(state = tapeState) {
                    // LazyColumn requires keys to be unique within the list, so the tape must not
                    // hold two rows with the same barcode and place. The separator keeps different
                    // barcode and place splits from producing the same key.
                    items(
                        tape,
                        // Barcode and place identify a row on the tape.
                        key = { it.barcode + "|" + it.where },
                    ) { row -> PutRowView(row = row, state = p, showWhere = p.target == null) }
                }
        }
    }
}

/**
 * One tape row: photo, the SKU identity with a caption under it, and the qty at the
 * top end. The newest FRESH row is tinted and carries a dot.
 */
@Composable
internal fun PutRowView(row: PutRow, state: PutState, showWhere: Boolean) {
    // The SKU is looked up by the row's barcode. A miss leaves id null, and the row then falls
    // back to barcode-based text and no photo.
    val sku = state.skus[row.barcode]
    val id = sku?.identity
    val rejected = row.mark == BoxMark.REJECTED
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(if (row.mark == BoxMark.FRESH && row === state.rows.firstOrNull()) WarehouseTokens.stockSuccessContainer else Color.White),
    ) {
        Box(modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.rcvPutRow)) {
            // The end padding reserves the quantity column, because the quantity is overlaid at
            // the top end of the enclosing Box rather than laid out in this Row.
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = Dimens.spaceSm, top = Dimens.spaceXs, end = Dimens.rcvPutQtyCol + Dimens.spaceMd, bottom = Dimens.spaceXs),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier.photoFrame(Dimens.rcvPutPhoto).clip(RoundedCornerShape(Dimens.rcvBoxPhotoRadius)).background(rcvSurface2),
                    contentAlignment = Alignment.Center,
                ) {
                    // Without an image URL the frame stays an empty surface-coloured square.
                    id?.imageUrl?.let {
                        AsyncImage(
                            model = it,
                            contentDescription = null,
                            modifier = Modifier.photoFrame(Dimens.rcvPutPhoto),
                            contentScale = ContentScale.Fit,
                        )
                    }
                }
                Column(modifier = Modifier.weight(1f)) {
                    // Variant first (or the barcode tail), then the article or name.
                    Text(
                        text =
                            buildAnnotatedString {
                                withStyle(SpanStyle(color = WarehouseTokens.stockInk, fontSize = 20.sp, fontWeight = FontWeight.Bold)) {
                                    // Without a variant the row shows an ellipsis and the
                                    // barcode's last four characters. For example, barcode
                                    // "4601234567890" shows "…7890".
                                    append(id?.variant ?: ("…" + row.barcode.takeLast(4)))
                                }
                                (id?.article ?: id?.name)?.let {
                                    withStyle(SpanStyle(color = WarehouseTokens.stockInk, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)) {
                                        append("  " + it)
                                    }
                                }
                            },
                        style = TextStyle(lineHeight = 24.sp),
                    )
                    val tail =
                        when {
                            // The caption under the identity is chosen in order: a rejected row
                            // says it was not written. A queued row adds the waiting-for-network
                            // note, after its place when places are shown. In feed mode the
                            // caption is place and time. With a target set it is the SKU name.
                            rejected -> stringResource(R.string.stk_not_written)
                            row.mark == BoxMark.QUEUED ->
                                listOfNotNull(row.where?.takeIf { showWhere }, stringResource(R.string.rcvput_waits_net))
                                    .joinToString(" · ")
                            showWhere -> listOfNotNull(row.where, row.atMillis.hhmm()).joinToString(" · ")
                            else -> id?.name
                        }
                    tail?.let {
                        Text(
                            text = it,
                            style =
                                TextStyle(
                                    fontSize = 14.sp,
                                    fontWeight = if (row.mark != null && row.mark != BoxMark.FRESH) FontWeight.SemiBold else FontWeight.Normal,
                                    lineHeight = 20.sp,
                                ),
                            color = when (row.mark) {
                                BoxMark.REJECTED -> WarehouseTokens.stockErrorInk
                                BoxMark.QUEUED -> WarehouseTokens.stockQueuedInk
                                else -> rcvInkSecondary
                            },
                        )
                    }
                }
            }
            Row(modifier = Modifier.align(Alignment.TopEnd).padding(top = Dimens.spaceSm, end = Dimens.spaceMd), verticalAlignment = Alignment.CenterVertically) {
                // Every FRESH row gets the green dot, unlike the tint, which only the newest one
                // gets.
                if (row.mark == BoxMark.FRESH) {
                    Box(modifier = Modifier.size(Dimens.rcvBoxDot).clip(CircleShape).background(rcvPlateOk))
                    Spacer(Modifier.width(Dimens.spaceXs))
                }
                Text(
                    text =
                        buildAnnotatedString {
                            // The multiplication sign is drawn small and secondary, and the
                            // quantity large and bold, both aligned to the end.
                            withStyle(SpanStyle(color = WarehouseTokens.stockInkSecondary, fontSize = 14.sp)) { append("× ") }
                            withStyle(SpanStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)) { append(row.qty.toString()) }
                        },
                    style = tnum(TextStyle(lineHeight = 26.sp)),
                    color = WarehouseTokens.stockInk,
                    textAlign = TextAlign.End,
                )
            }
        }
        // Divider inset from the start edge.
        HorizontalDivider(Modifier.padding(start = Dimens.rcvEntryModeInset), color = WarehouseTokens.stockBorder)
    }
}

/**
 * The empty-tape plate: a dashed outline tinted by the target kind (pallet or box),
 * or a neutral plate when no target is scanned.
 */
@Composable
private fun PutEmpty(container: Boolean, pallet: Boolean) {
    // Each branch gives a pair of plate ground and dashed outline colour. No target gives a white
    // plate with a spotlight outline, a pallet target gives pallet colours, and any other target
    // gives box colours.
    val currentContainer =
        when {
            !container -> Color.White to WarehouseTokens.stockSpotlight
            pallet -> cmKindPalletContainer to cmKindPallet
            else -> cmKindBoxContainer to cmKindBox
        }
    val ground = currentContainer.first
    val outline = currentContainer.second
    val ink = when {
        !container -> WarehouseTokens.stockInkSecondary
        pallet -> cmKindPallet
        else -> cmKindBox
    }
    // The dashed outline is drawn behind the content, after the rounded ground and the outer
    // padding but before the inner padding, so the dashes trace the plate's edge. Dash and gap are
    // both rcvPutDash long.
    Column(
        modifier =
            Modifier
                .padding(Dimens.spaceSm)
                .fillMaxWidth()
                .heightIn(min = Dimens.rcvPutEmpty)
                .background(ground, RoundedCornerShape(Dimens.rcvBoxTabRadius))
                .drawBehind {
                    drawRoundRect(
                        color = outline,
                        cornerRadius = CornerRadius(Dimens.rcvBoxTabRadius.toPx()),
                        style =
                            Stroke(
                                width = Dimens.rcvBoxOutline.toPx(),
                                pathEffect = PathEffect.dashPathEffect(floatArrayOf(Dimens.rcvPutDash.toPx(), Dimens.rcvPutDash.toPx())),
                            ),
                    )
                }.padding(Dimens.spaceSm),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // With no target, pallet is false, so the neutral plate shows the box glyph.
        Icon(
            imageVector = if (pallet) Icons.Outlined.ViewModule else Icons.Outlined.Inventory2,
            contentDescription = null,
            modifier = Modifier.size(Dimens.rcvIcon),
            tint = ink,
        )
        // A set target gets the "first item" title and the rule text in kind ink. No target gets
        // the generic empty title and subtitle in secondary ink.
        Text(
            text = stringResource(if (container) R.string.rcvput_first_title else R.string.rcvput_empty_title),
            style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, lineHeight = 22.sp),
            color = WarehouseTokens.stockInk,
            textAlign = TextAlign.Center,
        )
        Text(
            text = stringResource(if (container) R.string.stk_mode_items_rule else R.string.rcvput_empty_sub),
            style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
            color = if (container) ink else WarehouseTokens.stockInkSecondary,
            textAlign = TextAlign.Center,
        )
    }
}

/** The load-error plate of the put tape, with a retry button. */
@Composable
private fun PutLoadError(onRetry: () -> Unit) {
    // The plate is shown only when the tape is empty, lines failed to load, and not in client
    // mode. The compact form uses the shorter message.
    Row(
        modifier =
            Modifier
                .padding(Dimens.spaceSm)
                .fillMaxWidth()
                .background(WarehouseTokens.stockErrorContainer, RoundedCornerShape(Dimens.rcvBoxTabRadius))
                .padding(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
    ) {
        Text(
            text = stringResource(if (boxCompact()) R.string.rcvput_loaderr_short else R.string.rcvb_loaderr_title),
            style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, lineHeight = 22.sp),
            color = WarehouseTokens.stockErrorInk,
            modifier = Modifier.weight(1f),
        )
        // The button calls the onRetry passed down from ReceivePutBody, which re-runs the view
        // model's loadPutLines.
        OutlinedButton(
            onClick = onRetry,
            modifier = Modifier.heightIn(min = Dimens.targetMin),
            shape = RoundedCornerShape(Dimens.rcvBoxRadius),
            border = BorderStroke(Dimens.rcvBoxOutline, WarehouseTokens.stockAccentText),
        ) {
            Text(text = stringResource(R.string.app_retry), style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp))
        }
    }
}
