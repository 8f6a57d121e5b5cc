/*
 * Renders the filter controls in two layouts, a height-capped bottom sheet and a side panel, and
 * both host the same scrolling filter body. Every value shown is read from RzFilterModel, and
 * every user choice goes back out through an RzActions callback. The only filter state kept here
 * is the search field's local text. The body stacks the marketplace tiles, two status toggles, a
 * pinned client search field and then either the client radio list or an empty-state prompt.
 * Typing in the search field calls setClientQuery, and the list and the found count then follow
 * whatever the model returns in visibleClients.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.PersonSearch
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.MpTile
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzMotionSheet
import store.denco.assembler.ui.component.rz.pressScale
import store.denco.assembler.ui.component.rz.rememberPressSource
import store.denco.assembler.ui.motion.rememberMotionEnabled
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzMotion
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Bottom sheet: the filter body scrolls above a pinned Reset / Done footer.
 */
@Composable
fun RzFilterSheet(m: RzFilterModel, a: RzActions) {
    // The palette is read once here and passed to the title colour.
    val p = rzPalette()
    // Sheet is capped at 85% of the screen height.
    val maxH = Dp(LocalConfiguration.current.screenHeightDp * 0.85f)

    // Dismissing the sheet and pressing Done both call closeFilters, so each way of leaving the
    // sheet keeps the current filters. Only Reset changes them.
    RzMotionSheet(
        onDismiss = a.closeFilters,
        maxW = Rz.filterSheetMaxW,
        maxH = maxH,
    ) {
        Text(
            stringResource(R.string.rz_filters),
            style = RzText.sheetTitle,
            color = p.text,
        )
        // With fill = false, the body takes only the height its content needs, up to the space
        // left by the title and footer. Short filter lists make the sheet shorter, and long ones
        // scroll inside the body without pushing the footer off the sheet.
        Box(Modifier.weight(1f, fill = false), contentAlignment = Alignment.TopStart) {
            RzFilterBody(m, a)
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Reset is disabled while m.active is 0, so it is tappable only when at least one
            // filter is set.
            RzButton(
                stringResource(R.string.rz_fs_reset),
                kind = RzBtn.Ghost,
                modifier = Modifier.widthIn(min = Rz.resetMinW),
                onClick = a.resetFilters,
                enabled = m.active > 0,
            )
            // The Done label is a format string that receives m.total, so the button shows the
            // count that applies with the current filters.
            RzButton(
                stringResource(R.string.rz_fs_done, m.total),
                kind = RzBtn.Ok,
                modifier = Modifier.weight(1f),
                onClick = a.closeFilters,
            )
        }
    }
}

/** Side panel variant with a pinned Reset button. */
@Composable
fun RzFilterPanel(m: RzFilterModel, a: RzActions, modifier: Modifier = Modifier) {
    // The panel width is capped by Rz.filterPanelW, and the padding sits inside that cap.
    Column(
        modifier
            .widthIn(max = Rz.filterPanelW)
            .padding(Rz.spaceMd),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            stringResource(R.string.rz_filters),
            style = RzText.sheetTitle,
            color = rzPalette().text,
        )
        // Unlike the sheet, this uses weight(1f) with fill on. The body always fills the remaining
        // height, so Reset stays at the bottom of the panel even when the lists are short.
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            RzFilterBody(m, a)
        }
        RzButton(
            stringResource(R.string.rz_fs_reset),
            kind = RzBtn.Ghost,
            modifier = Modifier.fillMaxWidth(),
            small = true,
            onClick = a.resetFilters,
            enabled = m.active > 0,
        )
    }
}

/**
 * Builds one LazyColumn with these rows in order: the marketplace row, the status row, the sticky
 * search header, and then the client rows. Each item has a string or name key, so LazyColumn can
 * keep row state across recompositions.
 */
