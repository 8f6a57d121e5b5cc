/*
 * Builds the pallet-level place card of the picking screen. It decides whether the state shows a
 * pallet, ranks the card's phase, and turns that phase into a banner, a dock hint, a top bar and
 * lazy-list items. palletRows splits the tree's rows by on-hand stock. palletPhase combines that
 * split with the load flags, the closed place and the open boxes, and the banner, hint and item
 * builders all branch on the same result. Nothing is cached, so rows and phase are recomputed on
 * every call from UiState.
 */
package store.denco.assembler.feature.picking.place

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.ui.Modifier
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.data.net.dto.PlaceTreeProductDto
import store.denco.assembler.feature.picking.PickMotion
import store.denco.assembler.ui.component.placecard.CardLevel

/**
 * Number of trailing characters tail keeps. For example, "PL000123" gives "0123", and a code
 * shorter than this is shown whole.
 */
private const val BOX_TAIL = 4
/**
 * Placeholder rows shown while loading; only the last one is built with last = true.
 */
private const val SKELETONS = 4

/**
 * Never a pallet card while openBox() is non-null. Without a tree, the scan level of placeCode
 * decides. A tree that is not a handling unit, or is a BOX unit, never qualifies. Other handling
 * units qualify if they have a box route, are typed PALLET, or their code (or placeCode) scans at
 * pallet level.
 */
internal fun UiState.palletCard(): Boolean =
    this.openBox() == null && when {
        tree == null -> scanLevel(placeCode) == CardLevel.Pallet
        tree.kind != "handling_unit" || tree.huType == "BOX" -> false
        else -> boxRoute().isNotEmpty() || tree.huType == "PALLET" ||
            scanLevel(tree.code ?: placeCode) == CardLevel.Pallet
    }

/**
 * Returns (loose, maybe) in the original order. Rows with qtyOnHand > 0 are loose, and zero or
 * negative stock goes to maybe. For example, on-hand 3, 0, 2 puts the first and third rows in
 * loose. With no tree, both lists are empty.
 */
internal fun UiState.palletRows(): Pair<List<Pair<PlaceTreeProductDto, PlaceRow>>,
    List<Pair<PlaceTreeProductDto, PlaceRow>>> {
    val rows = tree?.let { levelRows(it) } ?: emptyList()
    val loose = ArrayList<Pair<PlaceTreeProductDto, PlaceRow>>()
    val maybe = ArrayList<Pair<PlaceTreeProductDto, PlaceRow>>()
    for (r in rows) if (r.first.qtyOnHand > 0) loose.add(r) else maybe.add(r)
    return loose to maybe
}

// boxRoute держит и полностью закрытые коробки — здесь остаются только открытые.
private fun UiState.openBoxes(): List<PlaceNodeDto> =
    boxRoute().filterNot { it.isFullyClosed(this) }

// Фаза карты паллета по загрузке, взятому здесь и строкам.
internal fun UiState.palletPhase(): PalletPhase {
    val (loose, maybe) = palletRows()
    return when {
        // Branch order sets the priority. Not loaded means Loading while the fetch is running and
        // Error otherwise. Done also needs something taken here. Unattempted loose rows come
        // before boxes, and maybe rows only surface once no open box remains.
        loading && !loaded -> PalletPhase.Loading
        !loaded -> PalletPhase.Error
        placeClosed() && takenHere().sumOf { it.took } > 0 -> PalletPhase.Done
        loose.any { !it.second.isAttempted } -> PalletPhase.Loose
        openBoxes().isNotEmpty() -> PalletPhase.Boxes
        maybe.any { !it.second.isAttempted } -> PalletPhase.Maybe
        else -> PalletPhase.Nothing
    }
}

/**
 * Sums what is still needed over unattempted rows. The need is the demand's qtyRequired, or
 * qtyToTake without a demand, minus what was picked, clamped at 0. For example, required 5 with 2
 * picked gives 3, and 2 with 4 picked gives 0, not -2.
 */
private fun UiState.leftOf(rows: List<Pair<PlaceTreeProductDto, PlaceRow>>): Int =
    rows.filter { !it.second.isAttempted }.sumOf { (d, r) ->
        ((r.demand?.qtyRequired ?: d.qtyToTake) - pickedOf(r.itemId)).coerceAtLeast(0)
    }

