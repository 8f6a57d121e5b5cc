/*
 * Draws the stocktake route screen in Compose from an StRouteState snapshot and sends every tap to
 * an StActions callback, so the screen keeps no state of its own. RouteScreen first chooses
 * between a cancelled message, a load failure with retry, and the route body. RouteBody stacks a
 * progress header, the next-cell card with its hint line, the grouped cell list, an optional undo
 * button and a bottom action panel. The list sorts cells by state and reason into busy,
 * with-stock, history, extra and closed groups, and leaves out the next cell because its card sits
 * above. A null cell list means data has not come yet: the body then draws skeletons and disabled
 * buttons in the same places, so the layout keeps its shape when data arrives.
 */
package store.denco.assembler.feature.wms.clientstocktake

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import store.denco.assembler.R
import store.denco.assembler.core.ddmmLabel
import store.denco.assembler.data.wms.StocktakeRouteCellDto
import store.denco.assembler.ui.canon.CanonUndoButton
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.St
import store.denco.assembler.ui.theme.geistMono
import store.denco.assembler.ui.theme.rzPalette

/** Экран маршрута инвентаризации. Тело — [RouteBody], данные — [StRouteState]. */
@Composable
internal fun RouteScreen(r: StRouteState, a: StActions) {
    // The palette is read once here and supplies the warning colours for both message branches
    // below.
    val app = rzPalette()
    Column(Modifier.fillMaxSize()) {
        StBar(r.card.number, a)
        // Branch order matters: cancellation is checked first, so a cancelled stocktake shows its
        // message even when cells are loaded or a failure is set.
        when {
            // Инвентаризация отменена.
            r.cancelled -> {
                Column(Modifier.weight(1f)) {
                    StMessage(BusyIcon, stringResource(R.string.cst_cancelled_title),
                        stringResource(R.string.cst_cancelled_body), app.warn, app.warnBg)
                }
                RzPanel { MainButton(stringResource(R.string.cst_to_list), RzBtn.Accent, a.back) }
            }

            // Списка ячеек нет, а загрузка не удалась: сообщение и повтор.
            r.cells == null && r.failure != null -> {
                Column(Modifier.weight(1f)) {
                    StMessage(Icons.Outlined.WifiOff, stringResource(R.string.cst_load_failed),
                        r.failure.text(), app.warn, app.warnBg)
                }
                RzPanel { MainButton(stringResource(R.string.action_retry), RzBtn.Accent, a.reload) }
            }
            else -> RouteBody(r, r.cells, a)
        }
    }
}

/** Список маршрута — один `LazyColumn` с группами: занятые, с остатком, из истории, лишние и закрытые.
 *  Пока списка нет — строки-скелетоны; при повторной загрузке под списком — тонкая полоса. */
