/*
 * Bottom-sheet UI for box receiving, driven entirely by `state.boxSheet`. `BoxSheets` opens a
 * modal sheet only while that value is non-null and picks the content from its variant: the box
 * finder, one box's details, or the pallet picker. Every interaction writes a new sheet value back
 * through `model.openBoxSheet`, so the filter digits and the selected tab live in view-model
 * state. Passing null closes the sheet. Box details look up the scanned box and an undoable
 * history record with the same box key, which can switch the finder into details or offer undo.
 * `fullCode` and `hhmm` are formatting helpers shared by the sheets.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import store.denco.assembler.R
import store.denco.assembler.data.scan.boxKey
import store.denco.assembler.data.scan.markKey
import store.denco.assembler.data.wms.ReceiptBoxLineOut
import store.denco.assembler.data.wms.ReceiptBoxOut
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.rcvInkSecondary
import store.denco.assembler.ui.theme.rcvSurface2
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Number of trailing characters of a code that `fullCode` renders large and bold.
 */
private const val TAIL = 4

/** Полный код коробки: крупно-тёмный хвост из последних [TAIL] символов и мелко-серая голова. */
private fun fullCode(code: String, headSp: Int, tailSp: Int): AnnotatedString = buildAnnotatedString {
    withStyle(SpanStyle(color = rcvInkSecondary, fontSize = headSp.sp)) {
        // The head is everything except the last TAIL characters. For "ABC123456" the head is
        // "ABC12" and the tail is "3456". A code of four characters or fewer gets an empty head
        // and is drawn wholly in the tail style.
        append(code.dropLast(TAIL))
    }
    withStyle(
        SpanStyle(color = WarehouseTokens.stockInk, fontSize = tailSp.sp, fontWeight = FontWeight.Bold),
    ) {
        append(code.takeLast(TAIL))
    }
}

/**
 * Upper bound on the finder filter length, applied after non-digit characters are stripped.
 */
private const val MAX_DIGITS = 18

// ── Листы ──────────────────────────────────────────────────────

private const val SCRIM = 0.38f

/** Лист коробок — поиск по хвосту ШК, табы с сессиями приёмки, карточка коробки, палет-пикер. */
@Composable
internal fun BoxSheets(state: ReceiveWorkUiState, model: ReceiveWorkViewModel) {
    // With no sheet requested nothing is composed, so clearing the state is what hides the sheet.
    val sheet = state.boxSheet ?: return
    // Shared close action for swipe-dismiss and the buttons; it resets the sheet to null in the
    // model.
    val close = { model.openBoxSheet(null) }
    // `skipPartiallyExpanded` makes the sheet open straight to full height instead of stopping
    // half-way.
    ModalBottomSheet(
        onDismissRequest = close,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        shape = RoundedCornerShape(
            topStart = Dimens.RadiusLg,
            topEnd = Dimens.RadiusLg,
        ),
        containerColor = WarehouseTokens.stockGround,
        scrimColor = Color.Black.copy(alpha = SCRIM),
    ) {
        // The exhaustive `when` means a new `BoxSheet` variant must get a branch here.
        when (sheet) {
            is BoxSheet.Finder -> FinderSheet(state, sheet, model, close)
            is BoxSheet.Box -> BoxDetails(state, sheet.code, model, close)
            is BoxSheet.PalletPick -> PalletPickSheet(state, sheet, model, close)
        }
    }
}