internal fun palletBanner(context: Context, state: UiState, err: Outcome?): BannerSpec {
    val res = context.resources
    val near = state.nearestPlace()
    val (loose, maybe) = state.palletRows()
    // An error outcome replaces the phase banner only after loading; before that, the Loading or
    // Error banner is shown.
    if (err != null && state.loaded) return err.run { BannerSpec(text, detail.orEmpty(), BannerTone.Err) }
    return when (state.palletPhase()) {
        PalletPhase.Loading -> BannerSpec(context.getString(R.string.pcl_load_title, tail(state.placeCode)),
            context.getString(R.string.pcl_load_sub), BannerTone.Idle)
        PalletPhase.Error -> BannerSpec(context.getString(R.string.kiz_no_network),
            context.getString(R.string.pcl_err_sub), BannerTone.Err)
        PalletPhase.Done -> {
            // Names the nearest place's cell when there is one, otherwise uses the generic done
            // title.
            val title = near?.let { context.getString(R.string.pcl_done_title, cellDots(it.locationCode)) }
                ?: context.getString(R.string.rcv_pallet_done)
            var sub = context.getString(R.string.pcl_done_sub, state.takenHere().sumOf { it.took })
            // When suspects remain, the finished subtitle is wrapped into a longer string with
            // their count.
            if (state.suspectsLeft > 0) sub = context.getString(R.string.phs_done_more, sub, state.suspectsLeft)
            BannerSpec(title, sub, BannerTone.Ok)
        }
        PalletPhase.Loose -> BannerSpec(
            context.getString(R.string.pcl_loose_title, state.leftOf(loose)),
            context.getString(R.string.pcl_loose_sub), BannerTone.Idle)
        PalletPhase.Boxes -> {
            // Points at the effective active box of the whole route. more counts the other open
            // boxes: 3 open boxes give 2 and the plural text, while 1 gives 0 and the "last box"
            // text.
            val box = state.effectiveActiveBox(state.boxRoute())!!
            val left = state.leftNow(box)
            val more = state.openBoxes().size - 1
            BannerSpec(
                context.getString(R.string.pcl_box_title, tail(box.code)),
                if (more > 0) res.getQuantityString(R.plurals.pcl_box_sub, more, left, more)
                else context.getString(R.string.pcl_box_sub_last, left),
                BannerTone.Idle)
        }
        PalletPhase.Maybe -> BannerSpec(
            context.getString(R.string.pcl_maybe_title, state.leftOf(maybe)),
            context.getString(R.string.pcl_maybe_sub), BannerTone.Idle)
        PalletPhase.Nothing -> if (near != null) BannerSpec(
            context.getString(R.string.pcl_none_title, cellDots(near.locationCode)),
            context.getString(R.string.pcl_none_sub, near.qty), BannerTone.Idle)
        else BannerSpec(context.getString(R.string.pick_place_nothing_here_title),
            context.getString(R.string.pick_place_hint_scan_other_place), BannerTone.Idle)
    }
}

/**
 * Returns no hint outside a pallet card, and none in the Loose phase.
 */
internal fun palletDockHint(context: Context, state: UiState): DockHint? {
    if (!state.palletCard()) return null
    // Есть взятое, но ещё не закрытое — подсказку не даём.
    if (state.loaded && state.demand.any { state.pickedOf(it.itemId) > 0 && it.closedQty == null }) return null
    return when (state.palletPhase()) {
        // Loading and Error are the only phases that pass true as the second argument.
        PalletPhase.Loading, PalletPhase.Error -> DockHint(context.getString(R.string.pcl_load_dock), true)
        PalletPhase.Done -> DockHint(context.getString(R.string.pick_place_scan_next))
        PalletPhase.Loose -> null
        PalletPhase.Boxes -> DockHint(context.getString(R.string.pcl_box_dock,
            tail(state.effectiveActiveBox(state.boxRoute())?.code)))
        PalletPhase.Maybe, PalletPhase.Nothing ->
            DockHint(context.getString(R.string.pick_place_hint_scan_other_place))
    }
}

