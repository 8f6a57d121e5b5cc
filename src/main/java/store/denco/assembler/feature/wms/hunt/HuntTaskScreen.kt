/*
 * Draws the hunt task screen: a top bar, a body that depends on screen width and on whether the
 * worker is counting, an optional offline strip, and a bottom button panel. All state comes from a
 * single HuntUi snapshot, and every user action goes out through the callbacks in HuntActions, so
 * nothing here changes state itself. The body shows one of two modes. Before counting, it shows
 * notices, the target place and the scan chain (cell, then pallet, then box). Once ui.counting is
 * set, it shows the count display, the keypad and the product card. countWords and TaskButtons
 * then choose their texts and buttons from ui.phase in a fixed order of checks.
 */
package store.denco.assembler.feature.wms.hunt

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.data.wms.HuntPlace
import store.denco.assembler.data.wms.HuntTask
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzHunt
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

// Экран задачи: бар, тело (планшет или телефон), полоса офлайна и панель кнопок.
@Composable
fun HuntTaskScreen(ui: HuntUi, a: HuntActions, noScanner: Boolean) {
    // Without a task the composable returns at once and draws nothing, not even the bar, so
    // callers must show some other screen in that case.
    val task = ui.task ?: return
    // Widths of 840dp or more get the two-column tablet layout. For example, 800dp stays on the
    // phone layout.
    val tablet = LocalConfiguration.current.screenWidthDp >= 840

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        // Both callbacks handed to the bar are the same interrupt action.
        HuntBar(stringResource(R.string.hunt_task_title), a.interrupt, a.interrupt)
        // Тело занимает всё место между баром и панелью кнопок.
        if (tablet) TabletBody(ui, task, a, Modifier.weight(1f))
        else PhoneBody(ui, task, a, Modifier.weight(1f))
        // The offline strip sits between the body and the panel, so it takes space from the
        // weighted body rather than from the buttons.
        if (ui.offline) HuntOfflineStrip()
        RzPanel { TaskButtons(ui, a, noScanner) }
    }
}

/** Телефон — одна колонка. */
@Composable
private fun PhoneBody(ui: HuntUi, task: HuntTask, actions: HuntActions, modifier: Modifier) {
    // The whole phone column scrolls as one, so the keypad can scroll off screen when the content
    // is tall.
    Column(
        modifier = modifier.fillMaxWidth().verticalScroll(rememberScrollState())
            .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        horizontalAlignment = Alignment.Start) {
        // In counting mode the keypad comes before the product card. In the other mode the place
        // card and scan chain take their place.
        if (ui.counting) {
            CountBlock(ui, wide = false)
            // Keys are turned off outside the Input and Recount phases or while busy, but the
            // keypad stays on screen.
            HuntKeypad(keysEnabled(ui), actions.digit, actions.backspace, actions.empty)
            ProductCard(task, ui)
        } else {
            Notes(ui, task, actions)
            PlaceCard(task, wide = false)
            Chain(ui, task, tall = false)
        }
    }
}

/**
 * Планшет: две колонки. Слева цепочка шагов и фото с названием,
 * справа счёт с клавиатурой или место с маршрутом.
 */
