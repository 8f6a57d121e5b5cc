/*
 * Draws the screen for one cell of a client stocktake. CellScreen chooses between a busy view, a
 * failed-open retry panel and the normal cell body, then layers the fix sheets, an empty-cell
 * confirmation sheet and a quantity sheet on top. Cell data comes in as StCellState, and every
 * user action goes out through StActions callbacks. The only state kept here is local UI state:
 * the confirmation flag, the stepper's draft value and the list scroll position. shownVerdict
 * turns the counts into the verdict that CellBody uses for both the plate and the caption on the
 * primary button, and LineList orders the lines and folds the done ones into a group row.
 */
package store.denco.assembler.feature.wms.clientstocktake

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign

import store.denco.assembler.R
import store.denco.assembler.ui.component.QuantityStepper
import store.denco.assembler.ui.component.rz.RzBanner
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzChip
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.component.rz.RzPill
import store.denco.assembler.ui.component.rz.RzPillTone
import store.denco.assembler.ui.component.rz.RzSheet
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.St
import store.denco.assembler.ui.theme.rzPalette

/** Number of done lines from which they collapse into one group row. */
private const val COLLAPSE_FROM = 3

/** Alpha of a line that is already done. */
private const val DONE_ALPHA = 0.62f

/** Verdict kinds that the all-found plate may replace. */
private val LIVE_KINDS = setOf(
    StVerdictKind.Ready, StVerdictKind.Counted,
    StVerdictKind.NoCz, StVerdictKind.Cz, StVerdictKind.CzLinked)

/**
 * Screen for a single cell of a client stocktake: header, verdict, line list and the
 * bottom action block. A failed open shows a retry panel instead.
 */
@Composable
fun CellScreen(
    c: StCellState, title: String, route: StRouteState?, a: StActions,
) {
    val p = rzPalette()
    // Ask before closing a cell that still expects items; reset when another cell opens.
    var askEmpty by remember(c.code) { mutableStateOf(false) }

    Column(Modifier.fillMaxSize()) {
        StBar(title, a)
        // Busy is checked before failure, so a cell that is busy and also has a failure shows
        // BusyScreen. In the last branch CellBody gets an onEmpty that raises the confirmation
        // sheet when items are expected (for example expected = 4) and closes at once when
        // expected is 0.
        when {
            c.busy -> BusyScreen(c, route, a)
            c.failure != null -> {
                // The weight makes the message fill the free height, which pushes the retry panel
                // to the bottom.
                Column(Modifier.weight(1f)) {
                    StMessage(
                        Icons.Outlined.WifiOff, stringResource(R.string.cst_open_failed, c.code),
                        stringResource(R.string.cst_open_failed_body), p.warn, p.warnBg,
                    )
                }
                RzPanel {
                    // Retry re-opens the cell; the secondary button leaves for the route instead.
                    MainButton(stringResource(R.string.action_retry), RzBtn.Accent, a.retryCell)
                    SecondaryButton(
                        stringResource(R.string.cst_to_route), RzBtn.Neutral,
                        a.toRoute, Modifier.fillMaxWidth(),
                    )
                }
            }
            else -> CellBody(
                c, a,
                onMore = { a.openMenu(true) },
                onEmpty = {
                    if (c.expected > 0) askEmpty = true
                    else a.closeCell()
                },
            )
        }
    }
    // Drawn after the Column and outside the when, so it is composed in all three states,
    // including busy and failed.
    FixSheets(c, a)

    // Dismissing the sheet only clears the flag; the cell stays open.
    if (askEmpty) {
        RzSheet(onDismiss = { askEmpty = false }) {
            Text(stringResource(R.string.cst_ask_empty_title), color = p.text, style = RzText.sheetTitle)
            // The body text and the skip-quantity phrase are both formatted with c.expected and
            // joined by emph.
            Text(
                emph(
                    stringResource(R.string.cst_ask_empty_body, c.expected),
                    stringResource(R.string.remove_skip_qty, c.expected),
                ),
                color = p.t2, style = RzText.sheetBody,
            )
            // The flag is cleared before closeCell so the sheet stops being composed whatever the
            // close does next.
            MainButton(stringResource(R.string.cst_ask_empty_yes), RzBtn.Warm, {
                askEmpty = false
                a.closeCell()
            })
            SecondaryButton(
                stringResource(R.string.cst_ask_back), RzBtn.Neutral, { askEmpty = false }, Modifier.fillMaxWidth(),
            )
        }
    }

    // Quantity sheet for the line whose SKU is selected, read against the live lines.
    c.stepperSku?.let { sku ->
        c.lines.firstOrNull { it.skuId == sku }?.let { StepperSheet(it, a) }
    }
}