// Заголовок — хвост кода паллета, подзаголовок — стеллаж › ячейка.
internal fun palletTopBar(context: Context, state: UiState): Pair<String, String?> {
    // Joins the rack label (state rack code, else the tree's) and the dotted container cell with "
    // › ". If both are missing, the joined string is blank and becomes null.
    val sub = listOfNotNull(
        (state.rackCode ?: state.treeRackCode)?.let { context.getString(R.string.pcard_title_rack, it) },
        state.containerCell?.let(::cellDots),
    ).joinToString(" › ").takeIf { it.isNotBlank() }
    return context.getString(R.string.pcard_title_pallet, tail(state.tree?.code ?: state.placeCode)) to sub
}

/**
 * A null code gives an empty string. A fixed leading prefix is removed and every '.' becomes '·',
 * so "A.01.3" becomes "A·01·3".
 */
internal fun cellDots(code: String?): String =
    code.orEmpty().removePrefix("DENCO:").replace('.', '·')

private fun tail(code: String?): String = code.orEmpty().takeLast(BOX_TAIL)

/**
 * The Loose and Boxes phases fall to the else branch. Done keeps showing the working rows until
 * c.hold.closedShown is set, then shows suspects, the go card and a summary note.
 */
internal fun LazyListScope.palletItems(c: CardScope) {
    val state = c.state
    val ctx = c.context
    when (state.palletPhase()) {
        PalletPhase.Loading -> {
            // One header placeholder, then SKELETONS rows keyed "sk_0" upward.
            counted(c, "sk_h") { ComposableSingletonsPlaceCardPalletKt.lambda207672394() }
            repeat(SKELETONS) { i -> counted(c, "sk_$i") { PalletSkeletonRow(last = i == SKELETONS - 1) } }
        }
        PalletPhase.Error -> counted(c, "retry") { PalletRetry(c.actions.onReload) }
        PalletPhase.Done -> {
            // Пока закрытое не показано — рабочие строки.
            if (!c.hold.closedShown) { workItems(c); suspectItems(c); return }
            suspectItems(c); goItem(c)
            val took = state.takenHere().sumOf { it.took }
            val boxes = state.palletProgress()?.boxesDone ?: 0
            // Uses the plural note with the box count when palletProgress reports finished boxes,
            // otherwise the plain collapsed taken text.
            val note = if (boxes > 0) ctx.resources.getQuantityString(R.plurals.pcl_done_note, boxes, boxes, took)
                else ctx.getString(R.string.pick_place_taken_here_collapsed, took)
            counted(c, "note") { QuietPlate(note) }
        }
        PalletPhase.Maybe -> { suspectItems(c); workItems(c) }
        PalletPhase.Nothing -> {
            suspectItems(c); goItem(c)
            // The note appears only when haveIn reports a positive amount for the tree.
            state.tree?.let { t -> state.haveIn(t).takeIf { it > 0 } }?.let { have ->
                counted(c, "note") { QuietPlate(ctx.getString(R.string.pcl_none_note, have)) }
            }
        }
        else -> { workItems(c); suspectItems(c) }
    }
}

/**
 * Emits nothing without a nearest place. The click opens that place as a "location" node built
 * from its id and code.
 */
private fun LazyListScope.goItem(c: CardScope) {
    val near = c.state.nearestPlace() ?: return
    counted(c, "go") {
        GoCard(c.context.getString(R.string.cst_menu_title, cellDots(near.locationCode))) {
            c.actions.onOpenChild(PlaceNodeDto("location", near.locationId, near.locationCode))
        }
    }
}

/**
 * Needs a tree. It emits, in order: loose rows, active boxes, folded closed boxes, an
 * idle-container note, the taken-here fold and maybe rows.
 */