@Composable
private fun TabletBody(ui: HuntUi, task: HuntTask, actions: HuntActions, modifier: Modifier) {
    // The body is split 40/60. The left column scrolls by itself, and the right column either
    // gives the keypad its leftover height or scrolls as a nested column.
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = rzDev().pad, vertical = Rz.spaceSm),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceMd),
        verticalAlignment = Alignment.Top) {
        Column(
            modifier = Modifier.weight(0.4f).fillMaxHeight()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            horizontalAlignment = Alignment.Start) {
            Chain(ui, task, tall = true)
            Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                verticalAlignment = Alignment.Top) {
                // On tablets the product photo and name live here in the left column. That is why
                // PlaceCard skips them when wide is true.
                RzPhoto(task.sku?.imageUrl.orEmpty(), RzHunt.photoTablet, Rz.photoPosRadius)
                Text(task.sku?.name.orEmpty(),
                    modifier = Modifier.weight(1f),
                    color = rzPalette().text,
                    style = RzText.nmCard.copy(fontSize = 18.sp))
            }
        }
        Column(
            modifier = Modifier.weight(0.6f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            horizontalAlignment = Alignment.Start) {
            if (ui.counting) {
                CountBlock(ui, wide = true)
                // weight(1f) stretches the keypad over whatever height the count block leaves in
                // the right column. This only works because this column is not scrollable while
                // counting.
                HuntKeypad(keysEnabled(ui), actions.digit, actions.backspace, actions.empty,
                    Modifier.weight(1f), null, RzHunt.keyGapWide)
            } else {
                // This nested column scrolls only in the non-counting mode, so the counting keypad
                // keeps a bounded height.
                Column(Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                    horizontalAlignment = Alignment.Start) {
                    Notes(ui, task, actions)
                    PlaceCard(task, wide = true)
                    RouteCard(ui, task)
                }
            }
        }
    }
}

/** Клавиши активны в фазах `Input` и `Recount`, пока экран не занят. */
private fun keysEnabled(ui: HuntUi): Boolean =
    !ui.busy && (ui.phase == HuntPhase.Input || ui.phase == HuntPhase.Recount)

// ──────────────── Извещения ────────────────

@Composable
private fun Notes(ui: HuntUi, task: HuntTask, actions: HuntActions) {
    // The notices are drawn in a fixed order: confirmed, unpaired, wrong place, then failure. More
    // than one can show at the same time.
    val palette = rzPalette()
    ui.confirmed?.let {
        Text(stringResource(R.string.hunt_confirmed, it), color = palette.ok,
            style = RzText.whyBold)
    }
    ui.unpaired?.let {
        // A negative diff is reported as a shortage, with its sign flipped: -3 shows 3. A zero or
        // positive diff uses the surplus text, so 0 shows as a surplus of 0.
        val delta = if (it.diff < 0) stringResource(R.string.hunt_unpaired_lack, -it.diff)
            else stringResource(R.string.hunt_unpaired_surplus, it.diff)
        RzNotice(stringResource(R.string.hunt_unpaired, delta), Icons.Outlined.Info, true) {}
    }
    // The wrong-place notice offers two ways on: go to the needed place, or count at the place
    // where the worker is.
    ui.wrong?.let { wrong ->
        RzNotice(stringResource(R.string.hunt_wrong_title, wrong.at, wrong.need),
            Icons.Outlined.Info, true) {
            Text(stringResource(R.string.hunt_wrong_body), color = palette.t2,
                style = RzText.why)
            Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                verticalAlignment = Alignment.Top) {
                RzButton(stringResource(R.string.hunt_go_there, wrong.need),
                    actions.goThere,
                    RzBtn.Accent,
                    Modifier.weight(1f),
                    true)
                RzButton(stringResource(R.string.hunt_count_here),
                    actions.countHere,
                    RzBtn.Neutral,
                    Modifier.weight(1f),
                    true)
            }
        }
    }
    ui.failure?.let { failure ->
        RzNotice(failure.text(), Icons.Outlined.Info, true) {}
    }
}

// ──────────────── Куда ────────────────

