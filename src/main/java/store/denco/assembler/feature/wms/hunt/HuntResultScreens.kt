/*
 * Draws the two end screens of a hunt task in Compose: one after goods were found and moved, one
 * when the work is finished. Both read state from HuntUi and send their button presses to
 * HuntActions callbacks. Their only local state is a remembered showChecked toggle, which appends
 * CheckedList to the end of the scrolling body. HuntFoundScreen sums ui.found for FoundPlate, then
 * hands the same transfer list to TransferPairs and BeforeAfter. HuntEmptyScreen reads an optional
 * summary and falls back to the checked list size, or zero, wherever summary fields are null.
 */
package store.denco.assembler.feature.wms.hunt

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.data.wms.HuntTransfer
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzHunt
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/** Зелёная плашка «Найдено» с общим количеством. */
@Composable
private fun FoundPlate(total: Int, many: Boolean) {
    // The gradient runs from green600 to this deeper end, which is one step darker under a dark
    // palette.
    val deep = if (rzPalette().dark) PrimitiveTokens.green800 else PrimitiveTokens.green700
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.linearGradient(listOf(PrimitiveTokens.green600, deep)))
            .padding(horizontal = rzDev().pad, vertical = Rz.spaceMd),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(RzHunt.plateIcon)
                    .clip(RoundedCornerShape(Rz.radiusFull))
                    .background(Color.White.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Outlined.Check,
                    contentDescription = null,
                    modifier = Modifier.size(Rz.iconMd),
                    tint = Color.White,
                )
            }
            Text(stringResource(R.string.hunt_found_title), color = Color.White, style = RzText.sheetTitle)
        }
        // Every ordinary space in the formatted quantity becomes a non-breaking space, so the
        // number and its unit cannot wrap onto separate lines at this large size.
        Text(
            stringResource(R.string.hunt_qty_unit, total).replace(' ', '\u00a0'),
            color = Color.White,
            style = RzText.qtyBig.copy(fontSize = 40.sp, lineHeight = 42.sp),
        )
        // The caller sets many from the number of transfers, not the number of units. One transfer
        // of 5 units therefore still gets the singular text.
        Text(
            stringResource(if (many) R.string.hunt_found_many else R.string.hunt_found_one),
            color = Color.White.copy(alpha = 0.93f),
            style = RzText.nmCard,
        )
        Text(
            stringResource(R.string.hunt_found_body),
            color = Color.White.copy(alpha = 0.93f),
            style = RzText.why,
        )
    }
}

/** Найдено: что и откуда перенесли, было и стало, переход к следующему заданию. */
@Composable
fun HuntFoundScreen(ui: HuntUi, a: HuntActions) {
    val p = rzPalette()
    // Widths of 840 dp or more count as wide. A wide screen narrows the detail column with
    // huntColumn and uses the larger photo size.
    val wide = LocalConfiguration.current.screenWidthDp >= 840
    // Starts false and is flipped by the link in the bottom panel. It lives only as long as this
    // screen stays in composition.
    var showChecked by remember { mutableStateOf(false) }

    // Сколько перенесено в этом задании всего, по всем местам.
    val total = ui.found.sumOf { it.qty }

    Column(Modifier.fillMaxSize()) {
        // Back and interrupt both call a.interrupt, so either way out of this screen interrupts
        // the task.
        HuntBar(
            title = stringResource(R.string.hunt_task_title),
            onBack = a.interrupt,
            onInterrupt = a.interrupt,
        )
        // weight(1f) gives the body all the height between the bar and the panel, and the body
        // scrolls so the panel stays in view.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
        ) {
            // зелёная плашка «Найдено»
            FoundPlate(total = total, many = ui.found.size > 1)

            // The align call centres the column when huntColumn has narrowed it on a wide screen.
            // On a narrow screen the column already fills the width.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm)
                    .then(if (wide) Modifier.huntColumn() else Modifier)
                    .align(Alignment.CenterHorizontally),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            ) {
                // где взяли
                Text(stringResource(R.string.hunt_found_where), color = p.t3, style = RzText.label)
                // The card lists the amount and source of each transfer but shows a destination
                // only once.
                RzCard(Modifier.fillMaxWidth(), p) {
                    TransferPairs(ui.found)
                }

                // что взяли (фото, имя)
                ui.foundTask?.let { task ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // A missing sku or URL passes an empty string. The whole photo row is
                        // skipped when foundTask is null.
                        RzPhoto(
                            task.sku?.imageUrl.orEmpty(),
                            if (wide) RzHunt.photoFoundWide else RzHunt.photoFound,
                            Rz.photoPosRadius,
                        )
                        Text(
                            task.sku?.name.orEmpty(),
                            style = RzText.nmFull,
                            color = p.text,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }

                // было и стало
                Text(stringResource(R.string.hunt_found_before_after), color = p.t3, style = RzText.label)
                // Gets the same list as TransferPairs but merges it by box or place label.
                BeforeAfter(ui.found)

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(stringResource(R.string.hunt_found_left), style = RzText.nm1, color = p.t2)
                    // The remaining queue is shown as its raw value, right-aligned against the
                    // label.
                    Text(ui.foundQueue.toString(), style = RzText.sgCount, color = p.text)
                }

                // The list sits inside the scroll body, so opening it makes the content longer
                // rather than covering it.
                if (showChecked) {
                    CheckedList(ui)
                }
            }
        }

        // The panel sits outside the scrolling column and stays pinned at the bottom. The next
        // button is disabled while ui.busy is true.
        RzPanel {
            // «Дальше» и ссылка, открывающая список проверенных.
            RzButton(
                label = stringResource(R.string.hunt_next_task),
                onClick = a.nextPlace,
                kind = RzBtn.Accent,
                modifier = Modifier.fillMaxWidth(),
                enabled = !ui.busy,
            )
            // Each tap toggles the checked list open or closed.
            HuntLink(stringResource(R.string.hunt_what_checked), { showChecked = !showChecked })
        }
    }
}

