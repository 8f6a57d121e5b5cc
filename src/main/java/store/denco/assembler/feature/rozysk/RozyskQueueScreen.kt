package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.FilterAlt
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import java.text.DateFormat
import java.util.Date
import store.denco.assembler.R
import store.denco.assembler.ui.component.MarketplaceLogo
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.component.rz.RzPill
import store.denco.assembler.ui.component.rz.RzPillTone
import store.denco.assembler.ui.component.rz.pressScale
import store.denco.assembler.ui.component.rz.rememberPressSource
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.component.shimmerAlpha
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.geistMono
import store.denco.assembler.ui.theme.rzPalette

// Mobile presentation: rounded inset cards with a coloured age tile on the LEFT
// sitting ALONGSIDE the operation panel — never above it.

/** How close to the tail the last visible item must be before the next page loads. */
private const val PRELOAD = 4

/** Skeleton card count while the first page loads. */
private const val SKELETON_ROWS = 3

// ────────────────── queue body (filter strip + list + states / plate) ────────

/**
 * The queue surface body.
 *
 * [showStrip] controls whether the [RzFilterStrip] is rendered directly above
 * the list by this composable.
 *
 * [listState] — the list's scroll position, hoisted to the caller.
 */
@Composable
fun QueueBody(
    ui: RzUi,
    a: RzActions,
    listState: LazyListState,
    modifier: Modifier = Modifier,
    showStrip: Boolean = true,
) {
    val q = ui.queue
    val palette = rzPalette()
    val dev = rzDev()

    // The outer Box exists so the offline plate can be layered over the column.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val data = q.data
            when {
                // First load with nothing cached yet → skeleton shell.
                q.loading && data == null -> QueueSkeleton(dev.pad)

                // The very first load failed (nothing cached) → failure state
                // WITH retry. The offline plate never appears here — that paints
                // over data, not over nothing.
                data == null && q.failure != null -> QueueError(q.failure, a.retryQueue)
                // Order matters: a failure during a first load with nothing cached still shows the
                // skeleton. With no data, no load and no failure, no branch matches and the column
                // stays blank.
                data != null -> {
                    // Genuinely empty: no items, a zero total, and not merely
                    // filtered away.
                    val trulyEmpty = data.items.isEmpty() && data.counters.all == 0 && q.activeFilters == 0

                    // ── FILTER STRIP ──
                    // Rendered above the list when [showStrip] is set; always
                    // hidden on a truly-empty queue (no filters to apply).
                    if (showStrip && !trulyEmpty) {
                        RzFilterStrip(ui.filterModel(false), a)
                    }

                    // weight(1f) gives this Box the height left under the strip, so the list
                    // scrolls inside it and the strip stays put.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // trulyEmpty is checked first, so an empty q.items means filtered-empty
                        // only when the queue itself has something.
                        when {
                            // A genuinely empty queue.
                            trulyEmpty -> QueueEmpty(a)

                            // Filters left nothing visible → filtered-empty.
                            q.items.isEmpty() -> QueueEmptyFiltered(q, data, a)
                            else -> QueueList(q, a, listState, dev.pad)
                        }

                        // A thin indeterminate bar while a refresh lands over
                        // existing content — keeps the operator oriented.
                        if (q.loading) {
                            // Drawn after the list inside the same Box, so the bar overlays the
                            // list's top rather than pushing it down.
                            LinearProgressIndicator(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(Rz.progressH)
                                    .align(Alignment.TopCenter),
                                color = palette.acc,
                                trackColor = androidx.compose.ui.graphics.Color.Transparent,
                            )
                        }
                    }
                }
            }
        }

        // OFFLINE on top of data: a failed refresh over a cached list — the
        // operator keeps reading the last-good queue, the plate floats over the
        // bottom.
        if (q.failure != null && q.data != null) {
            // Drawn after the Column inside the outer Box, so it paints over the list's bottom
            // edge. It needs cached data, so it never appears together with QueueError.
            OfflinePlate(q.okAtMs, a.retryQueue, Modifier.align(Alignment.BottomCenter))
        }
    }
}

/**
 * The paged queue list with infinite scroll.
 */