/**
 * The verdict shown on the plate: «opening» while loading, «all found» once the
 * expected count is reached, «partial» for a ready cell with some found.
 */
fun shownVerdict(c: StCellState): StVerdict {
    // The stored verdict is returned unchanged unless one of the overrides below applies.
    val verdict = c.verdict
    // Only these kinds may be replaced by all-found; any other kind passes through even when found
    // reaches expected.
    val live = verdict.kind in LIVE_KINDS
    // Loading takes precedence over every count.
    if (c.loading) {
        return StVerdict(StVerdictKind.Opening)
    }
    // With expected = 5 and found = 5 or 6 on a Counted verdict this gives AllFound 5/5 or 6/5.
    // expected = 0 never gives AllFound.
    if (c.expected > 0 && c.found >= c.expected && live) {
        return StVerdict(StVerdictKind.AllFound, counted = c.found, expected = c.expected)
    }
    // Partial comes only from Ready: found = 2 with expected = 5 gives Partial 2/5, while a
    // Counted verdict with the same counts is returned as Counted. A Ready cell with found ≥
    // expected has already become AllFound above.
    if (verdict.kind == StVerdictKind.Ready && c.found > 0 && c.expected > 0) {
        return StVerdict(StVerdictKind.Partial, counted = c.found, expected = c.expected)
    }
    return verdict
}

/** Cell header: source label, cell code, found count and the meter against the expected count. */
@Composable
private fun CellHead(state: StCellState) {
    val p = rzPalette()
    Column(
        Modifier.fillMaxWidth().padding(horizontal = rzDev().pad).padding(bottom = Rz.spaceXs),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
    ) {
        // The source label is shown for every cell that was not opened from stock.
        if (state.reason != "stock") {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(R.string.stk_kind_cell).uppercase(),
                    color = p.t3, style = RzText.label,
                )
                // The reason "extra" gets the extra label in the Declared tone; any other value
                // that is not "stock" gets the history header in the Wait tone.
                RzPill(
                    stringResource(
                        if (state.reason == "extra") R.string.cst_g_extra else R.string.pick_search_history_header),
                    if (state.reason == "extra") RzPillTone.Declared else RzPillTone.Wait,
                )
            }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom,
        ) {
            // The weight gives the code all the width the count column leaves, and codeStyle picks
            // its style from the code text.
            Text(
                state.code, Modifier.weight(1f), color = p.text,
                style = codeStyle(state.code),
            )
            Column(horizontalAlignment = Alignment.End) {
                // The big value style is kept but its font family is overridden with the default
                // one.
                Text(
                    "${state.found}", color = p.text,
                    style = RzText.bigValue.copy(fontSize = St.bigNumber, fontFamily = FontFamily.Default),
                )
                // The caption shows the expected count when it is positive and a plain "found"
                // label otherwise; LineRow uses the same rule.
                Text(
                    if (state.expected > 0) stringResource(R.string.pcard_have_short, state.expected)
                    else stringResource(R.string.cst_found),
                    color = p.t2, style = RzText.cab,
                )
            }
        }
        // The meter is drawn only when the expected count is positive.
        if (state.expected > 0) StMeter(state.found, state.expected)
    }
}

/**
 * Body of an opened cell: header, verdict plate, step line, the scrollable line list with an
 * optional offline banner, and a bottom panel holding the primary action and the "more" button.
 */
