/*
 * Compose UI for one stock-take cell: the step hint bar, the modal sheets that settle doubtful
 * scans, the scan rows and the journal screen with cell and all tabs. Every composable only reads
 * a passed-in StCellState or StJournal and reports each user choice through a callback on
 * StActions, so state lives outside this UI. FixSheets decides which single sheet is on screen,
 * and each sheet's dismiss gesture maps to one of its own answers. ScanRow is shared by the scans
 * sheet and the journal, and shortCz and scanResult turn raw journal fields into short labels.
 */
package store.denco.assembler.feature.wms.clientstocktake

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import store.denco.assembler.R
import store.denco.assembler.core.hhmmLabel
import store.denco.assembler.data.wms.StocktakeJournalItemDto
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.RzSheet
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.St
import store.denco.assembler.ui.theme.rzPalette

/** Сколько символов кода СИ оставить в начале и в конце при сокращении. */
private const val CZ_HEAD = 7
/**
 * Together with CZ_HEAD this sets the cutoff in shortCz: codes of up to 7 + 4 = 11 characters are
 * shown whole.
 */
private const val CZ_KEEP = 4

/** Разделитель групп (GS) в коде СИ. */
private const val GS = '\u001d'

/** Доля высоты экрана под список в листе сканов. */
private const val SHEET_LIST_SHARE = 0.45f

/** Полоса-подсказка шага: значок сканера и текст. */
@Composable
fun StepLine(text: AnnotatedString, modifier: Modifier = Modifier) {
    // Colours come from the current palette, so the bar follows the active theme.
    val p = rzPalette()
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Rz.noticeRadius))
            .background(p.accBg)
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.Top,
    ) {
        // A null content description marks the icon as decorative, so only the text is announced.
        Icon(Icons.Outlined.QrCodeScanner, null, Modifier.size(Rz.iconSm), p.acc)
        // minLines = 2 keeps the bar the same height whether the hint takes one line or two, so
        // content below does not jump between steps.
        Text(text = text, color = p.text, minLines = 2, style = RzText.hint)
    }
}

/** Подсказка шага — что отсканировать ДАЛЬШЕ. */
@Composable
fun stepText(c: StCellState): AnnotatedString {
    // box is null when there is no current tare, and boxNo then falls back to an empty string.
    val box = currentBox(c)
    val boxNo = box?.let { shortHu(it.code) }.orEmpty()
    // The when has no else, so these four branches must cover every StStep returned by stepOf.
    return when (stepOf(c)) {
        StStep.PickTare -> emph(stringResource(R.string.cst_step_pick))
        // A pallet gets its own wording; in both cases the short tare number is passed to the
        // string and also handed to emph.
        StStep.Tare -> emph(
            if (box?.pallet == true) stringResource(R.string.cst_step_pallet, boxNo)
            else stringResource(R.string.cst_step_box, boxNo),
            boxNo,
        )
        StStep.TareDone -> emph(
            stringResource(R.string.cst_step_next),
            stringResource(R.string.cst_step_next_b),
        )
        StStep.Loose -> emph(stringResource(R.string.cst_step_loose))
    }
}

/** Модалки доводок. По одной зараз — старшая сверху; лист сканов — только когда других нет. */
@Composable
fun FixSheets(c: StCellState, a: StActions) {
    // The branch order is the priority: only the first non-null request is shown, so a repeat
    // question hides every other sheet, and the scans sheet appears only when the menu is closed
    // and nothing else is pending.
    when {
        c.dupAsk != null -> RepeatSheet(c.dupAsk, a)
        c.boxAsk != null -> BoxAskSheet(c.boxAsk, c.code, a)
        c.elsewhere != null -> ElsewhereSheet(c.elsewhere, a)
        c.recountAsk != null -> RecountSheet(c.recountAsk, a)
        c.menu -> MenuSheet(c, a)
        c.scans != null -> ScansSheet(c.scans, c.fixing, a)
    }
}