@Composable
private fun ColumnScope.RouteBodyList(
    state: StRouteState,
    cells: List<StocktakeRouteCellDto>?,
    actions: StActions
) {
    // следующая ячейка в список не входит — её карточка показана над ним
    val next = state.next
    val nextCode = next?.locationCode
    // An open cell here is any cell that is not closed, not busy and not the next cell;
    // cells.filter returns null-safe results, and a missing list gives an empty group.
    val open = cells?.filter { it.state != "closed" && !state.isBusy(it) && it.locationCode != nextCode }
        ?: emptyList()
    // Busy cells are taken from the whole list without the closed or next-cell checks used for the
    // open group.
    val busy = cells?.filter { state.isBusy(it) } ?: emptyList()
    // The open cells are split by reason; a cell whose reason is not "stock", "history" or "extra"
    // ends up in none of the groups and is not listed.
    val withStock = open.filter { it.reason == "stock" }
    val emptyInHistory = open.filter { it.reason == "history" }
    val extras = open.filter { it.reason == "extra" }
    // The closed group is filtered by state alone, without excluding busy cells.
    val closed = cells?.filter { it.state == "closed" } ?: emptyList()
    val pad = rzDev().pad
    LazyColumn(
        Modifier.weight(1f).fillMaxWidth()
            .heightIn(min = St.routeListMin),
        contentPadding = PaddingValues(horizontal = pad, vertical = Rz.spaceXs),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)
    ) {
        // With no list, only SKELETON_ROWS placeholder rows are emitted, and return@LazyColumn
        // leaves the builder so no group headers are added.
        if (cells == null) {
            items(SKELETON_ROWS) { RouteRowSkeleton() }
            return@LazyColumn
        }
        if (busy.isNotEmpty()) {
            item { GroupHead(stringResource(R.string.cst_g_busy), "${busy.size}") }
            // Rows are keyed by locationId so Compose keeps each row's state when the list is
            // reloaded or reordered.
            items(busy, key = { it.locationId }) {
                RouteRow(it, actions, faded = false, busy = true)
            }
        }
        if (withStock.isNotEmpty()) {
            item {
                GroupHead(
                    stringResource(R.string.cst_g_stock),
                    // в счёт группы входит и следующая ячейка, если она с остатком
                    stringResource(
                        R.string.cst_route_left,
                        withStock.size + if (next?.reason == "stock") 1 else 0
                    )
                )
            }
            // без раскрытия видны только ближние ячейки, остальные — под «Ещё N»
            val shown = if (state.moreExpanded) withStock else withStock.take(NEAR_CELLS)
            items(shown, key = { it.locationId }) { RouteRow(it, actions) }
            // The "more" row is shown only while collapsed and only when there are more cells than
            // fit; the count is passed twice, once to pick the plural form and once as the format
            // argument.
            if (withStock.size > NEAR_CELLS && !state.moreExpanded) {
                item {
                    CollRow(
                        pluralStringResource(
                            R.plurals.cst_route_more,
                            withStock.size - NEAR_CELLS, withStock.size - NEAR_CELLS
                        ), null, actions.toggleRouteMore
                    )
                }
            }
        }
        if (emptyInHistory.isNotEmpty()) {
            item { GroupHead(stringResource(R.string.cst_g_history), "${emptyInHistory.size}") }
            items(emptyInHistory, key = { it.locationId }) { RouteRow(it, actions) }
        }
        if (extras.isNotEmpty()) {
            item { GroupHead(stringResource(R.string.cst_g_extra), "${extras.size}") }
            items(extras, key = { it.locationId }) { RouteRow(it, actions) }
        }
        // The closed group has no GroupHead; its collapsible row is both header and toggle, and
        // stays visible when collapsed so the group can be opened again.
        if (closed.isNotEmpty()) {
            item {
                CollRow(
                    stringResource(R.string.remark_state_done_title),
                    "${closed.size}",
                    actions.toggleRouteDone
                )
            }
            // Closed rows are only composed while doneExpanded is true and are drawn faded.
            if (state.doneExpanded) {
                items(closed, key = { it.locationId }) { RouteRow(it, actions, faded = true) }
            }
        }
    }
    // The thin bar is shown only while reloading a list that is already on screen; the first load
    // shows skeleton rows instead.
    if (state.loading && cells != null) {
        // идёт повторная загрузка при уже показанном списке — тонкая полоса под ним
        Box(Modifier.fillMaxWidth().padding(horizontal = pad), Alignment.TopStart) {
            StMeter(0, 1, height = St.meterHair)
        }
    }
}

/** Тело маршрута: хедер, следующая ячейка, список и панель действий.
 *  [cells] == null — списка ещё нет: скелетон вместо карточки следующей ячейки. */
