/*
 * Renders the body of the split screen and its two bottom-bar slots from a SplitState, and sends
 * every split action out through a CmCallbacks. CmBodySplit first builds a from/to card with
 * CmFromTo, then shows exactly one banner, then the list of transfers already made, an optional
 * consume block, and finally the remaining lines or boxes. Each remaining line is a SplitLineRow,
 * which keeps its own expand and quantity state keyed by skuId and reports the chosen count
 * through splitStep. splitSlots reads the same state to build the bulk-transfer slot and the exit
 * or ready slot.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.em
import store.denco.assembler.R
import store.denco.assembler.feature.wms.receive.fmtQty
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/** Кадр from → to: строки «откуда / куда» в hero-карточке. */
@Composable
fun CmFromTo(rows: List<CmFt>, hand: Boolean = true) {
    CmHeroCard(hand) {
        // A divider is drawn between rows but never above a pinned row. With rows [from,
        // to-pinned], no line appears, so the accent fill of the target row meets the source row
        // directly.
        rows.forEachIndexed { i, ft ->
            if (i > 0 && !ft.pinned) {
                HorizontalDivider(
                    modifier = Modifier.padding(start = Dimens.spaceMd),
                    color = WarehouseTokens.stockBorder,
                )
            }
            // The shape only matters for pinned rows. The last row gets rounded bottom corners,
            // and rounded top corners as well only when it is also the first row. Any earlier row
            // gets square corners, so the fill stays flush with its neighbours.
            val pinnedShape =
                if (i == rows.lastIndex) {
                    RoundedCornerShape(
                        topStart = if (i == 0) PrimitiveTokens.radiusPrimitiveLg else PrimitiveTokens.spacing0,
                        topEnd = if (i == 0) PrimitiveTokens.radiusPrimitiveLg else PrimitiveTokens.spacing0,
                        bottomEnd = PrimitiveTokens.radiusPrimitiveLg,
                        bottomStart = PrimitiveTokens.radiusPrimitiveLg,
                    )
                } else {
                    RoundedCornerShape(PrimitiveTokens.spacing0)
                }
            // Закреплённая строка: акцентный фон и акцентный цвет подписи.
            Row(
                modifier =
                    Modifier.fillMaxWidth()
                        .then(
                            if (ft.pinned) Modifier.background(WarehouseTokens.stockAccentSubtle, pinnedShape)
                            else Modifier,
                        )
                        .heightIn(min = Dimens.targetMin + Dimens.spaceSm)
                        .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXxs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    ft.label,
                    modifier = Modifier.widthIn(min = PrimitiveTokens.spacing16).padding(end = PrimitiveTokens.spacing25),
                    color = if (ft.pinned) WarehouseTokens.stockAccentText else cmInk2,
                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W500),
                )
                // The hint takes precedence: when hint is set, value and note are not drawn even
                // if they are present.
                if (ft.hint != null) {
                    // Пустая ячейка-цель: подсказка в рамке.
                    Text(
                        ft.hint,
                        modifier =
                            Modifier
                                .weight(1f)
                                .heightIn(min = PrimitiveTokens.spacing10)
                                .border(
                                    BorderStroke(Dimens.rcvSlotBorder, WarehouseTokens.stockBorder),
                                    cmR10,
                                )
                                .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXxs),
                        color = cmInk2,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else {
                    // Value and note sit in a FlowRow, so a note that does not fit beside a long
                    // value wraps onto the next line instead of being clipped.
                    FlowRow(
                        Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                        verticalArrangement = Arrangement.Center,
                    ) {
                        // Value and note are each optional. A row that has neither renders only
                        // its label and an empty weighted area.
                        if (ft.value != null) {
                            Text(
                                ft.value,
                                color = cmInk,
                                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.W500),
                            )
                        }
                        if (ft.note != null) {
                            Text(
                                ft.note,
                                modifier = Modifier.align(Alignment.CenterVertically),
                                color = cmInk2,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Address targets are formatted through cmCell with the flag set. Every other kind, Box and Pallet
 * here, goes through cmCode.
 */
private fun targetValue(t: SplitTarget): AnnotatedString =
    when (t.kind) {
        SplitTargetKind.Address -> cmCell(t.code, true)
        else -> cmCode(t.code)
    }

/**
 * Plain-string counterpart of targetValue, used where the target is inserted into a string
 * resource for the banners.
 */
private fun targetText(t: SplitTarget): String =
    when (t.kind) {
        SplitTargetKind.Address -> cellText(t.code)
        else -> cmShortText(t.code)
    }

/** Сплит товара: тело экрана. */
@Composable
fun CmBodySplit(
    s: SplitState,
    cb: CmCallbacks,
) {
    // Branches are checked in order: empty, then pallet, then no records yet, then the fallback.
    // For a box holding 3 articles with nothing moved, the third branch shows leftQty with the
    // articles plural for 3. Once something has been moved, only the left quantity is shown.
    val remaining: String =
        when {
            s.isEmpty ->
                stringResource(R.string.cm_split_empty)
            s.isPallet ->
                stringResource(
                    R.string.cm_split_left_boxes,
                    pluralStringResource(R.plurals.cm_boxes, s.boxes.size, s.boxes.size),
                )
            // Пока нет переносов — остаток и число артикулов.
            s.records.isEmpty() ->
                stringResource(
                    R.string.wms_container_content_row_line,
                    s.leftQty,
                    pluralStringResource(R.plurals.cm_articles, s.lines.size, s.lines.size),
                )
            else -> stringResource(R.string.cm_split_left_qty, s.leftQty)
        }
    // With a target, the row is pinned and shows the formatted code plus a kind note. A pallet
    // that has a locationCode names its cell in that note. Without a target, the row is unpinned
    // and carries a pallet or box hint, which CmFromTo draws in a bordered cell.
    val toField =
        s.target?.let { t ->
            val note =
                when (t.kind) {
                    SplitTargetKind.Address -> stringResource(R.string.cm_split_kind_address)
                    SplitTargetKind.Box -> stringResource(R.string.cm_split_kind_box)
                    SplitTargetKind.Pallet ->
                        t.locationCode?.let { stringResource(R.string.cm_split_kind_pallet_at, cellText(it)) }
                            ?: stringResource(R.string.cm_split_kind_pallet)
                }
            CmFt(stringResource(R.string.cm_split_to), value = targetValue(t), note = note, pinned = true)
        } ?: CmFt(
            stringResource(R.string.cm_split_to),
            hint =
                stringResource(
                    if (s.isPallet) R.string.cm_split_to_hint_pallet else R.string.cm_split_to_hint_box,
                ),
        )
    // The target row is always last, so when it is pinned it receives the rounded accent shape
    // from CmFromTo.
    CmFromTo(
        listOf(
            CmFt(stringResource(R.string.inspector_dialog_from), value = cmCode(s.srcCode), note = remaining),
            toField,
        ),
    )

    // A set error shows the error banner in the current split mode. Otherwise the run block picks
    // between the done banner and the idle prompt.
    s.error?.let { CmBanner(CmTone.Err, plain(it.title), it.body, splitMode(s)) }
        ?: run {
            // All three conditions are needed for the success banner. A source that is empty but
            // has no records, for example one opened already empty, falls through to the idle
            // prompt instead.
            if (s.isEmpty && s.records.isNotEmpty() && s.target != null) {
                val text =
                    if (s.isPallet) {
                        stringResource(R.string.cm_split_all_done_pallet)
                    } else {
                        stringResource(R.string.cm_split_all_done, s.doneCount, targetText(s.target))
                    }
                CmBanner(CmTone.Ok, plain(text))
            } else {
                CmBanner(
                    CmTone.Idle,
                    plain((
                        when {
                            // The idle prompt asks for a target when none is chosen. With a
                            // target, it asks to move a box on a pallet, or an item otherwise,
                            // naming the target in either case.
                            s.target == null ->
                                if (s.isPallet) {
                                    stringResource(R.string.cm_split_prompt_no_target_pallet)
                                } else {
                                    stringResource(R.string.cm_split_prompt_no_target)
                                }
                            s.isPallet ->
                                stringResource(R.string.cm_split_prompt_box, targetText(s.target))
                            else ->
                                stringResource(R.string.cm_split_prompt_item, targetText(s.target))
                        }
                    )),
                    mode = splitMode(s),
                )
            }
        }

    // Records are shown in list order, and only the first one is flagged fresh. Undo is offered
    // only for records that carry an operationId. Without one, onUndo is null.
    if (s.records.isNotEmpty()) {
        CmGroup(
            s.records.mapIndexed { ri, r ->
                {
                    CmRecord(
                        title = plain(r.title),
                        detail = plain(r.detail),
                        fresh = ri == 0,
                        onUndo = r.operationId?.let { { cb.splitUndo(r) } },
                    )
                }
            },
            false,
        )
    }

    // Опустошённая коробка (не паллета), ещё не списанная — предлагаем списать.
    if (!s.isPallet && s.isEmpty && !s.consumed) {
        CmConsume(cb.splitConsume)
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The section header counts articles using the articles plural. The subtitle shows leftQty
        // formatted by fmtQty.
        if (s.lines.isNotEmpty()) {
            CmSection(
                title =
                    stringResource(
                        if (s.isPallet) R.string.cm_split_on_pallet_header else R.string.cm_split_in_box_header,
                        pluralStringResource(R.plurals.cm_articles, s.lines.size, s.lines.size),
                    ),
                subtitle = stringResource(R.string.entry_row_meta_pcs, fmtQty(s.leftQty)),
            )
            // The tap hint appears only once a target exists and at least one transfer has been
            // made.
            if (s.target != null && s.records.isNotEmpty()) {
                CmHint(plain(stringResource(R.string.cm_split_tap_hint)))
            }
            // Без цели — рендерим только содержимое, не предлагаем двигать.
            CmGroup(s.lines.map { { SplitLineRow(it, s.target != null, cb.splitStep) } }, false)
        }

        // The boxes subtitle is the sum of qty over every remaining box, so three boxes of 5, 5
        // and 2 show a total of 12.
        if (s.boxes.isNotEmpty()) {
            // Коробки — каждая открывается по своему коду.
            CmSection(
                title = stringResource(R.string.cm_split_boxes_left, pluralStringResource(R.plurals.cm_boxes, s.boxes.size, s.boxes.size)),
                subtitle = stringResource(R.string.entry_row_meta_pcs, fmtQty(s.boxes.sumOf { it.qty })),
            )
            CmGroup(
                s.boxes.map { box ->
                    {
                        // Each box is shown as a non-pallet row with its own quantity. Tapping it
                        // passes the box code to openCode rather than moving it.
                        CmHuRowView(
                            CmHuRow(
                                id = box.id,
                                code = box.code,
                                isPallet = false,
                                qty = box.qty,
                                // Имя коробки (если есть) — единственная позиция.
                                items =
                                    listOfNotNull(
                                        box.name?.let { n -> CmItem(name = n, article = "", qty = box.qty) },
                                    ),
                            ),
                            onClick = { cb.openCode(box.code) },
                        )
                    }
                },
            )
        }
    }
}

/**
 * Списание опустошённой коробки: пояснение + кнопка.
 */
@Composable
private fun CmConsume(onConsume: () -> Unit) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface, cmR12)
                .padding(horizontal = Dimens.spaceSm, vertical = PrimitiveTokens.spacing25),
        verticalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing25),
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                stringResource(R.string.cm_split_box_empty),
                color = cmInk,
                style =
                    MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = FontWeight.W600,
                    ),
            )
            Text(
                stringResource(R.string.cm_split_consume_hint),
                color = cmInk2,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The button calls onConsume directly. This composable adds no confirmation step and no
        // local state.
        FilledTonalButton(
            onClick = onConsume,
            modifier = Modifier.heightIn(min = Dimens.targetSecondary),
            colors =
                ButtonDefaults.filledTonalButtonColors(
                    containerColor = WarehouseTokens.stockAccentSubtle,
                    contentColor = WarehouseTokens.stockAccentText,
                ),
        ) {
            Text(
                stringResource(R.string.cm_split_consume),
                color = WarehouseTokens.stockAccentText,
                style =
                    MaterialTheme.typography.labelLarge.copy(
                        fontWeight = FontWeight.W700,
                        letterSpacing = 0.04.em,
                    ),
            )
        }
    }
}

/**
 * Артикул в коробке/паллете со stepper'ом переноса «−qty+ перенести».
 * [stepEnabled]=false (нет цели) — рендер без управления.
 */
@Composable
private fun SplitLineRow(
    line: SplitLine,
    stepEnabled: Boolean,
    onStep: (SplitLine, Int) -> Unit,
) {
    // Тап по товару разворачивает stepper.
    // Ключ по skuId — состояние сбрасывается при смене товара.
    var open by remember(line.skuId) { mutableStateOf(false) }
    // Both values are remembered per skuId, so switching to another product collapses the stepper
    // and resets the count to 1.
    var move by remember(line.skuId) { mutableIntStateOf(1) }
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The click handler is null when there is no target, so the row cannot be expanded at all.
        CmItemRowView(
            item = CmItem(line.name, line.article, line.qty, line.imageUrl),
            onClick = if (stepEnabled) {
                { open = !open }
            } else {
                null
            },
        )
        // Both flags are required. If the target disappears while the stepper is open, open stays
        // true but the stepper stays hidden until stepEnabled returns.
        if (open && stepEnabled) {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(start = Dimens.spaceSm, end = Dimens.spaceSm, bottom = Dimens.spaceSm),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Minus stops at 1, so a transfer of zero cannot be picked here.
                OutlinedButton(
                    onClick = { if (move > 1) move-- },
                    modifier = Modifier.heightIn(min = Dimens.targetSecondary),
                ) {
                    Text("−")
                }
                Text(
                    "$move",
                    modifier = Modifier.widthIn(min = Dimens.spaceXxl),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleLarge,
                )
                // Plus stops at line.qty. With qty 3, the count goes 1 → 2 → 3, and any further
                // taps are ignored.
                OutlinedButton(
                    onClick = { if (move < line.qty) move++ },
                    modifier = Modifier.heightIn(min = Dimens.targetSecondary),
                ) {
                    Text("+")
                }
                // The chosen count is reported first. Then the stepper collapses and resets to 1,
                // so the next expansion starts again from one piece.
                Button(
                    onClick = {
                        onStep(line, move)
                        open = false
                        move = 1
                    },
                    modifier = Modifier.weight(1f).heightIn(min = Dimens.targetSecondary),
                ) {
                    Text(stringResource(R.string.cm_split_step_move, move))
                }
            }
        }
    }
}

