/*
 * Renders the picking card for one place: a status strip or pallet banner on top, an animated lazy
 * list of sections below, and edge flashes over everything. PlaceCardBody turns changes in UiState
 * into short-lived flags (error shown, ready-box pause, just-attempted and just-closed rows) using
 * timed effects. It bundles these flags into CardHold, which cardItems and levelItems read through
 * CardScope. While the list is built, the helpers count items in CardScope.n, so takeRowItems can
 * write each row's list index into the shared positions map. ScrollToCursor and the suspects
 * scroll read that map, against a scroll state kept separately for each place, open box and closed
 * flag.
 */
package store.denco.assembler.feature.picking.place

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.data.net.dto.PlaceTreeProductDto
import store.denco.assembler.feature.picking.PickMotion
import store.denco.assembler.ui.component.placecard.CardLevel
import store.denco.assembler.ui.component.placecard.Crumb
import store.denco.assembler.ui.component.placecard.cardDense
import store.denco.assembler.ui.component.placecard.dotted
import store.denco.assembler.ui.theme.PlaceCard
import store.denco.assembler.ui.theme.PlaceV3

/**
 * Applied to the Box that wraps the card's list, so the scrollable area can be found by this tag.
 */
const val PLACE_CARD_LIST_TAG = "place_card_list"

/** Карточка места показывается, только когда работа идёт отсюда и нет других экранов поверх. */
fun UiState.cardMode(): Boolean =
    fromHere && !awaitingScan && cartView == null && leaveWarning == null &&
        (tree != null || !loaded || totalLines == 0)

/**
 * Most timers below are keyed on the value they watch, so a new value cancels and restarts them;
 * the flash counters and the failure count start again from zero when placeCode changes.
 */