/** Выбор палеты: список непривязанных палет и кнопки внизу. */
@Composable
private fun ColumnScope.PalletPickSheet(
    state: ReceiveWorkUiState,
    sheet: BoxSheet.PalletPick,
    model: ReceiveWorkViewModel,
    close: () -> Unit,
) {
    // Candidate pallets come from `unboundPallets(state)` and are recomputed on each
    // recomposition.
    val list = unboundPallets(state)
    Column(
        modifier = Modifier.padding(horizontal = Dimens.SpaceMd),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
    ) {
        Text(
            stringResource(R.string.rcvb_pallet_pick_title),
            color = WarehouseTokens.stockInk,
            style = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.W700, lineHeight = 28.sp),
        )
        Text(
            stringResource(R.string.rcvb_pallet_pick_sub),
            color = WarehouseTokens.stockInkSecondary,
            style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
        )
        // The error line appears only when the sheet carries an error message.
        sheet.error?.let {
            Text(
                it,
                color = WarehouseTokens.stockErrorInk,
                style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.W600, lineHeight = 20.sp),
            )
        }
    }
    // `weight(1f, fill = false)` lets the list shrink to its content but never take more than the
    // space left, so the button row below stays on screen.
    LazyColumn(
        modifier = Modifier.weight(1f, fill = false).padding(top = Dimens.SpaceXs),
    ) {
        // For an empty list only the note is emitted, since `items` below then has zero entries.
        if (list.isEmpty()) {
            item { SheetNote(stringResource(R.string.rcvb_pallet_pick_none)) }
        }
        // Rows are sorted by `boxCode`, which is also the lazy key, so the list relies on pallet
        // codes being distinct; LazyColumn requires unique keys.
        val sorted = list.sortedBy { it.boxCode }
        items(sorted.size, key = { sorted[it].boxCode }) { i ->
            PalletPickRow(sorted[i]) { model.choosePallet(sorted[i]) }
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Dimens.SpaceMd,
                top = Dimens.SpaceXs,
                end = Dimens.SpaceMd,
                bottom = Dimens.SpaceLg,
            ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
    ) {
        // The first button delegates to `model.palletPickCount`; the second closes the sheet like
        // a dismiss.
        PanelButton(stringResource(R.string.rcvb_pallet_pick_count), null, false, model::palletPickCount)
        PanelButton(stringResource(R.string.remark_state_done_title), null, false, close)
    }
}

/** Строка пикера: номер палеты и общее количество, если оно больше нуля. */
@Composable
internal fun PalletPickRow(pallet: ReceiptBoxOut, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        color = Color.Transparent,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.RcvBoxRow)
                .padding(vertical = Dimens.SpaceSm),
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(R.string.rcv_pallet_label, pallet.boxCode),
                color = WarehouseTokens.stockInk,
                style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.W600, lineHeight = 22.sp).tnum(),
                modifier = Modifier.weight(1f),
            )
            // A zero or negative `totalQty` hides the quantity text entirely.
            pallet.totalQty.takeIf { it > 0 }?.let {
                Text(
                    stringResource(R.string.remove_skip_qty, it),
                    color = WarehouseTokens.stockInkSecondary,
                    style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp).tnum(),
                )
            }
        }
    }
    HorizontalDivider(color = WarehouseTokens.stockBorder)
}

/** Поиск-лист: фильтр по хвосту ШК и два таба — непринятые коробки и принятые,
 *  сгруппированные по сессиям. */