@Composable
private fun QueueList(q: RzQueueState, actions: RzActions, listState: LazyListState, pad: androidx.compose.ui.unit.Dp) {
    // Near-end: the last visible index is within [PRELOAD] of the tail → fetch
    // the next page.
    val nearEnd by remember(listState, q.items.size) { derivedStateOf { (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= q.items.size - PRELOAD } }
    // Keyed on the item count as well as nearEnd, so the effect runs again after each page lands.
    // If the list is still near its end after an append, another page is requested, until hasMore
    // turns false. While a load is pending nothing here stops a second call, so loadMore() must
    // tolerate repeats.
    LaunchedEffect(nearEnd, q.items.size) {
        // A near-end signal with no further pages does nothing.
        if (nearEnd && q.hasMore) actions.loadMore()
    }
    // Reset scroll to the top whenever the marketplace, filter or cabinet
    // changes so the new dataset starts at the top.
    LaunchedEffect(q.mp, q.filter, q.cabinet) {
        // Also runs when QueueList first enters composition, for example when coming back from the
        // filtered-empty state. The hoisted list state is therefore always at the top at that
        // point.
        listState.scrollToItem(0)
    }
    // The dev pad on both sides keeps the cards on the screen's side gutter.
    val mod = Modifier
        .fillMaxSize()
        .widthIn(max = Rz.listMaxW)
    // Bottom padding lets the last card scroll clear of the bottom edge, where the offline plate
    // may float.
    val contentPadding = PaddingValues(
        start = pad,
        top = Rz.spaceSm,
        end = pad,
        bottom = Rz.listBottomPad,
    )
    val vArrangement = Arrangement.spacedBy(Rz.spaceSm)

    LazyColumn(
        modifier = mod,
        state = listState,
        contentPadding = contentPadding,
        verticalArrangement = vArrangement,
    ) {
        // Keys must be unique within the list: Compose throws on a duplicate orderId. Stable keys
        // also keep the scroll anchor on the same order when a page is appended.
        itemsIndexed(
            items = q.items,
            key = { _, it -> it.orderId },
        ) { _, item ->
            RozyskOrderCard(item, actions.openOrder, showCabinet = q.cabinet == null)
        }
    }
}

/**
 * The cold-load body: a filter-strip ghost and ghost cards on the shimmer.
 */
@Composable
private fun QueueSkeleton(pad: androidx.compose.ui.unit.Dp) {
    val palette = rzPalette()
    val dim = shimmerAlpha()
    // The shimmer alpha is applied to the whole column, so every ghost pulses together.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = pad, vertical = Rz.spaceXs)
            .alpha(dim),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        horizontalAlignment = Alignment.Start,
    ) {
        // Filter-strip ghost
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(Rz.stripH)
                .clip(RoundedCornerShape(Rz.stripRadius))
                .background(palette.overlay),
        )
        // Card ghosts.
        repeat(SKELETON_ROWS) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(
                        Rz.cardMinH,
                    )
                    .clip(RoundedCornerShape(Rz.cardRadius))
                    .background(palette.raised),
            )
        }
    }
}

// ──────────────────────────────── empty / error ──────────────────────────────

/** TRUE inbox zero: big green check + the calm body. The operator can go. */
@Composable
fun QueueEmpty(a: RzActions) {
    val p = rzPalette()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Rz.spaceMd),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Illustration + text centered together in the available space.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(Rz.emptyRing)
                    .clip(RoundedCornerShape(Rz.radiusFull))
                    .background(p.okBg),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.Check,
                    null,
                    modifier = Modifier.size(Rz.iconXl),
                    tint = p.ok,
                )
            }
            Text(
                stringResource(R.string.rz_empty_title),
                color = p.text,
                style = RzText.illTitle,
                modifier = Modifier.padding(top = Rz.spaceMd),
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            )
            Text(
                stringResource(R.string.rz_empty_body),
                color = p.t2,
                style = RzText.illBody,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            )
        }
        // Outside the weighted column, so the button sits at the bottom while the illustration
        // centres in the space above.
        RzButton(
            stringResource(R.string.rz_empty_menu),
            a.back,
            RzBtn.Neutral,
            Modifier
                .widthIn(max = Rz.panelMaxW)
                .fillMaxWidth(),
        )
    }
}