@Composable
fun PlaceCardBody(
    state: UiState,
    actions: CardActions,
    modifier: Modifier = Modifier,
    dockInset: Dp = PlaceV3.dock,
) {
    val context = LocalContext.current
    val dense = cardDense()
    // Эффекты ниже читают свежий state внутри уже запущенных корутин.
    val latest by rememberUpdatedState(state)
    // Only Warn and Refuse outcomes count as errors on the card; an outcome with any other level
    // leaves err null, so nothing is flashed or shown.
    val err = state.outcome?.takeIf {
        it.level == Outcome.Level.Warn ||
            it.level == Outcome.Level.Refuse
    }
    // Keyed on err, so each new error object starts visible again; the effect hides it after
    // ERR_SHOWN_MS, and a newer error arriving during the delay restarts the wait.
    var errShown by remember(err) { mutableStateOf(err != null) }
    LaunchedEffect(err) {
        if (err != null) {
            delay(ERR_SHOWN_MS)
            errShown = false
        }
    }

    // Готовый ящик: короткая пауза, затем возврат к палете и переход к следующему ящику.
    val ready = state.readyBox()
    // Keyed on the box id rather than the box object, so a fresh state carrying the same ready box
    // does not restart the pause.
    var readyShown by remember(ready?.id) { mutableStateOf(ready != null) }
    LaunchedEffect(ready?.id) {
        if (ready == null) return@LaunchedEffect
        // After the 900 ms pause, the code reads latest rather than the captured state, because
        // picking may have moved on meanwhile; it first returns to the pallet crumb, then advances
        // only if boxAfter finds a following box.
        delay(900)
        readyShown = false
        val next = latest.boxAfter(ready)
        actions.onCrumb(Crumb(Crumb.Kind.Pallet, latest.tree?.code ?: latest.placeCode))
        if (next != null) actions.onAutoAdvanceBox(next.id)
    }

    // Newly attempted rows stay in attemptedHeld for 1,100 ms, and tracking starts over when the
    // place changes.
    val attemptedIds = state.demand.filter { it.isAttempted }.map { it.itemId }.toSet()
    val attemptedHeld = rememberHeld(attemptedIds, state.placeCode, holdMs = 1_100L)
    // Route boxes that are fully closed are held for 1,800 ms after they first appear as closed.
    val justClosed = rememberHeld(
        state.boxRoute().filter { it.isFullyClosed(state) }.map { it.id }.toSet(),
        state.placeCode, 1_800L,
    )
    // closedShown needs the place closed, no attempted row still held and the ready pause over;
    // e.g. if a row was attempted 500 ms ago, the closed block waits until its 1,100 ms hold ends.
    val hold = CardHold(
        attemptedHeld, justClosed, errShown, readyShown,
        state.placeClosed() && attemptedHeld.isEmpty() && !readyShown,
    )

    // The expanded row id is reset to null whenever the place or the open box changes.
    var expanded by remember(state.placeCode, state.openBoxId) { mutableStateOf<String?>(null) }
    // Maps a list item key to its index in the current list; it is rewritten while the list
    // content is built and read by ScrollToCursor and by the suspects scroll.
    val positions = remember { HashMap<String, Int>() }
    // Своё состояние прокрутки на каждый уровень (место, ящик, закрытое место).
    val levelStates = remember { HashMap<Triple<String, String?, Boolean>, LazyListState>() }
    // Entries are never removed, so going back to a level returns the same LazyListState and with
    // it the old scroll position.
    fun stateOf(s: UiState, closed: Boolean): LazyListState =
        levelStates.getOrPut(Triple(s.placeCode, s.openBoxId, closed)) { LazyListState() }

    // Uses the same (place, box, closed) key that AnimatedContent uses below, so the scroll acts
    // on the list that is actually on screen.
    ScrollToCursor(state, stateOf(state, hold.closedShown), positions)

    // Each increment of this counter asks for one scroll to the "§suspects" position; the value 0
    // is ignored, and latest is read so the current level's list is used.
    val scrollToSuspects = actions.suspect.scroll.intValue
    LaunchedEffect(scrollToSuspects) {
        if (scrollToSuspects > 0) {
            positions["§suspects"]?.let { stateOf(latest, hold.closedShown).animateScrollToItem(it) }
        }
    }

    // Counts failed load results for the current place and clears on success; an outcome while not
    // loading counts once, and since outcome is a key, each new outcome counts again. Passed to
    // stripSpec.
    var loadFailures by remember(state.placeCode) { mutableStateOf(0) }
    LaunchedEffect(state.loaded, state.loading, state.outcome) {
        if (state.loaded) {
            loadFailures = 0
        } else if (!state.loading && state.outcome != null) {
            loadFailures++
        }
    }

    // Счётчики вспышек по краю: скан, записанная строка, ошибка.
    val scanned = state.demand.sumOf { state.pickedOf(it.itemId) }
    val written = state.demand.count { it.isAttempted }
    var blue by remember(state.placeCode) { mutableStateOf(0) }
    var green by remember(state.placeCode) { mutableStateOf(0) }
    var red by remember(state.placeCode) { mutableStateOf(0) }
    // The baselines start at the current values when the place changes, so entering a place does
    // not flash.
    var lastScanned by remember(state.placeCode) { mutableStateOf(scanned) }
    var lastWritten by remember(state.placeCode) { mutableStateOf(written) }
    LaunchedEffect(scanned) {
        if (scanned > lastScanned) blue++
        lastScanned = scanned
    }
    LaunchedEffect(written) {
        if (written > lastWritten) green++
        lastWritten = written
    }
    // Every new error object adds one red flash, independent of how long the error text stays
    // visible.
    LaunchedEffect(err) {
        if (err != null) red++
    }

    // The offline hint shows for 2,500 ms, and only when some row is queued and
    // PlaceSessionHints.claimOffline() returns true.
    val queued = state.demand.any { it.queuedOffline }
    var showQueued by remember { mutableStateOf(false) }
    LaunchedEffect(queued) {
        if (queued && PlaceSessionHints.claimOffline()) {
            showQueued = true; delay(2_500)
            showQueued = false
        }
    }

    // Read here because stringResource can only be called from a composable, while the step text
    // is swapped below.
    val offlineText = stringResource(if (dense) R.string.rcv_refusal_offline else R.string.pcard_offline_keep_going)
    var nowStep = stepSpec(context, state, dense, hold)
    // An error shown takes priority: the offline text replaces the step text only while loaded and
    // no error is on screen.
    if (showQueued && state.loaded && !hold.errShown) nowStep = nowStep.copy(text = offlineText)

    Box(modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().background(PlaceV3.canvas)) {
            // sheetOpen is keyed on bar.code, so the sheet closes when the strip's code changes.
            val bar = stripSpec(context, state, dense, hold.errShown, hold.readyShown, hold.closedShown, loadFailures)
            var sheetOpen by remember(bar.code) { mutableStateOf(false) }
            // The pallet card shows a banner in place of the strip and passes the error only while
            // it is still within its display time.
            if (state.palletCard()) {
                NowBanner(palletBanner(context, state, if (err != null && errShown) err else null))
            } else {
                PlaceStrip(
                    bar,
                    if (errShown) err else null,
                    { sheetOpen = !sheetOpen },
                    { actions.onCrumb(Crumb(Crumb.Kind.Pallet, state.tree?.code ?: state.placeCode)) },
                )
            }
            Box(
                Modifier.testTag(PLACE_CARD_LIST_TAG)
                    .weight(1f)
                    .heightIn(min = PlaceCard.listMin)
                    .fillMaxWidth(),
            ) {
                // contentKey limits animation to changes of box, place or closed flag, so ordinary
                // state updates redraw in place; e.g. opening a box on the same place (openBoxId
                // null to an id) slides the new list in from the right.
                AnimatedContent(
                    targetState = state to hold.closedShown,
                    modifier = Modifier.fillMaxSize(),
                    transitionSpec = {
                        val from = initialState.first
                        val to = targetState.first
                        val sameLevel = from.placeCode == to.placeCode && initialState.second == targetState.second
                        // Вход в ящик едет справа, выход из ящика — слева; остальное плавно сменяется.
                        if (sameLevel && from.openBoxId == null && to.openBoxId != null) {
                            slideInHorizontally(PickMotion.springGentle()) { it } togetherWith
                                slideOutHorizontally(PickMotion.springGentle()) { -it }
                        } else if (sameLevel && from.openBoxId != null && to.openBoxId == null) {
                            slideInHorizontally(PickMotion.springGentle()) { -it } togetherWith
                                slideOutHorizontally(PickMotion.springGentle()) { it }
                        } else {
                            fadeIn(PickMotion.std()) togetherWith fadeOut(PickMotion.std())
                        }
                    },
                    label = "card-level",
                    contentKey = { (s, closed) -> Triple(s.openBoxId, s.placeCode, closed) },
                ) { (s, closed) ->
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        state = stateOf(s, closed),
                        contentPadding = PaddingValues(bottom = dockInset + PlaceV3.gap8),
                    ) {
                        // Each animated child gets a hold copy with its own closed flag, so
                        // outgoing content keeps its layout during the transition. Tapping the
                        // cursor row that has a barcode toggles its expansion; any other tap
                        // collapses and forwards the row.
                        cardItems(
                            CardScope(
                                context, s, dense, actions, hold.copy(closedShown = closed),
                                expanded, positions, nowStep,
                            ) { row ->
                                if (row.itemId == s.cursorId && row.barcode != null) {
                                    expanded = if (expanded != row.itemId) row.itemId else null
                                } else {
                                    expanded = null
                                    actions.onRowTap(row.itemId)
                                }
                            },
                        )
                    }
                }
                // Drawn after the list inside the same Box, so the sheet sits above it; crumbs
                // stay empty until the place has loaded.
                PlaceStripOverlay(
                    sheetOpen,
                    bar.code,
                    if (state.loaded) state.crumbs() else emptyList(),
                    state.summary?.let { summaryText(context, it.orders, it.qty, it.boxes) },
                    { sheetOpen = false },
                    actions.onCrumb,
                )
            }
        }
        // The three washes are drawn last in the outer Box, over the strip and list, and each is
        // driven by its own counter.
        EdgeWash(blue, PlaceV3.washAccent)
        EdgeWash(green, PlaceV3.washOk)
        EdgeWash(red, PlaceV3.washErr)
    }
}