/**
 * Shared title and optional body for every sheet; with a null body (as in the menu) only the title
 * is drawn.
 */
@Composable
private fun SheetText(title: String, body: String?) {
    val p = rzPalette()
    Text(text = title, color = p.text, style = RzText.sheetTitle)
    if (body != null) Text(text = body, color = p.t2, style = RzText.sheetBody)
}

/** Повтор этикетки: ответ да/нет. Закрытие жестом тоже = нет. */
@Composable
private fun RepeatSheet(code: String, a: StActions) {
    // Swiping the sheet away sends the same answer as the no button.
    RzSheet(onDismiss = { a.answerRepeat(false) }) {
        SheetText(stringResource(R.string.cst_rep_title), stringResource(R.string.cst_rep_body, code))
        MainButton(stringResource(R.string.cst_rep_yes), RzBtn.Ok, { a.answerRepeat(true) })
        MainButton(stringResource(R.string.cst_rep_no), RzBtn.Neutral, { a.answerRepeat(false) })
    }
}

/** Тара не отсюда: перемещена сюда или ошибка; неизвестная тара — россыпью или назад. */
@Composable
private fun BoxAskSheet(ask: StBoxAsk, cell: String, a: StActions) {
    // Dismissing counts as false, the same as the wrong and back buttons, so closing never
    // confirms a move.
    RzSheet(onDismiss = { a.answerBox(false) }) {
        when (ask) {
            is StBoxAsk.Moved -> {
                // A missing ask.where is shown as a dash instead of failing the format.
                SheetText(
                    stringResource(R.string.cst_moved_title),
                    stringResource(R.string.cst_moved_body, shortHu(ask.code), ask.where ?: "—", cell),
                )
                CaptionButton(
                    stringResource(R.string.cst_moved_here),
                    stringResource(R.string.cst_moved_here_sub),
                    RzBtn.Accent,
                    { a.answerBox(true) },
                )
                CaptionButton(
                    stringResource(R.string.cst_moved_wrong),
                    stringResource(R.string.cst_moved_wrong_sub),
                    RzBtn.Neutral,
                    { a.answerBox(false) },
                )
            }
            is StBoxAsk.Unknown -> {
                SheetText(
                    stringResource(R.string.cst_unk_title),
                    stringResource(R.string.cst_unk_body, ask.code),
                )
                // Choosing loose goes through chooseLoose instead of answerBox, so this is the
                // only path here that does not answer the box question directly.
                MainButton(stringResource(R.string.cst_unk_loose), RzBtn.Accent, a.chooseLoose)
                SecondaryButton(
                    stringResource(R.string.cst_back),
                    RzBtn.Neutral,
                    { a.answerBox(false) },
                    Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/** Перейти в другую ячейку или остаться здесь. */
@Composable
private fun ElsewhereSheet(where: String, a: StActions) {
    // Closing the sheet means staying in the current cell.
    RzSheet(onDismiss = { a.goElsewhere(false) }) {
        SheetText(stringResource(R.string.cst_else_title), stringResource(R.string.cst_else_body, where))
        MainButton(stringResource(R.string.cst_else_go, where), RzBtn.Accent, { a.goElsewhere(true) })
        SecondaryButton(
            stringResource(R.string.cst_else_stay),
            RzBtn.Neutral,
            { a.goElsewhere(false) },
            Modifier.fillMaxWidth(),
        )
    }
}

/** Подтверждение пересчёта тары или ячейки. */
@Composable
private fun RecountSheet(recount: StRecount, a: StActions) {
    // The dismiss gesture and the back button share cancelRecount.
    RzSheet(onDismiss = a.cancelRecount) {
        // A null boxId means the whole cell is being recounted, matching askRecount(null) in the
        // menu; otherwise the title names the tare.
        SheetText(
            if (recount.boxId != null) stringResource(R.string.cst_rc_box_title, recount.label)
            else stringResource(R.string.cst_rc_cell_title, recount.label),
            stringResource(R.string.cst_rc_body, recount.counted),
        )
        MainButton(stringResource(R.string.cst_rc_yes), RzBtn.Warm, a.confirmRecount)
        SecondaryButton(
            stringResource(R.string.cst_back),
            RzBtn.Neutral,
            a.cancelRecount,
            Modifier.fillMaxWidth(),
        )
    }
}

/** Мини-меню ячейки: журнал; пересчёт подсвеченной тары (если она в ячейке) и всей ячейки;
 *  счётчик отложенного — только если он > 0. */
@Composable
private fun MenuSheet(state: StCellState, a: StActions) {
    // The menu is closed by openMenu(false), both by gesture and by the close button.
    RzSheet(onDismiss = { a.openMenu(false) }) {
        val p = rzPalette()
        SheetText(stringResource(R.string.cst_menu_title, state.code), null)
        MenuItem(stringResource(R.string.cst_menu_journal), stringResource(R.string.cst_menu_journal_sub)) {
            // Passes false, the same flag value the cell tab sends to journalTab.
            a.openJournal(false)
        }
        // Пересчёт тары — только если подсвеченная тара есть среди тары ячейки.
        state.litBox?.takeIf { lit -> state.boxes.any { it.id == lit.id } }?.let { lit ->
            MenuItem(
                title = stringResource(R.string.cst_menu_box, shortHu(lit.code)),
                sub = stringResource(R.string.cst_menu_box_sub),
            ) { a.askRecount(lit.id) }
        }
        // The cell recount item is always present; askRecount(null) leads to the cell variant of
        // the recount sheet.
        MenuItem(
            title = stringResource(R.string.cst_menu_cell),
            sub = stringResource(R.string.cst_menu_cell_sub, state.code),
        ) { a.askRecount(null) }
        // The deferred block is drawn only for a positive count, so zero hides it.
        if (state.deferred > 0) {
            Text(
                text = stringResource(R.string.cst_deferred_title, state.deferred),
                color = p.text,
                style = RzText.nmCard,
            )
            Text(text = stringResource(R.string.cst_deferred_body), color = p.t2, style = RzText.hint)
        }
        MainButton(stringResource(R.string.cst_menu_close), RzBtn.Neutral, { a.openMenu(false) })
    }
}

/** Пункт мини-меню: заголовок + подпись. */
@Composable
private fun MenuItem(title: String, sub: String, onClick: () -> Unit) {
    val p = rzPalette()
    // The same shape is used for clip and border so the outline matches the clipped corners.
    val shape = RoundedCornerShape(Rz.segRadius)
    // Clipping comes before clickable so the press ripple stays inside the rounded shape; heightIn
    // keeps a main-size touch target even for short text.
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetMain)
            .clip(shape)
            .border(Rz.hairline, p.line2, shape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(title, color = p.text, style = RzText.nmCard)
        Text(sub, color = p.t2, style = RzText.cab)
    }
}

/** Лист сканов: в заголовке — сумма своих сканов, отмены перечёркнуты (не удалены), «убрать» — только у своих. */
@Composable
private fun ScansSheet(scans: StScans, fixing: Boolean, a: StActions) {
    RzSheet(onDismiss = { a.openScans(null) }) {
        val p = rzPalette()
        // Only voidable scans count towards the title sum; with items still null the sum is 0.
        // Example: voidable qty 3 and -1 plus a non-voidable 2 gives 2.
        val own = scans.items.orEmpty().filter { it.voidable }.sumOf { it.qty }
        SheetText(stringResource(R.string.cst_scans_title, own), scans.name)
        // Высота — под содержимое, но с потолком, чтоб длинный журнал не выдавил кнопки.
        val maxH = (LocalConfiguration.current.screenHeightDp * SHEET_LIST_SHARE).dp
        // Example cap: a 800 dp tall screen times 0.45 gives at most 360 dp of list before it
        // scrolls.
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(max = maxH)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        ) {
            val items = scans.items
            val failure = scans.failure
            when {
                // Null items means still loading, so two placeholder rows are shown; this is
                // checked first, so a failure only shows once items are non-null.
                items == null -> repeat(2) { SkeletonBox(height = St.rowMin) }
                failure != null ->
                    Text(failure.text(), color = p.warn, style = RzText.hint)
                // A loaded but empty list gets its own message instead of a blank area.
                items.isEmpty() ->
                    Text(stringResource(R.string.cst_scans_empty), color = p.t2, style = RzText.hint)
                else -> items.forEach { dto ->
                    ScanRow(dto, null, fixing, a)
                }
            }
        }
        // Для немаркированного товара — дослать количество: сначала закрыть лист, потом открыть степпер.
        if (!scans.marked) {
            SecondaryButton(
                stringResource(R.string.cst_scans_qty),
                RzBtn.Neutral,
                {
                    a.openScans(null)
                    a.openStepper(scans.skuId)
                },
                Modifier.fillMaxWidth(),
            )
        }
        // The done button only closes the sheet; nothing is saved here.
        MainButton(stringResource(R.string.cst_done), RzBtn.Accent, { a.openScans(null) })
    }
}

/** Строка журнала: что сканировали, время, ячейка и чем кончилось; свой скан — «убрать». */
@Composable
fun ScanRow(
    dto: StocktakeJournalItemDto,
    where: String?,
    fixing: Boolean,
    a: StActions,
) {
    val p = rzPalette()
    // A scan counts as voided only by its outcome string, and voided rows stay in the list, greyed
    // and struck through.
    val voided = dto.outcome == "voided"
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetMin)
            .clip(RoundedCornerShape(St.lineRadius))
            .border(Rz.hairline, p.line, RoundedCornerShape(St.lineRadius))
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the text take the free width while the remove button keeps its natural
        // size.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = scanCode(dto),
                color = if (voided) p.t3 else p.text,
                style = RzText.monoLine.copy(
                    textDecoration = if (voided) TextDecoration.LineThrough else null,
                ),
            )
            // listOfNotNull drops missing parts, so the scans sheet, which passes where = null,
            // shows time and result only, with " · " between the parts.
            val sub = listOfNotNull(hhmmLabel(dto.at), where, scanResult(dto))
                .joinToString(separator = " · ")
            Text(text = sub, color = p.t2, style = RzText.cab)
        }
        // Снять можно только скан с пометкой voidable; во время доводки кнопка недоступна.
        if (dto.voidable) {
            // In the journal fixing is passed as false, so the button is enabled there whenever
            // the scan is voidable.
            SecondaryButton(
                stringResource(R.string.cst_scans_remove),
                RzBtn.Neutral,
                { a.voidItem(dto) },
                enabled = !fixing,
            )
        }
    }
}