private fun LazyListScope.workItems(c: CardScope) {
    val state = c.state
    val ctx = c.context
    val node = state.tree ?: return
    val (palletRows, maybeRows) = state.palletRows()
    val loose = visibleRows(palletRows, c.hold.held)
    if (loose.isNotEmpty()) {
        header(c, "t_h", ctx.getString(R.string.pcl_loose_hdr,
            loose.count { !it.second.isAttempted }), null)
        takeRowItems(c, loose)
    }
    val route = state.boxRoute()
    // Active and folded split the route. A fully closed box whose id is in c.hold.heldBoxes stays
    // in active instead of folding.
    val active = route.filterNot { it.isFullyClosed(state) && it.id !in c.hold.heldBoxes }
    val folded = route.filter { it.isFullyClosed(state) && it.id !in c.hold.heldBoxes }
    if (active.isNotEmpty()) {
        val hdr = ctx.getString(
            if (loose.isEmpty()) R.string.pcl_box_hdr else R.string.pcl_then_hdr, active.size)
        header(c, "c_h", hdr, active.sumOf { state.leftNow(it) }.toString() +
            " " + c.pcs)
        // A box is marked as current only when no loose rows precede the boxes.
        boxItems(c, active, if (loose.isEmpty()) state.effectiveActiveBox(route) else null)
    }
    if (folded.isNotEmpty()) counted(c, "c_done") { TakenFold(
        folded.map { state.boxLine(it) }, false,
        ctx.getString(R.string.pcard_fold_boxes, folded.size, route.size)) }
    state.idleContainers().size.takeIf { it > 0 }?.let { n ->
        counted(c, "q_more") {
            QuietPlate(ctx.resources.getQuantityString(R.plurals.pcl_box_idle, n, n))
        }
    }
    state.takenHere().of(node).takeIf { it.isNotEmpty() }?.let {
        counted(c, "fold") { TakenFold(it, false) }
    }
    val maybe = visibleRows(maybeRows, c.hold.held)
    if (maybe.isNotEmpty()) {
        header(c, "m_h", ctx.getString(R.string.pcl_maybe_hdr, maybe.size),
            ctx.getString(R.string.pcl_maybe_zero))
        // Only the first maybe row is accented, and only in the Maybe phase.
        val accent = state.palletPhase() == PalletPhase.Maybe
        // c.n grows by the number of rows this itemsIndexed emits.
        c.n += maybe.size
        // Rows are keyed by itemId, so itemIds must be unique within maybe, as lazy-list keys may
        // not repeat.
        itemsIndexed(maybe, key = { _, r -> r.second.itemId }) { i, (d, r) ->
            MaybeHereRow(
                photo = d.imageUrl,
                name = d.variantToken?.takeIf(String::isNotBlank)?.let {
                    ctx.getString(R.string.pcl_maybe_name, d.productName, it) ?: d.productName
                } ?: d.productName,
                left = ((r.demand?.qtyRequired ?: d.qtyToTake) - state.pickedOf(r.itemId)).coerceAtLeast(0),
                accent = accent && i == 0,
                enabled = !(r.isAttempted || state.writingId != null),
                onNotFound = { c.actions.onNotFound(r.itemId) },
                onFound = { c.onRow(r) },
                modifier = Modifier.animateItem(PickMotion.fade(), PickMotion.springGentle(), PickMotion.fade()),
            )
        }
    }
}

/**
 * Numbers boxes from 1 in list order with keys "c_" + id. The photo comes from the first product.
 * Goods joins each name with its non-blank variant by ", ", drops duplicate entries, then joins
 * them with "; ".
 */
private fun LazyListScope.boxItems(c: CardScope, items: List<PlaceNodeDto>, now: PlaceNodeDto?) {
    val state = c.state
    c.n += items.size
    itemsIndexed(items, key = { _, b -> "c_" + b.id }) { i, box ->
        val products = box.flattenProducts().map { it.second }
        Column(Modifier.animateItem(PickMotion.fade(), PickMotion.springGentle(), PickMotion.fade())) {
            PalletBoxRow(
                n = i + 1,
                photo = products.firstOrNull()?.imageUrl,
                code = tail(box.code),
                goods = products.map { p ->
                    listOfNotNull(
                        p.productName,
                        p.variantToken?.takeIf(String::isNotBlank),
                    ).joinToString(", ")
                }.distinct().joinToString("; "),
                take = state.leftNow(box),
                done = box.isFullyClosed(state),
                now = box.id == now?.id,
                last = i == items.lastIndex,
                onClick = { c.actions.onSelectBox(box) },
            )
        }
    }
}

/**
 * Collects taken lines whose itemId starts with "tree:<box id>:". The trailing colon keeps box 7
 * from matching "tree:70:". took and need are summed, and the line is queued if any match is
 * queued.
 */
private fun UiState.boxLine(box: PlaceNodeDto): TakenLine {
    val took = takenHere().filter { it.itemId.startsWith("tree:${box.id}:") }
    return TakenLine(box.id, "…" + tail(box.code), null, took.sumOf { it.took }, took.sumOf { it.need },
        took.any { it.queued })
}