@Composable
private fun PlaceCard(task: HuntTask, wide: Boolean) {
    val palette = rzPalette()
    val big = rzDev().bigFont
    // The accent border marks this card as the current target.
    RzCard(Modifier.fillMaxWidth(), palette, borderColor = palette.acc) {
        Column(Modifier.padding(Rz.noticePad), verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            horizontalAlignment = Alignment.Start) {
            Text(stringResource(R.string.hunt_task_of, task.ofSku.index,
                task.ofSku.total.coerceAtLeast(task.ofSku.index), task.queueTotal),
                color = palette.t3, style = RzText.cab)
            Text(task.location?.code.orEmpty(),
                color = palette.text,
                style = if (wide) RzText.code40.copy(fontSize = 96.sp, lineHeight = 98.sp)
                else rzDev().code)
            Text(nb(task.reason), color = palette.t2, style = RzText.why)
            // The photo and name appear only on phones, because the tablet layout already shows
            // them in its left column.
            if (!wide) {
                Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                    verticalAlignment = Alignment.Top) {
                    RzPhoto(task.sku?.imageUrl.orEmpty(),
                        if (big) RzHunt.photoBig else RzHunt.photoBase,
                        Rz.photoPosRadius / 2f)
                    Text(task.sku?.name.orEmpty(), color = palette.text,
                        modifier = Modifier.weight(1f),
                        style = RzText.nmFull)
                }
            }
        }
    }
}

/** Неразрывный дефис в диапазонах цифр и неразрывный пробел между числом и единицей или месяцем. */
fun nb(s: String): String {
    // Only the character between two captured digits is replaced. The digits are written back
    // through $1 and $2, so the numbers themselves stay as they were.
    val joined = Regex("(\\d)\u2013(\\d)").replace(s, "\$1\u2011\$2")
    // A plain space between a digit and one of the listed suffixes becomes a no-break space, so
    // the number and its suffix stay on one line.
    return Regex("(\\d) (\u0448\u0442|\u043e\u043a\u0442|\u043d\u043e\u044f|\u0441\u0435\u043d)")
        .replace(joined, "\$1\u00a0\$2")
}

// ──────────────── Цепочка шагов ────────────────

@Composable
private fun Chain(ui: HuntUi, task: HuntTask, tall: Boolean) {
    @Suppress("UNUSED_VARIABLE")
    val palette = rzPalette()
    // Rows exist only for the parts the task has. A task without a pallet or box shows just the
    // cell step.
    val cell = task.location?.code
    val hasPallet = task.pallet != null
    val hasBox = task.box != null
    val cellState = if (ui.cellOk) HuntStepState.Done else HuntStepState.Current
    // The pallet step also counts as Done once counting starts, even if ui.palletOk was never set.
    val palletState = if (ui.palletOk || ui.counting) HuntStepState.Done
        else if (ui.cellOk) HuntStepState.Current else HuntStepState.Todo
    // The box step depends only on cellOk and counting. It becomes Current together with the
    // pallet step, without waiting for the pallet scan.
    val boxState = if (ui.counting) HuntStepState.Done
        else if (ui.cellOk) HuntStepState.Current else HuntStepState.Todo
    // The wrong-place comment wins over the scan prompt, so it still shows when a wrong scan
    // happens before the cell is confirmed.
    val cellComment = when {
        ui.wrong != null -> stringResource(R.string.hunt_step_wrong)
        !ui.cellOk -> stringResource(R.string.hunt_step_scan_place)
        else -> null
    }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
        horizontalAlignment = Alignment.Start) {
        // Step numbers are given out in order, so with no pallet the box step is number 2, not 3.
        var n = 1
        HuntChainRow(n, stringResource(R.string.hunt_step_cell), cellComment, cell, cellState, tall)
        if (hasPallet) {
            n++
            HuntChainRow(n, stringResource(R.string.hunt_step_pallet),
                if (palletState == HuntStepState.Current) stringResource(R.string.hunt_step_scan) else null,
                task.pallet?.code, palletState, tall)
        }
        if (hasBox) {
            n++
            HuntChainRow(n, stringResource(R.string.hunt_step_box),
                if (boxState == HuntStepState.Current) stringResource(R.string.hunt_step_or_box) else null,
                task.box?.code, boxState, tall)
        }
    }
}

// ──────────────── Маршрут ────────────────