/**
 * Returns the bulk slot first and the exit slot second. Bulk is enabled only when a target exists
 * and the source is not empty, and its subtitle is dropped whenever it is disabled.
 */
@Composable
fun splitSlots(
    s: SplitState,
    cb: CmCallbacks,
    exit: String,
    ready: String,
): Pair<CmSlot, CmSlot> {
    val target = s.target != null && !s.isEmpty
    val bulk =
        CmSlot(
            label = stringResource(if (s.isPallet) R.string.cm_split_all_boxes else R.string.cm_split_all),
            onClick = cb.splitAll,
            sub =
                if (target) {
                    // The bulk subtitle counts boxes for a pallet and pieces from leftQty for a
                    // box. For a box with leftQty 7, fmtQty(7) is placed into entry_row_meta_pcs.
                    if (s.isPallet) {
                        pluralStringResource(R.plurals.cm_boxes, s.boxes.size, s.boxes.size)
                    } else {
                        stringResource(R.string.entry_row_meta_pcs, fmtQty(s.leftQty))
                    }
                } else {
                    null
                },
            false,
            enabled = target,
        )
    // Both variants call splitExit. Before any transfer the slot uses the exit label with no
    // subtitle. After one, it switches to the ready label with doneCount, shown as a box plural on
    // a pallet or as pieces otherwise.
    val exitSlot =
        if (s.records.isEmpty()) {
            CmSlot(exit, cb.splitExit, null, false)
        } else {
            CmSlot(
                ready,
                cb.splitExit,
                if (s.isPallet) {
                    pluralStringResource(R.plurals.cm_boxes, s.doneCount, s.doneCount)
                } else {
                    stringResource(R.string.entry_row_meta_pcs, fmtQty(s.doneCount))
                },
                false,
            )
        }
    return bulk to exitSlot
}