@Composable
private fun ColumnScope.FinderSheet(
    state: ReceiveWorkUiState,
    sheet: BoxSheet.Finder,
    model: ReceiveWorkViewModel,
    close: () -> Unit,
) {
    // A null box list is treated as empty, so both tabs show their empty notes.
    val all = state.boxes ?: emptyList()
    val digits = sheet.digits
    // An empty filter passes every box. Otherwise the digits must appear anywhere inside
    // `boxKey(boxCode)` as a substring, not only at its end.
    val matches: (ReceiptBoxOut) -> Boolean = { b ->
        digits.isEmpty() || boxKey(b.boxCode).contains(digits)
    }
    val accepted = acceptedRows(state)
    // непринятые: без acceptedAt и без локальной отметки в boxMarks
    val left = all
        .filter {
            // A box counts as not yet received only if the server has no `acceptedAt` and there is
            // no local mark under its `markKey`.
            it.acceptedAt == null && state.boxMarks[markKey(it.kind, it.boxCode)] == null
        }
        .sortedBy { it.boxCode }
    Column(
        modifier = Modifier.padding(horizontal = Dimens.SpaceMd),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
    ) {
        Text(
            stringResource(R.string.rcvb_sheet_title),
            color = WarehouseTokens.stockInk,
            style = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.W700, lineHeight = 28.sp),
        )
        // The subtitle appears only when a receipt title is known. Its total falls back to the
        // loaded box count when `boxesTotal` is null.
        state.receiptTitle?.let {
            Text(
                stringResource(
                    R.string.rcvb_sheet_sub,
                    it.owner,
                    it.date,
                    state.boxesTotal ?: all.size,
                ),
                color = WarehouseTokens.stockInkSecondary,
                style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
            )
        }
        // The field shows `sheet.digits`, so each edit round-trips through the model before it
        // becomes visible.
        OutlinedTextField(
            value = digits,
            onValueChange = { v ->
                model.openBoxSheet(sheet.copy(digits = v.filter(Char::isDigit).take(MAX_DIGITS)))
            },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.W600).tnum(),
            label = { Text(stringResource(R.string.rcvb_filter_hint)) },
            trailingIcon = if (digits.isEmpty()) {
                // The clear button appears only while a filter is set; tapping it resets the
                // digits to an empty string.
                null
            } else {
                {
                    IconButton(onClick = { model.openBoxSheet(sheet.copy(digits = "")) }) {
                        Icon(Icons.Default.Close, contentDescription = null)
                    }
                }
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
        ) {
            // Tab counts ignore the filter. The left tab counts the unfiltered `left` list, while
            // the done tab shows `state.boxesAccepted` (0 when null) rather than the size of
            // `accepted`.
            Tab(
                stringResource(R.string.rcvb_tab_left, left.size),
                selected = !sheet.accepted,
            ) {
                model.openBoxSheet(sheet.copy(accepted = false))
            }
            Tab(
                stringResource(R.string.rcvb_tab_done, state.boxesAccepted ?: 0),
                selected = sheet.accepted,
            ) {
                model.openBoxSheet(sheet.copy(accepted = true))
            }
        }
    }
    // The active tab picks the source list, and the digit filter then narrows it.
    val shown = (if (sheet.accepted) accepted else left).filter(matches)
    // The filter message takes priority over the tab messages. With digits "77" and no matches on
    // either tab, the "nothing found" text is shown, not "none accepted" or "all accepted".
    val empty = when {
        shown.isNotEmpty() -> null
        digits.isNotEmpty() -> stringResource(R.string.rcvb_filter_none, digits)
        sheet.accepted -> stringResource(R.string.rcvb_none_accepted)
        else -> stringResource(R.string.rcvb_all_accepted)
    }
    LazyColumn(
        modifier = Modifier.weight(1f, fill = false).padding(top = Dimens.SpaceXs),
    ) {
        empty?.let { item { SheetNote(it) } }
        // On the accepted tab, rows are grouped into session blocks, each with a header. Rows
        // without `acceptedAt` follow after all sessions with no header.
        if (sheet.accepted) {
            boxSessions(shown).forEach { session ->
                item(key = "s-${session.from}") {
                    SessionHeader(session)
                }
                items(session.boxes.size, key = { "${session.boxes[it].kind}:${session.boxes[it].boxCode}" }) { i ->
                    BoxRow(session.boxes[i], state.boxMarks[markKey(session.boxes[i].kind, session.boxes[i].boxCode)]) {
                        val b = session.boxes[i]
                        // Tapping an accepted row replaces the finder with that box's detail sheet
                        // in place.
                        model.openBoxSheet(BoxSheet.Box(b.boxCode))
                    }
                }
            }
            val free = shown.filter { it.acceptedAt == null }
            items(free.size, key = { "${free[it].kind}:${free[it].boxCode}" }) { i ->
                BoxRow(free[i], state.boxMarks[markKey(free[i].kind, free[i].boxCode)]) {
                    val b = free[i]
                    model.openBoxSheet(BoxSheet.Box(b.boxCode))
                }
            }
        } else {
            // Rows on the remaining tab carry no mark, and tapping one just closes the sheet.
            items(shown.size, key = { "${shown[it].kind}:${shown[it].boxCode}" }) { i ->
                BoxRow(shown[i], null, onClick = close)
            }
        }
    }
    // The finder passes no undo, so only the close button is shown.
    SheetButtons(close)
}