@Composable
private fun RouteCard(ui: HuntUi, task: HuntTask) {
    val palette = rzPalette()
    RzCard(Modifier.fillMaxWidth(), palette) {
        Column(Modifier.padding(Rz.noticePad), verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            horizontalAlignment = Alignment.Start) {
            Text(stringResource(R.string.hunt_route), color = palette.t3, style = RzText.label)
            // At most four upcoming places are listed. An empty list leaves just the label and, if
            // present, the stats.
            task.nextUp.take(4).forEach { RouteRow(it) }
            // The stats line appears only once a summary exists. It combines the task's queue
            // total with the counts that have been applied.
            ui.summary?.let { s ->
                Text(stringResource(R.string.hunt_route_stats, task.queueTotal,
                    s.applied.confirmedPlaces, s.applied.unitsTransferred),
                    color = palette.t3,
                    style = RzText.cab)
            }
        }
    }
}

/**
 * Shows one upcoming place: a small photo next to its code and product name.
 */
@Composable
private fun RouteRow(place: HuntPlace) {
    val palette = rzPalette()
    // The minimum height equals the photo size, so rows stay the same height even when a name is
    // short.
    Row(modifier = Modifier.fillMaxWidth().heightIn(min = RzHunt.photoRoute),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically) {
        RzPhoto(place.sku?.imageUrl.orEmpty(), RzHunt.photoRoute,
            Rz.photoPosRadius / 4f)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            Text(place.location?.code.orEmpty(),
                color = palette.text,
                style = RzText.code28.copy(fontSize = 20.sp))
            Text(place.sku?.name.orEmpty(), color = palette.t2, style = RzText.nmFull)
        }
    }
}

// ──────────────── Счёт ────────────────

@Composable
private fun CountBlock(ui: HuntUi, wide: Boolean) {
    val palette = rzPalette()
    val result = ui.result
    val (title, hint) = countWords(ui)
    Column(Modifier.fillMaxWidth().heightIn(min = if (wide) RzHunt.countMinWide else RzHunt.countMin),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
        horizontalAlignment = Alignment.CenterHorizontally) {
        // Typed digits always take priority. With no digits, the Accepted phase shows the counted
        // result, or 0 if there is none, and every other phase shows a dash placeholder.
        val value = ui.digits.ifEmpty {
            when (ui.phase) {
                HuntPhase.Accepted -> (result?.counted ?: 0).toString()
                else -> "–"
            }
        }
        Text(value,
            color = if (ui.digits.isEmpty() && ui.phase != HuntPhase.Accepted) palette.t3 else palette.text,
            style = if (wide) HuntText.countWide else HuntText.count)
        // The title is optional, and its color signals recount (warn) against success (ok).
        title?.let {
            Text(it,
                color = if (ui.phase == HuntPhase.Recount) palette.warn else palette.ok,
                textAlign = TextAlign.Center,
                style = RzText.nmCard)
        }
        // The hint turns to the warn color while a foreign scan is set, whatever text it shows.
        Text(hint, color = if (ui.foreign != null) palette.warn else palette.t2,
            textAlign = TextAlign.Center,
            style = RzText.hint)
    }
}

/** Заголовок и подпись блока счёта. */
@Composable
private fun countWords(ui: HuntUi): Pair<String?, String> {
    val result = ui.result
    // The first branch that matches wins. For example, in Recount with ui.foreign set, the recount
    // texts show and the foreign-scan hint is hidden.
    return when {
        // Only the exact value "matched" picks the match texts. Any other acceptedBy value,
        // including null, falls through to the two-count texts.
        ui.phase == HuntPhase.Accepted && result != null && result.acceptedBy == "matched" ->
            stringResource(R.string.hunt_accepted_match) to
                stringResource(R.string.hunt_accepted_match_hint, result.expected ?: 0)
        ui.phase == HuntPhase.Accepted && result != null ->
            stringResource(R.string.hunt_accepted_two) to
                stringResource(R.string.hunt_accepted_two_hint,
                    huntSigned(result.diff ?: 0), result.expected ?: 0)
        ui.phase == HuntPhase.Queued ->
            stringResource(R.string.hunt_queued) to stringResource(R.string.hunt_queued_hint)
        ui.phase == HuntPhase.Recount ->
            stringResource(R.string.hunt_recount) to
                stringResource(R.string.hunt_recount_hint, (result?.attempt ?: 1) + 1)
        ui.foreign != null ->
            null to stringResource(R.string.hunt_foreign, ui.foreign)
        ui.digits.isNotEmpty() ->
            null to stringResource(R.string.hunt_counted, ui.qty ?: 0)
        // This branch covers a task already marked for recount while no recount phase is active.
        // It shows the task's own attempt number without adding one.
        ui.task?.recount == true ->
            stringResource(R.string.hunt_recount) to
                stringResource(R.string.hunt_recount_hint, ui.task.attempt)
        else -> null to stringResource(R.string.hunt_hint_scan)
    }
}