@Composable
private fun CellBody(state: StCellState, actions: StActions, onMore: () -> Unit, onEmpty: () -> Unit) {
    // Worked out once so the plate and the primary caption always agree.
    val verdict = shownVerdict(state)
    Column(Modifier.fillMaxSize()) {
        CellHead(state)
        // The plate also gets the pending undo and the callbacks to undo the last action or
        // dismiss the undo offer.
        VerdictPlate(verdict, Modifier.padding(bottom = Rz.spaceXs), state.undo, actions.undoLast, actions.dismissUndo)
        if (!state.loading) {
            StepLine(stepText(state), Modifier.padding(horizontal = rzDev().pad).padding(bottom = Rz.spaceXs))
        }

        // The weight gives the list the height left between the header and the panel; heightIn
        // keeps a minimum for it on short screens.
        Box(
            Modifier.weight(1f).fillMaxWidth().heightIn(min = St.listMin),
            contentAlignment = Alignment.TopStart,
        ) {
            LineList(state, actions)
            // The offline notice overlays the top of the list.
            if (state.queuedNote) {
                RzBanner(
                    stringResource(R.string.cst_offline_note),
                    null,
                    {},
                    Modifier.padding(bottom = Rz.spaceXs),
                )
            }
        }

        RzPanel {
            StRow(Modifier.height(IntrinsicSize.Min)) {
                // Nothing found yet: the primary button declares the cell empty.
                val empty = state.found == 0 && !state.loading
                // The "closing" label wins over the empty label. Empty is never true while
                // loading, so loading falls through to the ready label.
                val primaryLabel = when {
                    state.closing -> stringResource(R.string.wms_stock_writing)
                    empty -> stringResource(R.string.cst_cell_empty_btn)
                    else -> stringResource(R.string.cst_cell_ready)
                }
                // No caption while loading or closing. An empty cell picks one of two captions
                // depending on expected > 0. Otherwise only AllFound and Partial get a caption;
                // for example, Partial with found = 3 and expected = 5 formats 3 and 5.
                val primaryCap = if (state.loading || state.closing) null
                else if (empty) stringResource(
                    if (state.expected > 0) R.string.cst_cell_empty_cap else R.string.cst_cell_empty_cap0)
                else when (verdict.kind) {
                    StVerdictKind.AllFound -> stringResource(R.string.cst_cell_all_cap)
                    StVerdictKind.Partial ->
                        stringResource(R.string.cst_cell_part_cap, state.found, state.expected)
                    else -> null
                }
                val primaryTone = if (empty) RzBtn.Warm else RzBtn.Ok
                // An empty cell goes through onEmpty, which may ask for confirmation first;
                // otherwise closeCell is called directly.
                val primaryAction = if (empty) onEmpty else actions.closeCell
                // Disabled while loading or closing, so the primary action cannot be fired again
                // while a close is in progress.
                val primaryEnabled = !state.loading && !state.closing
                // A caption button only when there is a caption, otherwise a plain button.
                if (primaryCap != null) {
                    CaptionButton(primaryLabel, primaryCap, primaryTone, primaryAction,
                        Modifier.weight(1f).fillMaxHeight(), primaryEnabled)
                } else {
                    MainButton(primaryLabel, primaryTone, primaryAction,
                        Modifier.weight(1f).fillMaxHeight(), primaryEnabled)
                }
                // Sits in the same IntrinsicSize.Min row as the primary button, so its
                // fillMaxHeight matches the button's height.
                MoreButton(state.deferred, onMore)
            }
        }
    }
}

/** «More» button next to the primary action, showing the number of deferred items. */
@Composable
private fun MoreButton(deferred: Int, onClick: () -> Unit) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.btnSmRadius)
    // Formatted with deferred and set as the semantics description, because the icon below has no
    // description of its own.
    val msgMore = stringResource(R.string.cst_more_deferred, deferred)
    // The whole column is one clickable Button-role target, with at least the main target height.
    Column(
        Modifier
            .width(St.moreW)
            .fillMaxHeight()
            .heightIn(min = Dimens.targetMain)
            .semantics { contentDescription = msgMore }
            .clip(shape)
            .border(Rz.hairline, p.line2, shape)
            .clickable(role = Role.Button, onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Outlined.MoreHoriz, null, tint = p.text)
        // The visible label shows the count only when something is deferred.
        Text(
            if (deferred > 0) stringResource(R.string.cst_more_n, deferred) else stringResource(R.string.cst_more),
            color = p.text, style = RzText.cab, textAlign = TextAlign.Center,
        )
    }
}

/**
 * The cell's lines: skeletons while loading, otherwise a lazy list that collapses done
 * lines into one group row and scrolls back to the top when a line is touched while
 * the list is already at the top.
 */