/**
 * Держит только что появившиеся [ids] ещё [holdMs] мс, даже если они уже пропали из входа.
 * Смена [key] начинает учёт заново.
 */
@Composable
private fun rememberHeld(ids: Set<String>, key: Any?, holdMs: Long): Set<String> {
    // seen starts as the ids present when key changes, so rows already there on entering a place
    // are never treated as fresh.
    val seen = remember(key) { mutableStateOf(ids) }
    val held = remember(key) { mutableStateOf<Set<String>>(emptySet()) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(ids) {
        // Only ids not seen on the previous run are held; ids that vanish are dropped from seen,
        // so their return counts as fresh again.
        val fresh = ids - seen.value
        seen.value = ids
        if (fresh.isEmpty()) return@LaunchedEffect
        held.value += fresh
        // The removal runs in the composition scope rather than in this effect, so a later ids
        // change, which cancels the effect, does not cancel a pending removal.
        scope.launch {
            delay(holdMs)
            held.value -= fresh
        }
    }
    // Adding ids minus seen shows new ids in the same frame they arrive, before the effect runs;
    // e.g. seen {a} and ids {a,b} give held plus {b} at once.
    return held.value + (ids - seen.value)
}

/**
 * Докручивает список к строке курсора, когда курсор или его количество сменились,
 * а строка не видна целиком под шапкой.
 */
@Composable
private fun ScrollToCursor(state: UiState, listState: LazyListState, positions: Map<String, Int>) {
    // Height of the sticky step header in pixels, taken from the dense or normal size to match the
    // list.
    val headerPx = with(LocalDensity.current) {
        (if (cardDense()) PlaceCard.listHeaderDense else PlaceCard.listHeader).roundToPx()
    }
    val cursorId = state.cursorId
    val cursorQty = cursorId?.let { state.pickedOf(it) }
    // Also keyed on the cursor row's picked quantity, so a scan on the same row checks visibility
    // again.
    LaunchedEffect(cursorId, cursorQty) {
        val id = cursorId ?: return@LaunchedEffect
        val idx = positions[id] ?: return@LaunchedEffect
        val layout = listState.layoutInfo
        // Looks the row up by its lazy key, which takeRowItems sets to the item id.
        val item = layout.visibleItemsInfo.firstOrNull { it.key == id }
        // The row counts as visible only if its top is below the header and its bottom is inside
        // the viewport; e.g. with a 120 px header, a row at offset 80 sits partly under it, so the
        // list scrolls.
        val visible = item != null &&
            item.offset >= headerPx &&
            item.offset + item.size <=
            layout.viewportEndOffset
        if (!visible) {
            // The negative offset leaves the row just below the sticky header, not hidden under
            // it.
            listState.animateScrollToItem(
                idx,
                scrollOffset = -headerPx,
            )
        }
    }
}

/**
 * Every item must be added through counters like this one, or n gets out of step and recorded row
 * positions point at the wrong items.
 */
fun LazyListScope.counted(c: CardScope, key: String, content: @Composable () -> Unit) {
    c.n++
    item(key = key) { content() }
}

fun LazyListScope.header(c: CardScope, key: String, title: String, total: String?) {
    c.n++
    item(key = key) { SectionLabel(title, total) }
}

fun LazyListScope.stepHeader(c: CardScope) {
    // The step line is a sticky header, so it stays pinned while the list scrolls and takes up
    // index 0.
    c.n++
    stickyHeader(key = "step") {
        StepLine(
            c.step.text,
            c.step.right,
            c.step.tone,
            c.step.rightShort,
        )
    }
}

/** Все секции листа по порядку: шаг → подозрительные → уровень → подозрительные → соседнее место. */
private fun LazyListScope.cardItems(c: CardScope) {
    val state = c.state
    // Pallet cards use their own sections and skip the step header and suspects entirely.
    if (state.palletCard()) {
        palletItems(c)
        return
    }
    val skeletons = if (c.dense) SKELETONS_DENSE else SKELETONS
    stepHeader(c)
    val suspectsFirst = suspectsFirst(state)
    if (suspectsFirst) suspectItems(c)
    // While the first load is running, only skeleton rows show; a failed first load shows a retry
    // row plus one skeleton fewer, so the list keeps the same number of rows.
    if (state.loading && !state.loaded) {
        repeat(
            skeletons,
        ) { i ->
            counted(
                c,
                "sk_$i",
            ) { SkeletonRow(i == 0, i == skeletons - 1) }
        }
    } else if (!state.loaded) {
        // Первая загрузка не удалась: кнопка повтора вместо первой заглушки.
        counted(c, "retry") { RetryRow(c.actions.onReload) }
        repeat(skeletons - 1) { i -> counted(c, "sk_$i") { SkeletonRow(i == 0, i == skeletons - 2) } }
    } else if (c.hold.closedShown) {
        val placed = state.takenHere()
        counted(c, "closed") { PlaceClosedBlock(placed, state.palletProgress()?.takeIf { state.openBox() == null }) }
        counted(c, "fold") { TakenFold(placed, true) }
    } else {
        levelItems(c)
    }
    if (!suspectsFirst) suspectItems(c)
    // Здесь брать нечего — ведём к ближайшему месту с товаром.
    val exhausted = nothingToTakeHere(state)
    val near = state.nearestPlace()
    // The nearest-place row appears only when nothing is left to take here, and tapping it opens
    // that location as a child node.
    if (near != null && exhausted) counted(c, "go") {
        NearRow(
            pinIcon,
            buildAnnotatedString {
                withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
                    append(c.context.getString(R.string.pick_racks_title)); append(": ")
                }
                append(dotted(near.locationCode ?: ""))
            },
            AnnotatedString(
                c.context.getString(
                    R.string.pcard_near_demand,
                    c.context.resources.getQuantityString(R.plurals.units_pieces, near.qty, near.qty),
                ),
            ),
            { c.actions.onOpenChild(PlaceNodeDto("location", near.locationId, near.locationCode)) },
        )
    }
}

