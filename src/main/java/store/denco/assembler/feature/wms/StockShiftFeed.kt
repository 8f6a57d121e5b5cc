package store.denco.assembler.feature.wms

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.data.offline.StockOperation
import store.denco.assembler.data.offline.groupedByName
import store.denco.assembler.data.offline.undoCandidate
import store.denco.assembler.feature.wms.stock.PlacementMode

/** Most places listed in the today section. */
private const val TODAY_ROWS = 3

/**
 * The shift feed.
 *
 * Reading order, newest fact first:
 *  1. An alert when the shift log could not be read, or an empty state.
 *  2. A header with the newest op's time (and undo when that op is the
 *     undo candidate), then the newest op as the hero row.
 *  3. With a scanned place: the ops placed there and what the target held
 *     before. Otherwise: today's totals and the newest places.
 *  4. A link that expands the remaining ops, grouped by name.
 */
internal fun LazyListScope.stockFeed(shift: List<StockOperation>, ctx: FeedContext) {
    // The alert and the empty state never show together; an unreadable log with no ops shows only
    // the alert.
    if (ctx.unreadable) item(key = "shift-unreadable") { HydrateAlert() }
    if (shift.isEmpty()) {
        if (!ctx.unreadable) {
            item(key = "shift-empty") { ShiftEmpty() }
        }
        return
    }
    // The feed reads the list as newest first, so index 0 is the newest op.
    val hero = shift[0]
    val undo = shift.undoCandidate()
    item(key = "hero-head") {
        // Undo is offered only when the undo candidate is the hero op itself.
        SectionHeader(
            title = stringResource(R.string.wms_stock_feed_just_now, shiftTime(hero.atMillis)),
            undo = if (undo?.id == hero.id) ctx.onUndo else null,
            enabled = ctx.enabled,
        )
    }
    val scanned = ctx.state.targetCode()
    item(key = "hero-${hero.id}") { HeroRow(hero, scanned) }

    // Ops without a place never join the cohort; the cohort may include the hero.
    val cohort = if (scanned == null) emptyList()
                 else shift.filter { it.place?.let(::displayCode) == scanned }
    if (scanned != null) placedHere(cohort, hero, ctx) else today(shift)

    // Drops the hero and the cohort so that no op is listed twice.
    val rest = shift.drop(1).filter { it !in cohort }
    if (rest.isNotEmpty()) {
        item(key = "rest-link") {
            LinkRow(
                stringResource(R.string.wms_stock_feed_rest, rest.size),
                open = ctx.restOpen,
                onClick = ctx.onToggleRest,
            )
        }
        if (ctx.restOpen) {
            for (group in rest.groupedByName()) {
                item(key = "rest-${group.items.last().id}") {
                    RecordGroup(name = group.name, records = group.items, showPlace = true)
                }
            }
        }
    }
}

/** Scanned-place path: the ops placed at the scanned place, then what was there before. */
private fun LazyListScope.placedHere(
    here: List<StockOperation>, hero: StockOperation, ctx: FeedContext,
) {
    // Net quantity of the ops that were not undone; shown only when positive.
    item(key = "here-head") {
        val head = stringResource(R.string.wms_stock_feed_placed_here)
        // Undone ops are left out, so undoing everything here hides the sum.
        val net = here.filter { !it.undone }.sumOf { it.quantity }
        val sum = if (net > 0) stringResource(R.string.wms_identity_qty_delta, net) else null
        SectionHeader(title = head, summary = sum)
    }
    if (here.isEmpty()) item(key = "here-empty") { PlacedEmpty() }
    for (group in here.groupedByName()) {
        item(key = "here-${group.items.last().id}") {
            RecordGroup(
                // The hero already names this item.
                name = group.name.takeIf { it != hero.name },
                records = group.items,
                showPlace = false,
            )
        }
    }
    beforeYou(ctx)
}

/**
 * What the target held before: the unit summary (not in shelf mode) and
 * the loaded contents of the current target.
 */
private fun LazyListScope.beforeYou(ctx: FeedContext) {
    // Shelf mode shows the header without the unit summary.
    val latest = ctx.state.unit.takeIf { ctx.state.scan.mode != PlacementMode.SHELF }
    item(key = "before-head") {
        SectionHeader(
            title = stringResource(R.string.wms_stock_feed_was_before),
            summary = latest?.let {
                stringResource(R.string.wms_stock_feed_before_sum, it.qtyTotal, it.skuCount)
            },
        )
    }
    // Contents only count when they were loaded for the current target.
    val latestContents = ctx.state.contents?.takeIf { it.key == ctx.state.targetKey() }
    item(key = "before-body") { ContentsGroup(latestContents, ctx.onShowContents) }
}

/** Without a scanned place: today's totals and the newest places. */
private fun LazyListScope.today(shift: List<StockOperation>) {
    // Undone ops count neither in the totals nor as places.
    val done = shift.filter { !it.undone }
    // groupBy keeps first-seen order, so places run newest first and each group's first op is its
    // newest.
    val placed = done.filter { it.place != null }
        .groupBy { displayCode(it.place ?: "") }
    item(key = "today-head") {
        SectionHeader(
            title = stringResource(R.string.wms_stock_feed_today),
            summary = stringResource(
                R.string.wms_stock_feed_today_sum, done.sumOf { it.quantity }, placed.size,
            ),
        )
    }
    item(key = "today-body") {
        // Example: ops A@P1, B@P2, C@P1, D@P3, E@P4 give rows P1 (A's time, A+C), P2, P3.
        TodayGroup(rows = placed.entries.take(TODAY_ROWS).map { e ->
            Triple(e.key, e.value.first().atMillis, e.value.sumOf { it.quantity })
        })
    }
}

@Composable
private fun HydrateAlert() = FeedNote(stringResource(R.string.wms_stock_shift_unreadable))

@Composable
private fun ShiftEmpty() = FeedNote(stringResource(R.string.wms_stock_shift_empty))

@Composable
private fun PlacedEmpty() = EmptyGroup(stringResource(R.string.wms_stock_feed_placed_empty))