@Composable
private fun RzFilterBody(
    model: RzFilterModel,
    actions: RzActions,
) {
    val p = rzPalette()
    // visibleClients is a list of name and count pairs. The first value of each pair is the item
    // key below, so names must be unique, because LazyColumn rejects duplicate keys.
    val clientsVisible = model.visibleClients
    // isNotBlank means a query made only of spaces does not count as searching. The All clients
    // row stays visible and the empty state is not shown.
    val searching = model.query.isNotBlank()

    LazyColumn(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
    ) {
        // See MpRow for which marketplace tiles appear.
        item(key = "mp") { MpRow(model, actions) }
        item(key = "status") {
            // Both toggles get weight(1f), so they split the row into equal widths whatever their
            // labels are.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                verticalAlignment = Alignment.Top,
            ) {
                // Only one status can be current at a time, because each toggle compares against
                // the single model.status value. toggleFilter receives the toggle's own filter,
                // and the model decides what to change.
                StatusToggle(
                    label = stringResource(R.string.rz_chip_declared),
                    count = model.counters.declared,
                    on = model.status == RzFilter.Declared,
                    modifier = Modifier.weight(1f),
                    onClick = { actions.toggleFilter(RzFilter.Declared) },
                )
                StatusToggle(
                    label = stringResource(R.string.rz_chip_older7),
                    count = model.counters.older7,
                    on = model.status == RzFilter.Older7,
                    modifier = Modifier.weight(1f),
                    onClick = { actions.toggleFilter(RzFilter.Older7) },
                )
            }
        }
        // Search row stays pinned while the client list scrolls.
        stickyHeader("search") {
            // The opaque raised background hides client rows while they scroll under the pinned
            // search field.
            Box(
                Modifier
                    .fillMaxWidth()
                    .background(p.raised),
                contentAlignment = Alignment.TopStart,
            ) {
                ClientSearch(
                    query = model.query,
                    onQuery = actions.setClientQuery,
                    shown = clientsVisible.size,
                    total = model.clients.size,
                )
            }
        }
        // The empty state appears only when searching finds nothing. With an empty client map and
        // no query, the else branch runs instead and shows only the All clients row.
        if (clientsVisible.isEmpty() && searching) {
            item(key = "none") { NoClient { actions.setClientQuery("") } }
        } else {
            if (!searching) {
                // The All clients row is left out while searching. Its count is the sum of every
                // client's count, not just the visible ones. It is selected when no cabinet is
                // chosen.
                item(key = "all") {
                    ClientRow(
                        name = stringResource(R.string.rz_fs_all_clients),
                        count = model.clients.values.sum(),
                        on = model.cabinet == null,
                        query = "",
                        onClick = { actions.selectCabinet(null) },
                    )
                }
            }
            // Tapping the selected client clears the selection by passing null, and tapping any
            // other client selects that one. This differs from a plain radio group, which cannot
            // be cleared by tapping.
            items(clientsVisible, key = { it.first }) { (name, count) ->
                ClientRow(
                    name = name,
                    count = count,
                    on = model.cabinet == name,
                    query = model.query,
                    onClick = {
                        actions.selectCabinet(if (model.cabinet == name) null else name)
                    },
                )
            }
        }
    }
}

/**
 * Builds one tile per marketplace with its counter, and each tile reports its RzMp value through
 * selectMp.
 */