@Composable
private fun LineList(state: StCellState, actions: StActions) {
    val pad = rzDev().pad
    // While loading, three skeleton rows are shown and the function returns early. The list state
    // below is therefore not remembered during loading and starts fresh at the top once the lines
    // arrive.
    if (state.loading) {
        Column(
            Modifier.fillMaxSize().padding(horizontal = pad),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        ) {
            repeat(3) { SkeletonBox(St.rowMin) }
        }
        return
    }
    // Every later step, including the done split, works on lines in orderedLines order.
    val ordered = orderedLines(state.lines)
    val done = ordered.filter { it.done }
    // Collapse needs at least COLLAPSE_FROM done lines and a collapsed toggle: 2 done lines stay
    // inline, while 4 done lines with doneExpanded false are hidden behind the group row.
    val collapsed = done.size >= COLLAPSE_FROM && !state.doneExpanded
    val shown = if (collapsed) ordered.filter { !it.done } else ordered
    // Newest `touched` value across all lines, or 0 when there are no lines. Rows whose `touched`
    // equals it are drawn as fresh, unless it is 0 (no line touched yet).
    val freshest = state.lines.maxOfOrNull { it.touched } ?: 0L
    // atTop is derived, so it updates only when the top test itself changes, not on every scroll
    // offset change.
    val listState = rememberLazyListState()
    val atTop by remember {
        derivedStateOf { listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0 }
    }
    // The block runs during composition each time freshest changes. It asks to scroll to the first
    // item only if the list was already at the top, so a user who has scrolled away keeps their
    // position. The returned value is not used.
    remember(freshest) {
        if (atTop) listState.requestScrollToItem(0)
        freshest
    }
    LazyColumn(
        Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(horizontal = pad, vertical = Rz.spaceXxs),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
    ) {
        // An empty cell shows the note; the items call below then adds no rows.
        if (state.lines.isEmpty()) {
            item { EmptyNote(state.reason) }
        }
        // With boxes present, treeItems draws the lines and the flat rows are replaced. The
        // collapsed filtering in `shown` and the done group below do not apply in that case.
        if (state.boxes.isNotEmpty()) {
            treeItems(state, freshest, actions)
        } else {
            // Keys are skuIds, so rows keep their identity when the order changes. Shown skuIds
            // must be unique because LazyColumn rejects duplicate keys. The freshness check needs
            // freshest > 0 so untouched lines with touched = 0 are never highlighted.
            items(shown, key = { it.skuId }) { line ->
                LineRow(line, freshest > 0L && line.touched == freshest, actions)
            }
        }
        // Drawn after the lines whenever enough lines are done, expanded or not, so the same row
        // both collapses and expands them.
        if (done.size >= COLLAPSE_FROM && state.boxes.isEmpty()) {
            item { DoneGroup(done.size, actions.toggleCellDone) }
        }
    }
}

/** Note shown when the cell has no lines yet. */
@Composable
private fun EmptyNote(reason: String?) {
    val p = rzPalette()
    val shape = RoundedCornerShape(St.plateRadius)
    Column(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .border(Rz.hairline, p.line2, shape)
            .padding(Rz.noticePad),
    ) {
        // A cell added as "extra" explains that it was added; every other reason shows the history
        // hint.
        if (reason == "extra") {
            Text(stringResource(R.string.cst_extra_added), color = p.text, style = RzText.nmCard)
            Text(stringResource(R.string.cst_extra_added_sub), color = p.t2, style = RzText.hint)
        } else {
            Text(stringResource(R.string.cst_hist_hint), color = p.t2, style = RzText.hint)
        }
    }
}

/** Collapsed group row standing for the done lines; tapping it toggles them. */
@Composable
private fun DoneGroup(count: Int, onToggle: () -> Unit) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.segRadius)
    // The whole row is a single Button-role target that calls onToggle, with the secondary minimum
    // target height.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetSecondary)
            .clip(shape)
            .border(Rz.hairline, p.line2, shape)
            .clickable(role = Role.Button, onClick = onToggle)
            .padding(horizontal = Rz.spaceSm + Rz.spaceXxs / 2),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(R.string.cst_found_group), color = p.t2, style = RzText.tab)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Shows the number of done lines, not the number of hidden rows; the two are the same
            // only while the group is collapsed.
            Text("$count", color = p.t2, style = RzText.tab)
            Icon(Icons.Outlined.ExpandMore, null, Modifier.padding(start = Rz.spaceXxs), tint = p.t2)
        }
    }
}