/**
 * Marking codes are shortened through shortCz, barcodes are shown in full, and any other kind gets
 * a generic label; a null code becomes an empty string.
 */
@Composable
private fun scanCode(dto: StocktakeJournalItemDto): String = when (dto.kind) {
    "cz" -> stringResource(R.string.cst_kind_cz, shortCz(dto.code.orEmpty()))
    "barcode" -> stringResource(R.string.cst_kind_bc, dto.code.orEmpty())
    else -> stringResource(R.string.cst_kind_step)
}

/** Код СИ до разделителя GS; длинный сокращается до «начало…конец». */
fun shortCz(raw: String): String {
    // Without a GS character the whole string is kept. Example: a 31-character code before GS
    // becomes its first 7 characters, an ellipsis and its last 4, i.e. 12 characters.
    val code = raw.substringBefore(GS)
    return if (code.length <= CZ_HEAD + CZ_KEEP) code
    else "${code.take(CZ_HEAD)}…${code.takeLast(CZ_KEEP)}"
}

/**
 * Example: a counted scan with qty 0 or 5 uses the plus string, qty -2 the minus string, both with
 * the raw qty; unlisted outcomes fall to the unknown label.
 */
@Composable
private fun scanResult(dto: StocktakeJournalItemDto): String = when (dto.outcome) {
    "counted" -> if (dto.qty >= 0) stringResource(R.string.cst_res_plus, dto.qty)
                 else stringResource(R.string.cst_res_minus, dto.qty)
    "cz_linked" -> stringResource(R.string.cst_res_linked)
    "voided" -> stringResource(R.string.cst_res_voided)
    "duplicate" -> stringResource(R.string.cst_res_dup)
    "foreign_gtin", "foreign_owner" -> stringResource(R.string.cst_res_foreign)
    else -> stringResource(R.string.cst_res_unknown)
}