@Composable
private fun MpRow(model: RzFilterModel, actions: RzActions) {
    val c = model.countersMp
    // All, Wb, Ozon and Ym are always listed. Avito is added only when it has items or is the
    // current choice, so a selected Avito tile never disappears. Worked example: with avito = 0
    // and mp = Wb, four tiles are shown.
    val tiles = buildList {
        add(RzMp.All to c.all)
        add(RzMp.Wb to c.wb)
        add(RzMp.Ozon to c.ozon)
        add(RzMp.Ym to c.ym)
        if (c.avito > 0 || model.mp == RzMp.Avito) add(RzMp.Avito to c.avito)
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.Top,
    ) {
        for ((tile, count) in tiles) {
            // The All tile passes a null code, and every other tile passes its wire value.
            val wire = if (tile == RzMp.All) null else tile.wire
            // A tile with a zero count is dimmed but still tappable. The All tile is never dimmed.
            MpTile(
                code = wire,
                count = count.toString(),
                on = model.mp == tile,
                dim = tile != RzMp.All && count == 0,
                onClick = { actions.selectMp(tile) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * A bordered pill with a label and a count. The on state fills the accent background and border.
 */
@Composable
private fun StatusToggle(
    label: String,
    count: Int,
    on: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.btnSmRadius)
    // The same interaction source feeds both pressScale and clickable, so one press drives both
    // the scale effect and the ripple indication.
    val pressSrc = rememberPressSource()
    Row(
        modifier = modifier
            .pressScale(pressSrc)
            .heightIn(min = Rz.btnSmH)
            .clip(shape)
            .background(if (on) p.accBg else Color.Transparent)
            .border(Rz.hairline, if (on) p.acc else p.line2, shape)
            .clickable(
                interactionSource = pressSrc,
                indication = LocalIndication.current,
                role = Role.Switch,
                onClick = onClick,
            )
            .padding(horizontal = Rz.spaceXxs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXxs, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With weight and fill = false, a long label shrinks or wraps instead of pushing the count
        // pill out of the row.
        Text(
            label,
            modifier = Modifier.weight(1f, fill = false),
            style = RzText.fcLabel,
            color = if (on) p.text else p.t2,
            textAlign = TextAlign.Center,
        )
        CountPill(count)
    }
}

@Composable
private fun CountPill(n: Int) {
    val p = rzPalette()
    // The minimum width keeps one-digit and two-digit counts in pills of similar size, and
    // maxLines = 1 stops large numbers from wrapping.
    Text(
        n.toString(),
        modifier = Modifier
            .widthIn(min = Rz.countPillMin)
            .clip(RoundedCornerShape(Rz.radiusFull))
            .background(p.overlay)
            .padding(
                horizontal = Rz.countPadH,
                vertical = Rz.countPadV,
            ),
        style = RzText.fcCount,
        color = p.text,
        maxLines = 1,
        textAlign = TextAlign.Center,
    )
}

/**
 * A selectable client line made of a radio mark, the name with the query match highlighted, and a
 * count pill. It is public, so other screens can reuse it.
 */
@Composable
fun ClientRow(
    name: String,
    count: Int,
    on: Boolean,
    query: String,
    onClick: () -> Unit,
) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.btnSmRadius)
    val motionOn = rememberMotionEnabled()
    // When motion is off, the duration is 0, so the colours jump straight to their targets.
    val dur = if (motionOn) 160 else 0
    // The background and border animate separately toward the on or off colours, and both use the
    // same duration and easing.
    val bg by animateColorAsState(
        if (on) p.accBg else Color.Transparent,
        tween(dur, easing = RzMotion.appear),
        label = "rzClientBg",
    )
    val line by animateColorAsState(
        if (on) p.acc else p.line,
        tween(dur, easing = RzMotion.appear),
        label = "rzClientLine",
    )
    val pressSrc = rememberPressSource()
    Row(
        modifier = Modifier
            .pressScale(pressSrc)
            .fillMaxWidth()
            .heightIn(min = Rz.clientRowMin)
            .clip(shape)
            .background(bg)
            .border(Rz.hairline, line, shape)
            .clickable(
                interactionSource = pressSrc,
                indication = LocalIndication.current,
                role = Role.RadioButton,
                onClick = onClick,
            )
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Radio only draws the selection mark. Clicks are handled by the row's clickable, which
        // has the RadioButton role.
        Radio(on)
        Text(
            highlight(name, query),
            modifier = Modifier.weight(1f),
            style = RzText.stripName,
            color = p.text,
        )
        CountPill(count)
    }
}

@Composable
private fun Radio(on: Boolean) {
    val p = rzPalette()
    // The check dot springs in when motion is enabled, otherwise it switches instantly.
    val motionOn = rememberMotionEnabled()
    // The scale goes from 0 when off to 1 when on. The damping ratio below 1 lets the dot
    // overshoot slightly before it settles.
    val scale by animateFloatAsState(
        if (on) 1f else 0f,
        if (motionOn) spring(dampingRatio = 0.5f, stiffness = 700f)
        else tween(0),
        label = "rzRadio",
    )
    val shape = RoundedCornerShape(Rz.radiusFull)
    // The outer ring's border is two hairlines wide and takes the accent colour when selected.
    Box(
        Modifier
            .size(Rz.radioSize)
            .clip(shape)
            .border(
                Rz.hairline + Rz.hairline,
                if (on) p.acc else p.line2,
                shape,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The filled dot is the same size as the ring and is scaled around the centre. At scale 0
        // it is invisible, and at scale 1 it covers the ring.
        Box(
            Modifier
                .size(Rz.radioSize)
                .scale(scale)
                .clip(shape)
                .background(p.accSolid),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Outlined.Check, null, Modifier.size(Rz.iconSm), tint = Color.White)
        }
    }
}

@Composable
private fun highlight(name: String, query: String): AnnotatedString {
    // The query is trimmed before matching, so surrounding spaces never stop a match.
    val q = query.trim()
    if (q.isEmpty()) return AnnotatedString(name)
    // Only the first case-insensitive match is marked. Worked example: name "Alpha Store" with
    // query " pha " gives q = "pha" and ix = 2, so characters 2 to 4 get the accent background.
    val ix = name.indexOf(q, ignoreCase = true)
    if (ix < 0) return AnnotatedString(name)
    val mark = rzPalette().accBg
    return buildAnnotatedString {
        append(name.substring(0, ix))
        withStyle(SpanStyle(background = mark)) { append(name.substring(ix, ix + q.length)) }
        append(name.substring(ix + q.length))
    }
}

/**
 * shown and total only feed the hint and the found-count labels. Filtering itself happens in the
 * model.
 */
@Composable
private fun ClientSearch(query: String, onQuery: (String) -> Unit, shown: Int, total: Int) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.searchRadius)
    // Local text is keyed on query, so when the model's query changes from outside, for example
    // through the empty-state reset, the field is rebuilt with the new value. If the model stores
    // a value different from what was typed, the field shows the model's value.
    var text by remember(query) { mutableStateOf(query) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Rz.searchH)
            .clip(shape)
            .background(p.well)
            .border(Rz.hairline, p.line2, shape)
            .padding(start = Rz.spaceSm),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Search, null, Modifier.size(Rz.iconMd), tint = p.t3)
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // The hint is drawn under the text field in the same Box, and only while the text is
            // empty.
            if (text.isEmpty()) {
                Text(
                    stringResource(R.string.rz_fs_search_hint, total),
                    style = RzText.stripName,
                    color = p.t3,
                )
            }
            // Each keystroke updates the local text first and then reports the new value, so the
            // field stays responsive before the model's query comes back.
            BasicTextField(
                value = text,
                onValueChange = { v ->
                    text = v
                    onQuery(v)
                },
                singleLine = true,
                textStyle = RzText.stripName.copy(color = p.text),
                cursorBrush = SolidColor(p.acc),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    imeAction = ImeAction.Search,
                ),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // The found count needs non-blank text, while the clear button below needs only non-empty
        // text. A query made only of spaces therefore shows the clear button but no count.
        if (text.isNotBlank()) {
            Text(
                stringResource(R.string.rz_fs_found, shown, total),
                style = RzText.cab,
                color = p.t2,
                maxLines = 1,
            )
        }
        if (text.isNotEmpty()) {
            // Clearing resets the local text and the model query together.
            Box(
                Modifier
                    .size(Rz.stripClose)
                    .clickable(role = Role.Button) { text = ""; onQuery("") },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Outlined.Close,
                    stringResource(R.string.rz_fs_search_clear),
                    Modifier.size(Rz.iconSm),
                    tint = p.t2,
                )
            }
        }
    }
}

@Composable
private fun NoClient(onReset: () -> Unit) {
    val p = rzPalette()
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = Rz.spaceMd),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Outlined.PersonSearch, null, Modifier.size(Rz.emptyIconMid), tint = p.t3)
        Text(
            stringResource(R.string.rz_fs_no_client),
            style = RzText.journalTitle,
            color = p.text,
            textAlign = TextAlign.Center,
        )
        Text(
            stringResource(R.string.rz_fs_no_client_body),
            style = RzText.hint,
            color = p.t2,
            textAlign = TextAlign.Center,
        )
        // Clears the query through actions only. The search field's local text follows the query.
        RzButton(
            stringResource(R.string.rz_fs_search_reset),
            kind = RzBtn.Neutral,
            small = true,
            onClick = onReset,
        )
    }
}