// ──────────────── Товар ────────────────

@Composable
private fun ProductCard(task: HuntTask, ui: HuntUi) {
    val palette = rzPalette()
    RzCard(Modifier.fillMaxWidth(), palette) {
        Row(Modifier.padding(Rz.spaceSm), horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            verticalAlignment = Alignment.Top) {
            RzPhoto(task.sku?.imageUrl.orEmpty(),
                if (rzDev().bigFont) RzHunt.photoBig else RzHunt.photoBase,
                Rz.photoPosRadius / 2f)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
                horizontalAlignment = Alignment.Start) {
                // The box code is used when present, otherwise the location code. The
                // single-element list means the separator never appears, and if both codes are
                // null the line is empty.
                Text(listOfNotNull(task.box?.code ?: task.location?.code)
                    .joinToString(" · "),
                    color = palette.text,
                    style = RzText.monoLineBold)
                Text(task.sku?.name.orEmpty(), color = palette.t2, style = RzText.nmFull)
            }
        }
    }
}

// ──────────────── Кнопки задачи ────────────────

@Composable
private fun TaskButtons(ui: HuntUi, actions: HuntActions, noScanner: Boolean) {
    Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically) {
        // The button sets are checked in order: accepted while counting, counting, cell confirmed,
        // then the initial place step.
        when {
            ui.phase == HuntPhase.Accepted && ui.counting ->
                RzButton(stringResource(R.string.hunt_next), actions.advance, RzBtn.Ok,
                    Modifier.weight(1f), enabled = !ui.busy)
            ui.counting -> {
                RzButton(stringResource(R.string.hunt_skip), actions.openSkip, RzBtn.Ghost, Modifier, true)
                // While counting, Next stays disabled until digits are typed, unless the phase is
                // Queued. Its style switches from Neutral to Ok at the same moment.
                RzButton(stringResource(R.string.hunt_next),
                    actions.advance,
                    if (ui.digits.isEmpty() && ui.phase != HuntPhase.Queued) RzBtn.Neutral else RzBtn.Ok,
                    Modifier.weight(1f),
                    enabled = !ui.busy && (ui.digits.isNotEmpty() || ui.phase == HuntPhase.Queued))
            }
            ui.cellOk -> {
                // Both buttons in this branch call advance. The no-label button is always enabled,
                // while Next needs noScanner and a screen that is not busy.
                RzButton(stringResource(R.string.hunt_no_label),
                    actions.advance, RzBtn.Ghost, Modifier, true)
                RzButton(stringResource(R.string.hunt_next), actions.advance, RzBtn.Accent,
                    Modifier.weight(1f),
                    enabled = noScanner && !ui.busy)
            }
            else -> {
                RzButton(stringResource(R.string.hunt_skip), actions.openSkip, RzBtn.Ghost, Modifier, true)
                RzButton(stringResource(R.string.hunt_im_here),
                    actions.confirmPlace,
                    RzBtn.Accent,
                    Modifier.weight(1f),
                    enabled = noScanner)
            }
        }
    }
}