@Composable
private fun RouteBody(
    state: StRouteState,
    cells: List<StocktakeRouteCellDto>?,
    actions: StActions
) {
    val next = state.next
    Column(Modifier.fillMaxSize()) {
        Header(state, cells)
        when {
            // The when has no else: with a loaded list and no next cell, neither a card nor a
            // skeleton is shown and the list moves up.
            next != null -> { NextCard(next, actions); NextHow(next) }
            cells == null -> NextSkeleton()
        }
        RouteBodyList(state, cells, actions)
        // The undo row appears only while undoCode is set, and the button label includes that cell
        // code.
        state.undoCode?.let { code ->
            Row(
                Modifier.fillMaxWidth().padding(horizontal = rzDev().pad, vertical = Rz.spaceXxs),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
            ) {
                CanonUndoButton(
                    actions.undoClose,
                    label = stringResource(R.string.cst_undo_close, code)
                )
            }
        }
        RzPanel {
            // The panel has three states: next cell known, list still loading, and list loaded
            // with nothing left to open.
            if (next != null) {
                MainButton(
                    stringResource(R.string.cst_open_cell, next.locationCode),
                    RzBtn.Accent, { actions.openNext(next.locationCode) },
                    icon = Icons.Outlined.QrCodeScanner
                )
                // With a next cell, the main button opens it by code (like tapping the card), and
                // the find/finish pair sits under it.
                FindFinishRow(actions, enabled = true)
            } else if (cells == null) {
                // кнопки на месте, но недоступны — вёрстка не прыгнет
                CaptionButton(
                    stringResource(R.string.cst_open_plain),
                    stringResource(R.string.cst_open_searching),
                    RzBtn.Accent, {}, enabled = false
                )
                // While loading, the same buttons are drawn disabled, so the panel keeps the
                // height it will have once data arrives.
                FindFinishRow(actions, enabled = false)
            } else {
                // With no next cell, finishing becomes the main action in the Ok style, and
                // finding a cell elsewhere drops to a full-width secondary button.
                MainButton(
                    stringResource(R.string.cst_finish_walk), RzBtn.Ok, actions.askFinish
                )
                SecondaryButton(
                    stringResource(R.string.cst_find_elsewhere), RzBtn.Neutral,
                    actions.startFind, Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/** Две равные по весу кнопки в строке одной высоты ([IntrinsicSize.Min]): «найти ячейку» и «завершить».
 *  [enabled] false — строка видна, но недоступна. */
@Composable
private fun FindFinishRow(actions: StActions, enabled: Boolean) {
    // IntrinsicSize.Min, together with fillMaxHeight on each button, gives both buttons the height
    // of the taller one when a label wraps to two lines.
    StRow(Modifier.height(IntrinsicSize.Min)) {
        SecondaryButton(
            stringResource(R.string.cst_find_elsewhere), RzBtn.Neutral,
            actions.startFind, Modifier.weight(1f).fillMaxHeight(), enabled
        )
        SecondaryButton(
            stringResource(R.string.cst_finish_walk), RzBtn.Neutral,
            actions.askFinish, Modifier.weight(1f).fillMaxHeight(), enabled
        )
    }
}

/** Хедер: «закрыто из N» крупно, прогресс по ячейкам, объём в штуках и сколько ячеек осталось. */
@Composable
private fun Header(state: StRouteState, cells: List<StocktakeRouteCellDto>?) {
    val app = rzPalette()
    Column(
        Modifier.fillMaxWidth().padding(horizontal = rzDev().pad)
            .padding(top = Rz.spaceXs, bottom = Rz.spaceXs),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            verticalAlignment = Alignment.Bottom
        ) {
            // The large number shows closed out of total, for example 5 of 12.
            Text(stringResource(R.string.pick_ui_outcome_partial, state.closed, state.total),
                color = app.text, style = RzText.bigValue.copy(fontSize = St.bigNumber))
            Text(stringResource(R.string.cst_route_closed_label), color = app.t2, style = RzText.hint,
                modifier = Modifier.padding(bottom = Rz.spaceXxs))
        }
        StMeter(state.closed, state.total)
        // Expected units are summed over every cell in the list, closed ones included; the 0 used
        // for a null list is never shown, because the label below then omits the expected part.
        val expected = cells?.sumOf { it.unitsExpected } ?: 0
        val counted = nf(state.unitsCounted)
        // слева — посчитано (и ожидается, если список есть), справа — сколько ячеек осталось
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top) {
            // Without a list only the counted units are shown; with a list the label reads counted
            // against expected.
            val label = if (cells == null) stringResource(R.string.cst_list_units, counted)
            else stringResource(R.string.cst_route_units, counted, nf(expected))
            Text(emph(label, counted), color = app.t3, style = RzText.cab)
            // The remaining count comes from the state totals, not from the list: total 12 with 5
            // closed gives 7.
            Text(
                stringResource(R.string.cst_route_left, state.total - state.closed),
                color = app.t3, style = RzText.cab
            )
        }
    }
}

/** Карточка следующей ячейки: код и ожидаемое количество; нажатие открывает ячейку. */
@Composable
private fun NextCard(dto: StocktakeRouteCellDto, actions: StActions) {
    val app = rzPalette()
    RzCard(
        Modifier.padding(horizontal = rzDev().pad).fillMaxWidth()
            .clickable(role = Role.Button) { actions.openNext(dto.locationCode) },
        borderColor = app.acc
    ) {
        Row(
            Modifier.padding(horizontal = Rz.spaceSm + Rz.spaceXxs / 2, vertical = Rz.spaceSm),
            horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.cst_next).uppercase(), color = app.t3,
                    style = RzText.label, maxLines = 1)
                Text(dto.locationCode, color = app.text,
                    style = codeStyle(dto.locationCode))
            }
            Text(stringResource(R.string.remove_skip_qty, dto.unitsExpected), color = app.text,
                style = RzText.bigValue)
        }
    }
}

