/*
 * Shows the KIZ check screen for one order line, built from a KizUi snapshot and a KizLine.
 * KizLineScreen stacks a status Counter over a scrollable Middle card and passes Actions to the
 * scaffold's bottom zone. An effect keyed on the verdict and the scan flash plays the success or
 * error signal and, after an Ok, waits OK_HOLD_MS and then calls onDismiss. An error verdict
 * removes the bottom actions and draws Overlay on top of the content. Overlay's buttons route to
 * onGoTo or onDismiss, and the problem button and status note read ui.problem.
 */
package store.denco.assembler.feature.wms.kiz

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import store.denco.assembler.R
import store.denco.assembler.data.scan.rememberScanFeedback
import store.denco.assembler.data.wms.KizLine
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.geistMono
import store.denco.assembler.ui.theme.wmsFlashBg
import store.denco.assembler.ui.theme.wmsRejectBg
import store.denco.assembler.ui.theme.wmsRejectInk

/**
 * Проверка КИЗ одной строки заказа: счётчик и полоса статуса, карточка товара,
 * нижние действия. При ошибочном вердикте экран перекрывается overlay.
 */

/** Ширина окна (dp), с которой показываются крупная миниатюра и последние сканы. */
private const val DT50_DP = 360
/**
 * Pause in milliseconds between an Ok verdict and the automatic onDismiss call, so 1_500 is one
 * and a half seconds.
 */
private const val OK_HOLD_MS = 1_500L

/**
 * The callbacks are passed in unchanged; this composable only decides which child gets each one,
 * based on ui.verdict.
 */
@Composable
internal fun KizLineScreen(
    ui: KizUi,
    line: KizLine,
    onBack: () -> Unit,
    onDismiss: () -> Unit,
    onProblem: () -> Unit,
    onGoTo: () -> Unit,
) {
    // Сигнал на каждый новый вердикт или скан: успех/ошибка.
    val bip = rememberScanFeedback()
    // При Ok экран держится OK_HOLD_MS и закрывается.
    LaunchedEffect(ui.verdict, ui.flash) {
        // With no verdict the effect stops here, so there is no signal and no auto-close. Because
        // ui.flash is also a key, a new scan that leaves the same verdict still restarts the
        // effect and plays the signal again.
        val verdict = ui.verdict ?: return@LaunchedEffect
        // The signal gets true for any verdict whose isError is false, so it is not limited to Ok.
        bip(!verdict.isError)
        if (verdict == KizVerdict.Ok) {
            // If the verdict or flash changes during this wait, Compose cancels the coroutine, so
            // this run never calls onDismiss and the new run decides again.
            delay(OK_HOLD_MS)
            onDismiss()
        }
    }
    // Only error verdicts are kept here; a null or non-error verdict leaves real null, so there is
    // no overlay and the bottom actions stay.
    val real = ui.verdict?.takeIf { it.isError }

    ScreenScaffold(
        title = stringResource(R.string.kiz_title),
        onBack = onBack,
        // При error-overlay нижние действия не рендерятся.
        thumbZone = if (real == null) {
            { Actions(ui = ui, line = line, onDismiss = onDismiss, onProblem = onProblem) }
        } else null,
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            Column(Modifier.fillMaxSize()) {
                // When ui.state is null, foreign is 0, so the status strip never takes the
                // foreign-GTIN branch.
                Counter(ui = ui, line = line, foreign = ui.state?.foreign ?: 0)
                // The weight gives Middle all the height that Counter does not use, so the card
                // scrolls inside that space rather than pushing the layout off screen.
                Middle(ui = ui, line = line, modifier = Modifier.weight(1f))
            }
            // Drawn after the Column inside the same Box, so the overlay sits on top of the
            // counter and the card.
            if (real != null) Overlay(verdict = real, target = ui.target, onDismiss = onDismiss, onGoTo = onGoTo)
        }
    }
}