/** Сколько перенесли, откуда и куда. */
@Composable
private fun TransferPairs(list: List<HuntTransfer>) {
    val p = rzPalette()
    Column(
        modifier = Modifier.padding(Rz.noticePad),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
    ) {
        // Each transfer yields a quantity line followed by a "from" row.
        list.forEach { t ->
            // неразрывный пробел между числом и единицей
            Text(
                stringResource(R.string.hunt_qty_unit, t.qty).replace(' ', '\u00a0'),
                style = RzText.nmCard,
                color = p.text,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs), verticalAlignment = Alignment.Top) {
                Text(stringResource(R.string.hunt_found_from), style = RzText.cab, color = p.t3)
                Text(codePair(t.fromHuCode, t.fromLocationCode), style = RzText.monoLineBold, color = p.text)
            }
        }
        // Only the last transfer's destination is drawn. If transfers went to different places,
        // the earlier destinations do not appear. An empty list draws nothing here.
        list.lastOrNull()?.let { last ->
            Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs), verticalAlignment = Alignment.Top) {
                Text("\u2192 ${stringResource(R.string.hunt_found_to)}", style = RzText.cab, color = p.t3)
                Text(codePair(last.toHuCode, last.toLocationCode), style = RzText.monoLineBold, color = p.text)
            }
        }
    }
}

/**
 * Null parts are dropped before joining. A box "H1" with no place gives "H1", and two nulls give
 * an empty string.
 */
private fun codePair(hu: String?, loc: String?): String =
    listOfNotNull(hu, loc).joinToString("\u00a0") // через неразрывный пробел