/** Скелетон карточки следующей ячейки, пока списка ещё нет. */
@Composable
private fun NextSkeleton() {
    val app = rzPalette()
    RzCard(Modifier.padding(horizontal = rzDev().pad).fillMaxWidth()) {
        Column(
            Modifier.padding(horizontal = Rz.spaceSm + Rz.spaceXxs / 2, vertical = Rz.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)
        ) {
            Text(stringResource(R.string.cst_next).uppercase(), color = app.t3,
                style = RzText.label, maxLines = 1)
            // The placeholder bar takes SKELETON_CODE_W of the card width where the cell code will
            // be.
            SkeletonBox(St.nextSkeletonH, widthFraction = SKELETON_CODE_W)
        }
    }
}

/** Пояснительная строка под карточкой следующей ячейки: что в ней лежит или как её открыть. */
@Composable
private fun NextHow(dto: StocktakeRouteCellDto) {
    val app = rzPalette()
    val code = dto.locationCode
    val sum = routeSum(dto)
    // When the cell contents are known, the hint names what lies in the cell; otherwise it only
    // explains how to open the cell by its code.
    var how = when {
        sum != null -> stringResource(R.string.cst_next_there, code, sum)
        else -> stringResource(R.string.cst_next_how, code)
    }
    // дополнительная подсказка — только без крупного шрифта и без состава ячейки
    if (!rzDev().bigFont && sum == null) {
        how = how + " " + stringResource(R.string.cst_next_alt)
    }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = rzDev().pad).padding(top = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.Top
    ) {
        Icon(Icons.Outlined.QrCodeScanner, null, Modifier.size(Rz.iconSm)
            .padding(top = Rz.spaceXxs / 2), tint = app.acc)
        Text(
            emph(how, code, sum.orEmpty()),
            color = app.t2, style = RzText.hint
        )
    }
}

/** Заголовок группы: имя слева, приглушённое число справа. */
@Composable
private fun GroupHead(title: String, count: String) {
    val app = rzPalette()
    Row(
        Modifier.fillMaxWidth().padding(horizontal = Rz.spaceXxs)
            .padding(top = Rz.spaceXxs),
        horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Bottom
    ) {
        Text(title, color = app.t2, style = RzText.tab, modifier = Modifier.weight(1f))
        Text(count, color = app.t3, style = RzText.cab)
    }
}