/** Содержимое текущего уровня: контейнеры с товаром, строки к взятию, остатки, взятое и следующий ящик. */
private fun LazyListScope.levelItems(c: CardScope) {
    val context = c.context
    val state = c.state
    // Without a level node the level adds nothing, but cardItems still adds suspects and the near
    // row.
    val node = state.levelNode() ?: return
    // Only these three kinds count as branches; other container kinds are skipped for the header,
    // the empty check and the empty list.
    val branches = state.levelContainers().filter {
        it.kind == "handling_unit" || it.kind == "location" ||
            it.kind == "level"
    }
    val stocked = branches.filter { state.takeLeft(it) > 0 }
    if (stocked.isNotEmpty()) {
        // The header shows how many containers still have stock and their total left; e.g.
        // containers with 3 and 5 left give 2 containers and "8" pieces.
        val count = stocked.sumOf { state.takeLeft(it) };
        val kind = if (c.dense) R.string.pcard_cell_containers_short else R.string.pcard_cell_containers
        header(c, "c_h", context.getString(kind, stocked.size), "$count ${c.pcs}")
        stocked.forEachIndexed { i, child ->
            counted(c, "c_${child.id}") { ContainerCardRow(context, state, child, i + 1, branches, i == 0, i == stocked.lastIndex, { c.actions.onOpenChild(child) }) }
        }
    }
    val levelRows = state.levelRows(node)
    // Rows still held after being attempted stay listed, so they do not vanish the instant they
    // are written.
    val visibleRows = visibleRows(levelRows, c.hold.held)
    val laid = state.levelStock()
    takeRowItems(c, visibleRows)
    if (levelRows.isEmpty() && branches.isEmpty() && laid.isEmpty()) counted(c, "empty") { EmptyRow(context.getString(R.string.pcard_empty)) }
    // At box level, idle containers are not listed.
    val boxes = if (state.cardLevel() == CardLevel.Box) emptyList() else state.idleContainers()
    val empty = branches.filter { state.takeLeft(it) == 0 }
    // When nothing is left to take but stock lies here, each stock entry gets its own plain row;
    // otherwise remaining stock, idle boxes and empty branches go into the grouped quiet block.
    if (visibleRows.isEmpty() && stocked.isEmpty() && laid.isNotEmpty()) {
        laid.forEachIndexed { li, k ->
            counted(c, "s_$li") {
                Box(Modifier.groupItem(li == 0, li == laid.lastIndex)) {
                    QuietRow(null, null, AnnotatedString(k.name), k.qty, size = k.token)
                }
            }
        }
    } else if (laid.isNotEmpty() || boxes.isNotEmpty() || empty.isNotEmpty()) {
        quietItems(context, state, laid, boxes, empty)
        // The quiet block is two list items, its strip and its group.
        c.n += 2
    }
    val placed = state.takenHere()
    if (placed.isNotEmpty()) counted(c, "fold") { TakenFold(placed, visibleRows.isEmpty() && stocked.isEmpty()) }
    // Only the last BOX_TAIL characters of the box code are shown; e.g. a code of "BX001234" shows
    // as "1234", and a null code shows as an empty tail.
    val nextBox = state.nextRouteBox()
    if (nextBox != null) counted(c, "n") {
        NearRow(
            Icons.Outlined.Inventory2, AnnotatedString(context.getString(R.string.pcard_hdr_next)),
            AnnotatedString(context.getString(R.string.pcard_next_box, (nextBox.code ?: "").takeLast(BOX_TAIL))),
            { c.actions.onSelectBox(nextBox) },
            true,
        )
    }
}