/** Заголовок сессии приёмки: время (или интервал) и число коробок. */
@Composable
private fun SessionHeader(session: BoxSession) {
    // Both ends are formatted to minutes before they are compared. A session from 10:05:10 to
    // 10:05:50 gives "10:05" twice and shows as a single time instead of a span.
    val from = session.from.hhmm()
    val to = session.to.hhmm()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.SpaceMd, vertical = Dimens.SpaceXs),
    ) {
        Text(
            if (from == to) {
                stringResource(R.string.rcvb_session_at, from)
            } else {
                stringResource(R.string.rcvb_session_span, from, to)
            },
            color = WarehouseTokens.stockInk,
            style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.W600, lineHeight = 20.sp).tnum(),
            modifier = Modifier.weight(1f),
        )
        // The box count is passed twice: once to choose the plural form and once as the format
        // argument.
        Text(
            ruPluralStringResource(
                R.plurals.rcvb_boxes,
                session.boxes.size,
                session.boxes.size,
            ),
            color = WarehouseTokens.stockInkSecondary,
            style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
        )
    }
}

/**
 * Pill-shaped tab button; the selected one swaps to dark fill with white text.
 */
@Composable
private fun Tab(label: String, selected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(Dimens.RcvBoxTabRadius)
    // The minimum height keeps the tab at least the standard touch-target size.
    Surface(
        onClick = onClick,
        modifier = Modifier.heightIn(min = Dimens.TargetMin),
        shape = shape,
        color = if (selected) WarehouseTokens.stockInk else rcvSurface2,
        contentColor = if (selected) Color.White else WarehouseTokens.stockInk,
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = Dimens.SpaceMd, vertical = Dimens.SpaceSm),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                label,
                style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.W600, lineHeight = 20.sp).tnum(),
            )
        }
    }
}


/**
 * Secondary-colour padded text used for empty-state messages inside the lazy lists.
 */
@Composable
private fun SheetNote(text: String) {
    Text(
        text,
        modifier = Modifier.padding(Dimens.SpaceMd),
        color = WarehouseTokens.stockInkSecondary,
        style = TextStyle(fontSize = 16.sp, lineHeight = 22.sp),
    )
}

/** Кнопки внизу листа: отмена приёмки (если есть undo) и закрытие. */
@Composable
private fun SheetButtons(close: () -> Unit, undo: (() -> Unit)? = null) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Dimens.SpaceMd,
                top = Dimens.SpaceXs,
                end = Dimens.SpaceMd,
                bottom = Dimens.SpaceLg,
            ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
    ) {
        undo?.let {
            // The undo button appears first, and only when a callback is supplied.
            PanelButton(stringResource(R.string.cm_split_undo), null, false, it)
        }
        PanelButton(stringResource(R.string.remark_state_done_title), null, false, close)
        // Without undo, a weighted Spacer takes the rest of the row after the single close button.
        if (undo == null) Spacer(Modifier.weight(1f))
    }
}