// ── Статусная полоса (постоянная) ───────────────────────────────────────────
@Composable
private fun Counter(ui: KizUi, line: KizLine, foreign: Int) {
    // Импульс счётчика на каждом скане.
    val pulse = remember { Animatable(1f) }
    // The pulse runs only when ui.flash changes. A newer flash cancels an unfinished pulse and
    // restarts from the current scale.
    LaunchedEffect(ui.flash) {
        // A flash of zero or below is skipped, so the first composition does not pulse.
        if (ui.flash <= 0) return@LaunchedEffect
        // The scale goes 1 → 1.12 → 1, taking 120 ms each way, 240 ms in total.
        pulse.animateTo(1.12f, tween(120))
        pulse.animateTo(1f, tween(120))
    }
    val ok = ui.verdict == KizVerdict.Ok
    // Фон/текст полосы статуса: успех, очередь или чужой GTIN, иначе нейтрально.
    val (bg, fg) = when {
        // Ok wins over everything else. After it, a queue wins over a foreign GTIN: for example
        // queued=2 and foreign=1 give the reject colours with the WifiOff icon and the queue text.
        ok -> wmsFlashBg to Color.White
        ui.queued > 0 || foreign > 0 -> wmsRejectBg to wmsRejectInk
        else -> Color.Transparent to MaterialTheme.colorScheme.onSurface
    }
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.SpaceMd, vertical = Dimens.SpaceXs),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(
                text = stringResource(if (line.isDone()) R.string.kiz_done_label else R.string.kiz_checked_label),
                fontSize = 16.sp,
            )
            // graphicsLayer scales only the drawing, so the pulse does not move the neighbouring
            // label texts.
            Text(
                text = if (line.isDone()) stringResource(R.string.kiz_done_title) else "${line.checked.fmt()}",
                modifier = Modifier.graphicsLayer { scaleX = pulse.value; scaleY = pulse.value },
                fontSize = if (line.isDone()) 28.sp else 40.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 44.sp,
            )
            // Once the line is done, the "of total" suffix is dropped because the large text is a
            // title, not a number.
            if (!line.isDone()) {
                Text(
                    text = stringResource(R.string.kiz_checked_of, line.total.fmt()),
                    modifier = Modifier.padding(bottom = Dimens.SpaceXxs),
                    fontSize = 16.sp,
                )
            }
        }
        // The progress lambda is read when the indicator draws, so it reflects the current line.
        LinearProgressIndicator(
            progress = { line.progress() },
            modifier = Modifier.fillMaxWidth().height(Dimens.SpaceXs),
        )
        // A finished line reports its marked count; otherwise the remaining count from line.left
        // is shown.
        Text(
            text = if (line.isDone()) stringResource(R.string.kiz_done_left, line.marked.fmt())
            else stringResource(R.string.kiz_left, line.left.fmt()),
            style = MaterialTheme.typography.bodyMedium,
        )
        // Полоса статуса — всегда на месте.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.KizStatus)
                .background(bg, RoundedCornerShape(Dimens.RadiusSm))
                .padding(horizontal = Dimens.SpaceXs),
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Ok and the print-wait case draw no icon, so only the text takes up the strip.
            when {
                ok -> Unit
                ui.queued > 0 -> Icon(
                    Icons.Outlined.WifiOff, null,
                    Modifier.size(Dimens.KizIconSm),
                    tint = fg,
                )
                foreign > 0 -> Icon(
                    Icons.Outlined.WarningAmber, null,
                    Modifier.size(Dimens.KizIconSm),
                    tint = fg,
                )
            }
            Text(
                text = when {
                    ok -> stringResource(R.string.kiz_ok)
                    ui.queued > 0 -> stringResource(R.string.kiz_queued, ui.queued)
                    foreign > 0 -> stringResource(R.string.kiz_other_gtin, foreign.fmt())
                    // The print wait is shown only when no other state applies, and it keeps the
                    // neutral colours from the else branch above. With none of these states the
                    // strip shows an empty text at the same height.
                    line.waitsPrint -> stringResource(R.string.kiz_waits_print)
                    else -> ""
                },
                color = fg,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

// ── Средняя полоса: карточка товара, на широком экране — последние сканы ─────
@Composable
private fun Middle(ui: KizUi, line: KizLine, modifier: Modifier) {
    // Наименование раскрывается и сворачивается по нажатию на карточку.
    var expanded by remember { mutableStateOf(false) }
    // Широкий экран — крупная миниатюра и последние сканы.
    val wide = LocalConfiguration.current.screenWidthDp >= DT50_DP
    // The scroll is on this weighted column, so a long expanded name scrolls within the middle
    // band.
    Column(
        modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = Dimens.SpaceMd),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSm),
            verticalAlignment = Alignment.Top,
        ) {
            // The photo size follows the same width threshold as the recent-scans list.
            KizPhoto(line.imageUrl, if (wide) Dimens.KizPhotoDt else Dimens.KizPhotoRt)
            Column(
                Modifier.weight(1f).clickable { expanded = !expanded },
                verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXxs),
            ) {
                // A null name is shown as empty text, and it is clamped to two lines until it is
                // tapped.
                Text(
                    line.name ?: "",
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = if (expanded) Int.MAX_VALUE else 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The "more" hint depends on character count, not on actual overflow. A
                // 41-character name shows it and a 40-character name does not.
                if (!expanded && (line.name?.length ?: 0) > 40) {
                    Text(
                        text = stringResource(R.string.kiz_more),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
                // Without a barcode the GTIN row is omitted completely.
                line.barcode?.let {
                    Text(
                        text = stringResource(R.string.kiz_gtin, it),
                        fontSize = 14.sp,
                        fontFamily = geistMono,
                        maxLines = 1,
                    )
                }
                Text(
                    text = stringResource(R.string.kiz_meta, line.total.fmt()),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Последние сканы — только на широком экране.
        if (wide && ui.recent.isNotEmpty()) {
            Text(
                text = stringResource(R.string.kiz_recent),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Entries are shown in the order ui.recent gives them, each as a tail code on the left
            // and a time on the right.
            ui.recent.forEach {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = it.tail,
                        fontSize = 14.sp,
                        fontFamily = geistMono,
                        modifier = Modifier.weight(1f),
                    )
                    Text(
                        text = it.time,
                        fontSize = 14.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

// ── Нижние действия: «Готово» (недоступно, пока строка ждёт печати) и проблема.
@Composable
private fun Actions(ui: KizUi, line: KizLine, onDismiss: () -> Unit, onProblem: () -> Unit) {
    // Only the print wait disables "Done"; the problem button below has its own enabled rule.
    val enabled = !line.waitsPrint
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.SpaceMd),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
    ) {
        // Tapping "Done" calls the same onDismiss that the Ok auto-close uses.
        Button(
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.TargetMain),
            enabled = enabled,
            shape = RoundedCornerShape(Dimens.RadiusMd),
        ) {
            Text(stringResource(R.string.kiz_done_btn), style = MaterialTheme.typography.labelLarge)
        }
        // The button and the note both read ui.problem, so they change state together.
        ProblemButton(problem = ui.problem, onClick = onProblem)
        ProblemNote(problem = ui.problem)
    }
}

// ── Ошибочный вердикт — полноэкранный overlay. Основная кнопка: переход к
//    строке при WrongItem с известной целью, иначе «Сканировать ещё». ─────────
@Composable
private fun Overlay(verdict: KizVerdict, target: Pair<String, String?>?, onDismiss: () -> Unit, onGoTo: () -> Unit) {
    // Переход к строке — только для WrongItem с известной целью.
    val goTo = if (target != null && verdict == KizVerdict.WrongItem) target else null
    // Warning verdicts use the softer reject colours; other errors use the theme error colour with
    // white ink.
    val warn = verdict.isWarning
    val bg = if (warn) wmsRejectBg else MaterialTheme.colorScheme.error
    val fg = if (warn) wmsRejectInk else Color.White
    Column(
        Modifier.fillMaxSize().background(bg).padding(Dimens.SpaceMd),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
    ) {
        Column(
            Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(Icons.Outlined.WarningAmber, null, Modifier.size(Dimens.KizIconXl), tint = fg)
            Text(
                text = stringResource(verdict.title),
                color = fg,
                fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                lineHeight = 30.sp,
            )
            // Для перехода к строке — подсказка с её именем, иначе обычный хинт вердикта (если есть).
            val goToName = goTo?.let {
                // A null second element still produces the hint, just with an empty line name.
                stringResource(R.string.kiz_wrong_item_goto_hint, it.second ?: "")
            }
            (goToName ?: verdict.hint?.let { stringResource(it) })?.let {
                Text(
                    text = it,
                    color = fg,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = Dimens.SpaceXs),
                )
            }
        }
        // One button serves two roles: it opens the target line when goTo is set, and otherwise
        // dismisses.
        Button(
            onClick = { if (goTo != null) onGoTo() else onDismiss() },
            shape = RoundedCornerShape(Dimens.RadiusMd),
            modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.TargetMain),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (warn) wmsRejectInk else Color.White,
                contentColor = if (warn) Color.White else bg,
            ),
        ) {
            Text(
                text = if (goTo != null) stringResource(R.string.kiz_goto_line)
                else stringResource(R.string.kiz_scan_again),
                style = MaterialTheme.typography.labelLarge,
            )
        }
        // This button always calls onDismiss, the same callback as scan-again, whatever the
        // verdict.
        OutlinedButton(
            onClick = onDismiss,
            shape = RoundedCornerShape(Dimens.RadiusMd),
            modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.TargetMin),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = fg),
            border = BorderStroke(Dimens.KizBorder, fg),
        ) {
            Text(stringResource(R.string.kiz_open_order), style = MaterialTheme.typography.labelLarge)
        }
    }
}