/** Строка ячейки маршрута.
 *  @param faded строка приглушена
 *  @param busy ячейку открыл другой сотрудник: вместо количества — кто и когда */
@Composable
internal fun RouteRow(
    dto: StocktakeRouteCellDto,
    actions: StActions,
    faded: Boolean = false,
    busy: Boolean = false
) {
    val app = rzPalette()
    val shape = RoundedCornerShape(Rz.segRadius)
    // A row counts as open only when its state is exactly "open" and it is not busy; any other
    // state gets the neutral raised colours.
    val open = dto.state == "open" && !busy
    // занятая — предупреждающие цвета, открытая — акцентные
    val containerColor = if (busy) app.warnBg else if (open) app.accBg else app.raised
    val rowBorderColor = if (busy) app.warnSolid else if (open) app.acc else app.line
    Row(
        Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary).alpha(if (faded) FADED else 1f)
            .clip(shape).background(containerColor)
            .border(Rz.hairline, rowBorderColor, shape)
            .clickable(role = Role.Button) { actions.openCell(dto) }
            .padding(horizontal = Rz.spaceSm + Rz.spaceXxs / 2, vertical = Rz.spaceXs),
        horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
    ) {
        Text(dto.locationCode, color = app.text,
            style = RzText.cd.copy(fontFamily = geistMono), maxLines = 1, softWrap = false)
        // состав показываем только у свободных ячеек с остатком
        val sum = if (busy || dto.reason != "stock") null else routeSum(dto)
        sum?.let {
            Text(it, Modifier.weight(1f).padding(horizontal = Rz.spaceXs),
                color = app.t2, style = RzText.cab)
        }
        val who = whoName(dto.openedByName?.shortWho(), dto.openedBy)
        // ddmmLabel can return null, and in that case the busy row uses the wording without a
        // date.
        val opened = ddmmLabel(dto.openedAt)
        Text(
            when {
                busy -> if (opened != null) stringResource(R.string.cst_busy_row, who, opened)
                        else stringResource(R.string.cst_busy_row_nodate, who)
                dto.reason == "history" -> stringResource(R.string.cst_row_empty)
                dto.reason == "extra" -> stringResource(R.string.cst_g_extra)
                else -> stringResource(R.string.remove_skip_qty, dto.unitsExpected)
            },
            color = when {
                busy -> app.warn
                dto.reason == "history" -> app.t3
                else -> app.t2
            },
            style = RzText.cab, textAlign = TextAlign.End, modifier = Modifier.padding(start = Rz.spaceXs)
        )
    }
}

/** Состав ячейки строкой через « · ». Null, если частей нет. */
@Composable
private fun routeSum(dto: StocktakeRouteCellDto): String? = routeParts(dto).map { (part, qty) ->
    when (part) {
        // The quantity is passed twice: once to pick the plural form and once as the number in the
        // text.
        StPart.Pallets -> pluralStringResource(R.plurals.cst_c_pallets, qty, qty)
        StPart.Boxes -> pluralStringResource(R.plurals.cst_c_boxes, qty, qty)
        StPart.Loose -> stringResource(R.string.cst_c_loose)
        StPart.OnlyLoose -> stringResource(R.string.cst_c_only_loose)
    }
}.takeIf { it.isNotEmpty() }?.joinToString(" · ")

/** Прозрачность приглушённой строки маршрута. */
private const val FADED = 0.6f

/** Сколько ячеек с остатком показать сразу, без раскрытия «Ещё N». */
private const val NEAR_CELLS = 3

/** Доля ширины скелетона кода следующей ячейки. */
private const val SKELETON_CODE_W = 0.4f

/** Сколько строк-скелетонов показать, пока списка ещё нет. */
private const val SKELETON_ROWS = 4