/** Снимок «было → стало», таблица коробка/было/стало собирается по перемещениям. */
@Composable
private fun BeforeAfter(list: List<HuntTransfer>) {
    // Each row is labelled by the box code, falling back to the place code. For transfers A→B then
    // B→C, groupBy keeps first-seen order A, B, C. B's "was" comes from the first transfer's
    // toBefore and its "became" from the second transfer's fromAfter.
    val p = rzPalette()
    // Каждое перемещение даёт две строки, откуда и куда; каждое место по одному разу.
    val rows = list.flatMap { t ->
        listOf(
            Triple(t.fromHuCode ?: t.fromLocationCode.orEmpty(), t.fromBefore, t.fromAfter),
            Triple(t.toHuCode ?: t.toLocationCode.orEmpty(), t.toBefore, t.toAfter),
        )
    }.groupBy { it.first }.map { (box, seen) -> Triple(box, seen.first().second, seen.last().third) }
    RzCard(Modifier.fillMaxWidth(), p) {
        Column(
            modifier = Modifier.padding(Rz.noticePad),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
        ) {
            // The header uses weights 2:1:1, matching the data rows below so the three columns
            // line up.
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Text(stringResource(R.string.hunt_found_box), style = RzText.cab, color = p.t3, modifier = Modifier.weight(2f))
                Text(stringResource(R.string.hunt_found_was), style = RzText.cab, color = p.t3, modifier = Modifier.weight(1f))
                Text(stringResource(R.string.hunt_found_became), style = RzText.cab, color = p.t3, modifier = Modifier.weight(1f))
            }
            // Rows are grouped by label: "was" comes from the first occurrence and "became" from
            // the last, so a box in several transfers shows its final count. Transfers with
            // neither code all collapse into one row with an empty label.
            rows.forEach { (box, before, after) ->
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text(box, style = RzText.monoLine, color = p.text, modifier = Modifier.weight(2f))
                    Text(before.toString(), style = RzText.sgCount, color = p.t2, modifier = Modifier.weight(1f))
                    Text(after.toString(), style = RzText.sgCount, color = p.text, modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/** Список проверенных мест и коробок. */
@Composable
fun CheckedList(ui: HuntUi) {
    val p = rzPalette()
    RzCard(Modifier.fillMaxWidth(), p) {
        Column(
            modifier = Modifier.padding(Rz.noticePad),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
        ) {
            // For each checked entry, the place joins location and box with a spaced middle dot
            // and drops whichever is null. The difference is formatted by huntSigned.
            ui.checked.forEach { c ->
                val place = listOfNotNull(c.location, c.box).joinToString("\u00a0\u00b7\u00a0")
                Text(
                    stringResource(R.string.hunt_checked_row, place, c.counted, huntSigned(c.diff)),
                    style = RzText.monoLine,
                    color = p.t2,
                )
            }
        }
    }
}

/** Завершено: итоги, что ждёт старшего, выход. */
@Composable
fun HuntEmptyScreen(ui: HuntUi, a: HuntActions) {
    val p = rzPalette()
    val summary = ui.summary
    var showChecked by remember { mutableStateOf(false) }

    // pending is null when there is no summary. The checked count takes the list size when it is
    // non-empty, then the summary's checkedToday, then 0. Three listed entries give 3 even if the
    // summary says 10.
    val pending = summary?.waitingSupervisor
    // Число проверенных мест: из своего списка, иначе из итогов.
    val checked = ui.checked.size.takeIf { it > 0 } ?: summary?.checkedToday ?: 0

    Column(Modifier.fillMaxSize()) {
        // Back leaves through a.exit. No interrupt callback is passed, because the task is already
        // over.
        HuntBar(title = stringResource(R.string.hunt_title), onBack = a.exit, onInterrupt = null)
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm)
                // ширина экрана читается, но на раскладку здесь не влияет
                .also { LocalConfiguration.current.screenWidthDp },
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs + Rz.spaceXxs / 2),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Unlike the found screen, this inner column always goes through huntColumn, whatever
            // the screen width.
            Column(
                modifier = Modifier
                    .huntColumn()
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXs + Rz.spaceXxs / 2),
            ) {
                Text(stringResource(R.string.hunt_done_title), style = RzText.sheetTitle, color = p.text)

                // итоги
                RzCard(Modifier.fillMaxWidth(), p) {
                    Column(
                        modifier = Modifier.padding(Rz.noticePad),
                        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                    ) {
                        // перенесённое показываем, только если что-то перенесли
                        val moved = summary?.applied?.unitsTransferred ?: 0
                        // With unitsTransferred at 0, or with no summary or applied block, the
                        // moved line is left out.
                        if (moved > 0) {
                            DoneNumber(stringResource(R.string.hunt_qty_unit, moved).replace(' ', '\u00a0'), stringResource(R.string.hunt_done_moved))
                        }
                        // When there is no applied confirmedPlaces, the confirmed figure falls
                        // back to the checked count computed above.
                        DoneNumber((summary?.applied?.confirmedPlaces ?: checked).toString(), stringResource(R.string.hunt_done_confirmed))
                        // Shows 0 when nothing is waiting or when there is no summary.
                        DoneNumber((pending?.count ?: 0).toString(), stringResource(R.string.hunt_done_senior))
                    }
                }

                // что ждёт старшего
                if (pending != null && pending.count > 0) {
                    Text(stringResource(R.string.hunt_done_senior_head), color = p.t3, style = RzText.label)
                    // At most four pending items are listed, while the count above still shows the
                    // full total.
                    pending.items.take(4).forEach { HuntPendingRow(it) }
                    Text(stringResource(R.string.hunt_done_senior_note), style = RzText.why, color = p.t2)
                } else {
                    // This branch also covers a pending block whose count is 0.
                    Text(stringResource(R.string.hunt_done_all_ok), style = RzText.nm1, color = p.t2)
                }

                // The same toggle as on the found screen, driven by the link below.
                if (showChecked) CheckedList(ui)
            }
        }

        RzPanel {
            RzButton(
                label = stringResource(R.string.hunt_exit),
                onClick = a.exit,
                kind = RzBtn.Accent,
                modifier = Modifier.fillMaxWidth(),
            )
            // checked is passed twice: once to choose the plural form and once as the number in
            // the text. With 1 the singular form is used.
            HuntLink(
                "${stringResource(R.string.hunt_what_checked)} \u00b7 ${pluralStringResource(R.plurals.hunt_places, checked, checked)}",
                { showChecked = !showChecked },
            )
        }
    }
}

/**
 * Draws one summary line: a big number on the left and its label filling the rest of the row.
 */
@Composable
private fun DoneNumber(number: String, label: String) {
    val p = rzPalette()
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The number gets a fixed width and height so the labels start at the same x position on
        // every summary line, whatever the digit count.
        Text(
            number,
            style = RzText.qtyBig.copy(fontSize = 28.sp, lineHeight = 32.sp),
            color = p.text,
            modifier = Modifier.size(RzHunt.doneNumW, RzHunt.doneNumH),
        )
        Text(label, style = RzText.nm1, color = p.t2, modifier = Modifier.weight(1f))
    }
}