// ── Кнопка «Проблема»: недоступна, пока сообщение о проблеме отправляется.
@Composable
private fun ProblemButton(problem: KizProblem?, onClick: () -> Unit) {
    // The button is disabled only while the report is Sending, so Sent and Failed let the user
    // press it again.
    val sending = problem == KizProblem.Sending
    OutlinedButton(
        onClick = onClick,
        enabled = !sending,
        shape = RoundedCornerShape(Dimens.RadiusMd),
        modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.TargetMin),
        border = BorderStroke(Dimens.RcvHairline, MaterialTheme.colorScheme.outline),
    ) {
        Text(stringResource(R.string.kiz_problem_btn), style = MaterialTheme.typography.labelLarge)
    }
}

/** Статус отправки проблемы под кнопкой; без проблемы ничего не рисуется. */
@Composable
private fun ProblemNote(problem: KizProblem?) {
    // This when has no else, so its three branches must cover every KizProblem value. A null
    // problem returns before anything is drawn.
    val (res, color) = when (problem) {
        null -> return
        KizProblem.Sending -> R.string.kiz_problem_sending to MaterialTheme.colorScheme.onSurfaceVariant
        KizProblem.Sent -> R.string.kiz_problem_sent to MaterialTheme.colorScheme.onSurface
        KizProblem.Failed -> R.string.kiz_problem_failed to MaterialTheme.colorScheme.error
    }
    Text(
        text = stringResource(res),
        style = MaterialTheme.typography.bodySmall,
        color = color,
    )
}