fun LazyListScope.takeRowItems(
    c: CardScope,
    rows: List<Pair<PlaceTreeProductDto, PlaceRow>>,
) {
    val state = c.state
    if (rows.isNotEmpty()) {
        // Позиции строк в списке нужны ScrollToCursor: считаем от числа уже добавленных элементов.
        val base = c.n
        // Indexes start at the count of items added so far; e.g. after the step header, one
        // container header and two containers, n is 4, so rows land at 4, 5 and so on.
        rows.forEachIndexed { i, (_, r) -> c.positions[r.itemId] = i + base }
        c.n += rows.size;
        itemsIndexed(
            rows,
            key = { _: Int, it: Pair<PlaceTreeProductDto, PlaceRow> -> it.second.itemId },
            contentType = { _: Int, _ -> null },
        ) { i: Int, (product, r: PlaceRow) ->
            Column(
                Modifier.animateItem(
                    fadeInSpec = PickMotion.fade(),
                    placementSpec = PickMotion.springGentle(),
                    fadeOutSpec = PickMotion.fade(),
                ),
            ) {
                val demand = r.demand
                // Required quantity comes from the demand row when there is one, else from the
                // product; the closed quantity is set only for attempted rows, falling back to the
                // picked count.
                val model = TakeRowModel(
                    r.itemId,
                    product.imageUrl,
                    product.variantToken,
                    product.productName,
                    product.skuCode.ifBlank { r.skuCode },
                    product.barcodes.firstOrNull() ?: "",
                    if (demand != null) demand.qtyRequired else product.qtyToTake,
                    product.qtyOnHand,
                    state.pickedOf(r.itemId),
                    if (r.isAttempted) r.closedQty ?: state.pickedOf(r.itemId) else null,
                    r.itemId == state.dockRow()?.itemId,
                    product.orders,
                    r.queuedOffline,
                )
                val rowActions = state.organsOf(r);
                // Only one row can be expanded at a time, because the state holds a single id.
                val open = c.expanded == r.itemId
                TakeRow(
                    model,
                    rowActions,
                    open,
                    { c.onRow(r) },
                    Modifier.groupItem(i == 0, i == rows.lastIndex)
                        .coachTarget("row", r.itemId == state.dockRow()?.itemId),
                    { c.actions.onUndo(r.itemId) },
                    { c.actions.onTakeRest(r.itemId) },
                    c.actions.onTakeAll,
                )
            }
        }
    }
}

/**
 * Number of trailing characters of a box code shown in the next-box row.
 */
private const val BOX_TAIL = 4
private const val BOX_FOLD_MS = 700L
/**
 * How long a warning or refusal stays on the strip or banner after it arrives.
 */
private const val ERR_SHOWN_MS = 2_500L
/**
 * Skeleton row counts while loading; the dense layout uses one fewer.
 */
private const val SKELETONS = 4
private const val SKELETONS_DENSE = 3