/**
 * One line of the cell: photo, name, article code, flags, the counted number and,
 * when an expected quantity is known, a meter. Tapping it opens the line's scans.
 */
@Composable
fun LineRow(l: StLine, fresh: Boolean, a: StActions) {
    val p = rzPalette()
    // Wide devices get the larger photo size.
    val photo = if (rzDev().wide) St.photoWide else Dimens.photoIdentityRow
    // Done lines are faded to DONE_ALPHA, a fresh line gets the accent border, and tapping any
    // line opens its scans by skuId.
    RzCard(
        Modifier
            .fillMaxWidth()
            .heightIn(min = St.rowMin)
            .alpha(if (l.done) DONE_ALPHA else 1f)
            .clickable(role = Role.Button) { a.openScans(l.skuId) },
        borderColor = if (fresh) p.acc else p.line,
        radius = St.lineRadius,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs + Rz.spaceXxs / 2),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.padding(horizontal = Rz.spaceXs, vertical = St.rowInsetV),
        ) {
            RzPhoto(l.imageUrl, size = photo, radius = St.photoRadius)
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(St.textGap),
            ) {
                // A missing name is drawn as an empty text rather than being skipped.
                Text(
                    l.name.orEmpty(),
                    color = p.text,
                    style = RzText.nmCard.copy(fontSize = St.nameSp),
                )
                // The article code row is left out entirely when skuCode is null.
                l.skuCode?.let {
                    Text(
                        it,
                        color = p.t2,
                        style = RzText.monoLine.copy(fontSize = St.artSp),
                    )
                }
                // Flags and the count on one line.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (l.marked) RzChip(stringResource(R.string.cst_row_cz))
                    // The warning about items without a mark appears only when their count is
                    // positive.
                    if (l.withoutCz > 0) Text(
                        stringResource(R.string.cst_row_nocz, l.withoutCz),
                        color = p.warn, style = RzText.pill,
                    )
                    if (l.extra) Text(
                        stringResource(R.string.cst_v_extra_sub), color = p.warn, style = RzText.pill,
                    )
                    if (l.done) Icon(
                        Icons.Filled.Check, null, Modifier.size(Rz.iconSm), tint = p.ok,
                    )
                    Text(
                        "${l.counted}", color = p.text, style = RzText.stepNum,
                    )
                    Text(
                        if (l.expected > 0) stringResource(R.string.pcard_have_short, l.expected)
                        else stringResource(R.string.cst_found),
                        color = p.t2, style = RzText.cab,
                    )
                    // The thin meter takes the width left in the flag row and appears only when an
                    // expected quantity is known.
                    if (l.expected > 0) StMeter(
                        l.counted, l.expected,
                        modifier = Modifier.weight(1f),
                        height = St.meterThin,
                    )
                }
            }
        }
    }
}

/** Sheet for setting the counted quantity of one line. */
@Composable
private fun StepperSheet(line: StLine, actions: StActions) {
    val p = rzPalette()
    // The draft is keyed by skuId, so opening another line starts from that line's count. A new
    // counted value for the same line does not reset the draft.
    var value by remember(line.skuId) { mutableStateOf(line.counted) }
    // Dismissing clears the selected SKU through openStepper(null) without saving the draft.
    RzSheet(onDismiss = { actions.openStepper(null) }) {
        Text(
            stringResource(R.string.stocktake_count_title_default),
            color = p.text, style = RzText.sheetTitle,
        )
        Text(
            stringResource(R.string.cst_step_body, line.name.orEmpty()),
            color = p.t2, style = RzText.sheetBody,
        )
        // Values below zero are clamped, so a step from 0 down stays at 0. onDone saves the
        // current draft the same way the button below does.
        QuantityStepper(
            quantity = value,
            enabled = true,
            onChange = { value = it.coerceAtLeast(0) },
            minQuantity = 0,
            onDone = { actions.setCount(line.skuId, value) },
        )
        if (line.expected > 0) {
            Text(
                stringResource(R.string.cst_step_plan, line.expected),
                color = p.t3, style = RzText.cab,
            )
        }
        // The label shows the draft value, so the button reads the number that setCount will
        // receive.
        MainButton(stringResource(R.string.cst_step_done, value), RzBtn.Ok, {
            actions.setCount(line.skuId, value)
        })
    }
}