/** Filters hide everything — the whole queue is non-empty somewhere else. */
@Composable
private fun QueueEmptyFiltered(q: RzQueueState, data: RozyskQueue, actions: RzActions) {
    val p = rzPalette()
    val title =
        when {
            // Cabinet is checked first, so its title wins even when a time or declared filter is
            // also set.
            q.cabinet != null -> stringResource(R.string.rz_empty_cabinet, q.cabinet)
            q.filter == RzFilter.Older7 -> stringResource(R.string.rz_empty_older7)
            q.filter == RzFilter.Declared -> stringResource(R.string.rz_empty_declared)
            else -> stringResource(R.string.rz_empty_mp)
        }
    // The total shown is the larger of the overall and marketplace-scoped counts.
    val total = data.counters.all.coerceAtLeast(data.countersMp.all)
    FilteredEmpty(title, stringResource(R.string.rz_empty_total, total), actions.resetFilters, p)
}

/**
 * Filtered-empty with an icon + a one-tap reset.
 */
@Composable
fun FilteredEmpty(title: String, total: String, onReset: () -> Unit, p: RzPalette) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Rz.spaceMd),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(
            Rz.spaceXs,
            Alignment.CenterVertically,
        ),
    ) {
        Icon(
            Icons.Outlined.FilterAlt,
            null,
            modifier = Modifier.size(Rz.emptyIconBig),
            tint = p.t3,
        )
        Text(
            text = title,
            color = p.text,
            style = RzText.illTitle,
            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
        )
        Text(text = total, color = p.t2, style = RzText.illBody, textAlign = androidx.compose.ui.text.style.TextAlign.Center)
        RzButton(
            stringResource(R.string.rz_reset_filters),
            onReset,
            RzBtn.Accent,
            Modifier
                .widthIn(max = Rz.btnCapW)
                .fillMaxWidth(),
        )
    }
}

/** NO DATA YET + offline/server failure. Retry is the only way out. */
@Composable
fun QueueError(f: RozyskFailure, onRetry: () -> Unit) {
    val p = rzPalette()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Rz.spaceMd),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(Icons.Outlined.WifiOff, null, modifier = Modifier.size(Rz.iconXl), tint = p.warn)
            Text(
                stringResource(R.string.rz_load_failed),
                color = p.text,
                style = RzText.illTitle,
                modifier = Modifier.padding(top = Rz.spaceSm),
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            )
            Text(text = f.text(), color = p.t2, style = RzText.illBody, textAlign = androidx.compose.ui.text.style.TextAlign.Center)
        }
        // Like the empty state, the retry button is pinned below the centred message.
        RzButton(
            stringResource(R.string.action_retry),
            onRetry,
            RzBtn.Amber,
            Modifier
                .widthIn(max = Rz.panelMaxW)
                .fillMaxWidth(),
        )
    }
}

/**
 * OFFLINE state as a floating plate: amber notice + cached-data timestamp +
 * inline retry — content still visible underneath.
 */
@Composable
fun OfflinePlate(okAtMs: Long?, onRetry: () -> Unit, modifier: Modifier) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.noticeRadius)
    // Time of day only, in the device's default locale, for example 14:05 in a 24-hour locale. The
    // date is never shown. A null okAtMs leaves fmt null, and the generic offline text is used
    // instead.
    val fmt = okAtMs?.let { DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(it)) }
    Row(
        modifier = modifier
            .padding(Rz.spaceMd)
            .fillMaxWidth()
            .widthIn(max = Rz.panelMaxW)
            .clip(shape)
            .background(p.warnBg)
            .border(Rz.hairline, p.warnSolid, shape)
            .padding(Rz.spaceSm),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.WifiOff, null, modifier = Modifier.size(Rz.iconMd), tint = p.warn)
        // Falls back to a generic offline string when no successful load time is known.
        Text(
            text = if (fmt != null) stringResource(R.string.rz_offline_from, fmt) else stringResource(R.string.rcv_refusal_offline),
            color = p.text,
            style = RzText.nm1,
            modifier = Modifier.weight(1f),
        )
        RzButton(stringResource(R.string.action_retry), onRetry, RzBtn.Amber, small = true)
    }
}

// ────────────────────────────── order cards ──────────────────────────────────