/** Карточка коробки по известным данным приёмки; для незнакомого кода — пустая карточка. */
@Composable
private fun ColumnScope.BoxDetails(
    state: ReceiveWorkUiState,
    code: String,
    model: ReceiveWorkViewModel,
    close: () -> Unit,
) {
    // When `byScan` finds nothing, a `ReceiptBoxOut` is built from the code alone with its default
    // fields, so an unknown code still renders a card.
    val box = state.boxes?.byScan(code) ?: ReceiptBoxOut(boxCode = code)
    // This finds the first history entry whose id is still undoable and whose scanned code has the
    // same box key. A null `scannedCode` never matches, and no match means no undo button.
    val record = state.history.firstOrNull {
        it.id in state.undoable && it.scannedCode?.let { c -> boxKey(c) } == boxKey(code)
    }
    val style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp)
    LazyColumn(
        modifier = Modifier
            .weight(1f, fill = false)
            .padding(horizontal = Dimens.SpaceMd),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
    ) {
        item {
            Text(
                stringResource(R.string.rcvb_box_title),
                color = WarehouseTokens.stockInk,
                style = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.W700, lineHeight = 28.sp),
            )
            Text(fullCode(code, headSp = 16, tailSp = 18), style = TextStyle(lineHeight = 24.sp).tnum())
            // The status parts are joined with " · ": either accepted (by you or by someone else,
            // with the time from `whenLabel`, or blank when it returns null) or waiting, followed
            // by damaged when `damagedAt` is set.
            Text(
                buildList {
                    box.acceptedAt?.let {
                        add(
                            stringResource(
                                R.string.rcvb_box_accepted,
                                stringResource(
                                    if (box.boundByMe) R.string.rcvb_box_accepted_you else R.string.rcvb_box_accepted_other,
                                ),
                                whenLabel(it) ?: "",
                            ),
                        )
                    } ?: add(stringResource(R.string.rcvb_box_waiting))
                    box.damagedAt?.let { add(stringResource(R.string.rcvb_box_damaged)) }
                }.joinToString(" · "),
                color = WarehouseTokens.stockInkSecondary,
                style = style,
            )
            HorizontalDivider(
                modifier = Modifier.padding(top = Dimens.SpaceXs),
                color = WarehouseTokens.stockBorder,
            )
        }
        // Each composition line becomes a row; these items have no keys, so they are tracked by
        // position.
        items(box.lines.size) { i ->
            CompositionRow(box.boxCode, box.lines[i])
        }
        // The handling-unit block appears only when the box has a handling-unit code.
        box.handlingUnitCode?.let { hu ->
            item {
                HorizontalDivider(color = WarehouseTokens.stockBorder)
                Text(
                    stringResource(R.string.rcvb_box_in_our),
                    modifier = Modifier.padding(top = Dimens.SpaceXs),
                    color = WarehouseTokens.stockInkSecondary,
                    style = style,
                )
                // The "HU:" prefix is stripped before display. The head and tail use the same
                // size, so only colour and weight set the last four characters apart.
                Text(fullCode(hu.removePrefix("HU:"), headSp = 18, tailSp = 18), style = TextStyle(lineHeight = 24.sp).tnum())
            }
        }
    }
    // Undo runs `model.undoRecord` for the matched record and then closes the sheet, in that
    // order.
    SheetButtons(
        close,
        undo = record?.let { { model.undoRecord(it); close() } },
    )
}

/** Позиция состава коробки: фото, артикул, кол-во и название. */
@Composable
fun CompositionRow(boxCode: String, line: ReceiptBoxLineOut) {
    // Row of photo, article, quantity and name, with a divider drawn below it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.RcvBoxRow)
            .padding(start = Dimens.SpaceSm, top = Dimens.SpaceSm, end = Dimens.SpaceMd, bottom = Dimens.SpaceSm),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // BoxPhoto принимает коробку — оборачиваем позицию в коробку из одной строки
        BoxPhoto(ReceiptBoxOut(boxCode = boxCode, lines = listOf(line)), side = Dimens.RcvBoxPhoto)
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    articleShort(line.skuCode),
                    color = WarehouseTokens.stockInk,
                    style = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.W700, lineHeight = 24.sp),
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = Dimens.SpaceXs),
                )
                Text(
                    stringResource(R.string.remove_skip_qty, line.qty),
                    color = WarehouseTokens.stockInk,
                    style = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.W700, lineHeight = 24.sp).tnum(),
                )
            }
            Text(
                line.name,
                color = WarehouseTokens.stockInkSecondary,
                style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
            )
        }
    }
    HorizontalDivider(color = WarehouseTokens.stockBorder)
}

/**
 * Formats epoch milliseconds as hours:minutes in the default locale and time zone, creating a
 * fresh formatter on each call. For 0L in a UTC zone it gives "00:00".
 */
internal fun Long.hhmm(): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(this))