/** Журнал: ячейка или вся ревизия; переключение табами. */
@Composable
fun JournalScreen(j: StJournal?, cell: StCellState?, a: StActions) {
    val p = rzPalette()
    val pad = rzDev().pad
    // With no journal loaded forAll is false, so the cell tab is shown as selected.
    val forAll = j?.all == true
    Column(Modifier.fillMaxSize(), Arrangement.Top, Alignment.Start) {
        StBar(stringResource(R.string.cst_jr_title), a)
        StRow(Modifier.padding(horizontal = pad, vertical = Rz.spaceXs)) {
            // Exactly one tab is on at a time, since the two flags are opposites.
            Tab(stringResource(R.string.cst_jr_cell), !forAll, Modifier.weight(1f)) {
                a.journalTab(false)
            }
            Tab(stringResource(R.string.cst_jr_all), forAll, Modifier.weight(1f)) {
                a.journalTab(true)
            }
        }
        val items = j?.items
        val failure = j?.failure
        // weight(1f) gives the list all height left between the tabs and the bottom panel, so the
        // back button stays visible.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when {
                // Loading shows three placeholder rows, and as in the scans sheet a failure is
                // only shown once items are non-null.
                items == null -> Column(
                    Modifier.padding(horizontal = pad),
                    Arrangement.spacedBy(Rz.spaceXs),
                    Alignment.Start,
                ) { repeat(3) { SkeletonBox(height = St.rowMin) } }
                // Errors use the warning colours; an empty list uses neutral ones.
                failure != null -> StMessage(EmptyIcon, failure.text(), null, p.warn, p.warnBg)
                items.isEmpty() -> StMessage(
                    EmptyIcon,
                    stringResource(R.string.cst_jr_empty),
                    null,
                    p.t2,
                    p.line2,
                )
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                    contentPadding = PaddingValues(horizontal = pad),
                ) {
                    // scanId is the lazy list key, so it must be unique among items, as Compose
                    // rejects duplicate keys; the location is shown only in the all tab, where
                    // rows can come from different cells.
                    items(items, key = { it.scanId }) { dto ->
                        ScanRow(dto, dto.locationCode.takeIf { forAll }, false, a)
                    }
                }
            }
        }
        // Назад: к ячейке, а без неё — в маршрут.
        RzPanel {
            // Only the label depends on whether a cell is open; the action is a.back in both
            // cases.
            MainButton(
                stringResource(if (cell != null) R.string.cst_jr_back else R.string.cst_to_route),
                RzBtn.Neutral,
                a.back,
            )
        }
    }
}

@Composable
private fun Tab(label: String, on: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.segRadius)
    // The selected tab gets the accent background and border, the others the overlay and plain
    // line; Role.Tab tells accessibility services what the box is.
    Box(
        modifier
            .heightIn(min = Dimens.targetMin)
            .clip(shape)
            .background(if (on) p.accBg else p.overlay)
            .border(Rz.hairline, if (on) p.acc else p.line, shape)
            .clickable(role = Role.Tab, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Centred text keeps labels aligned inside tabs of equal weight.
        Text(text = label, color = p.text, style = RzText.tab, textAlign = TextAlign.Center)
    }
}