/**
 * Mobile order card. One card per [RozyskQueueItem] — the ORDER is the unit,
 * its positions are summarised inside.
 *
 * Layout: coloured age tile on the LEFT alongside the operation panel;
 * photo → order # + logo → optional cabinet name → product name → chip row →
 * positions/status pills. Tap → [onOpen].
 */
@Composable
fun RozyskOrderCard(
    item: RozyskQueueItem,
    onOpen: (RozyskQueueItem) -> Unit,
    showCabinet: Boolean = true,
) {
    val p = rzPalette()
    val lead = item.lead

    // One source feeds both pressScale and clickable, so the scale animation follows the same
    // presses that trigger onOpen.
    val src = rememberPressSource()
    RzCard(
        modifier = Modifier
            .pressScale(src)
            .fillMaxWidth()
            .clickable(
                interactionSource = src,
                indication = LocalIndication.current,
                role = Role.Button,
                onClick = { onOpen(item) },
            ),
        p = p,
        radius = Rz.cardRadius,
    ) {
        // The age tile IS the card's left face — it sits ALONGSIDE the operation
        // panel (number / product / chips / pill) and stretches to the card's HEIGHT.
        Row(
            modifier = Modifier
                .heightIn(min = Rz.cardMinH)
                .height(IntrinsicSize.Min),
            verticalAlignment = Alignment.Top,
        ) {
            // LEFT face — age tile.
            AgeTile(item.ageDays, Rz.queueAgeW, Modifier.fillMaxHeight())
            // Right column, alongside the tile.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        start = Rz.cardInsetStart,
                        top = Rz.queueInsetV,
                        bottom = Rz.queueInsetV,
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Photo LEFT; order # + cabinet name on the RIGHT.
                RzPhoto(
                    url = lead?.imageUrl,
                    size = rzDev().queuePhoto,
                    radius = Rz.photoQueueRadius,
                )
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = Rz.spaceSm),
                    verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Null when the name is missing or blank, or when showCabinet is false. In
                    // that case the logo and number share one centred row instead of a number line
                    // over a logo and name line.
                    val cab = item.cabinetName?.takeIf { it.isNotBlank() && showCabinet }
                    if (cab != null) {
                        OrderNumber(item.mpOrderNumber)
                        Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs), verticalAlignment = Alignment.Top) {
                            MarketplaceLogo(marketplace = item.marketplace, size = Rz.logoSm)
                            Text(cab, color = p.t3, style = RzText.cab)
                        }
                    } else {
                        Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs), verticalAlignment = Alignment.CenterVertically) {
                            MarketplaceLogo(marketplace = item.marketplace, size = Rz.logoSm)
                            OrderNumber(item.mpOrderNumber)
                        }
                    }
                    lead?.productName?.takeIf { it.isNotBlank() }?.let { pn ->
                        Text(pn, color = p.t2, style = RzText.nmFull)
                    }
                    lead?.let { ProductChips(it, false) }
                    // Positions + status pills row.
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                        verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
                    ) {
                        if (item.positionsTotal > 1) {
                            // Only for orders with more than one position. The plural form follows
                            // positionsTotal, and the arguments are searching then total, for
                            // example 2 and 5.
                            RzPill(pluralStringResource(R.plurals.rz_seek_of, item.positionsTotal, item.positionsSearching, item.positionsTotal), RzPillTone.Seek)
                        }
                        if (item.declared) RzPill(stringResource(R.string.rz_pill_declared), RzPillTone.Declared)
                        if (item.awaitsSupervisor) RzPill(stringResource(R.string.rz_pill_awaits), RzPillTone.Wait)
                    }
                }
            }
        }
    }
}

/**
 * Monospace Geist order number with tabular figures; a placeholder when the
 * number is missing.
 */
@Composable
fun OrderNumber(number: String?, modifier: Modifier = Modifier) {
    val p = rzPalette()
    // A blank number gets the placeholder just like null.
    if (!number.isNullOrBlank()) {
        // The tnum feature gives digits equal width, so order numbers line up from card to card.
        Text(
            text = number,
            color = p.text,
            style = RzText.orderNo.copy(
                fontFamily = geistMono,
                fontFeatureSettings = "tnum, ss09",
            ),
            modifier = modifier,
        )
    } else {
        Text(stringResource(R.string.rz_no_mp_number), color = p.t3, style = RzText.nm1, modifier = modifier)
    }
}
