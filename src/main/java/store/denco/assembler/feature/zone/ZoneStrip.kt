/*
 * Shows a one-line zone status strip built from ZoneViewModel's state and lines flows. ZoneStrip
 * collects both flows, reduces them with stripKind to one StripKind, and passes that to
 * ZoneStripBar. ZoneStripBar picks the text, container colour and whether a tap calls onOpen. Done
 * is time-limited: after DONE_MS a LaunchedEffect sets the remembered doneShown flag, and
 * stripKind then returns Hidden until a Sending or Off state clears the flag.
 */
package store.denco.assembler.feature.zone

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens

/**
 * Ten seconds that the Done text stays visible before the strip hides.
 */
private const val DONE_MS = 10_000L
/**
 * The comparison is >=, so a font scale of exactly 1.3 already switches to the compact strings.
 */
private const val SHORT_SCALE = 1.3f // компактный формат при крупном шрифте

/** Тег полосы для UI-тестов. */
const val ZONE_STRIP_TAG = "zone_strip"

/**
 * Тонкая полоса состояния зоны: вне зоны / отправка i/N / N принято / N ждут решения.
 * «Принято N» держим DONE_MS, потом прячем.
 */
@Composable
fun ZoneStrip(
    onOpen: () -> Unit,
    viewModel: ZoneViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val lines by viewModel.lines.collectAsStateWithLifecycle()
    var doneShown by remember { mutableStateOf(false) }
    // The time is read during composition and passed in, so stripKind does not read the clock
    // itself.
    val now = System.currentTimeMillis()
    val kind = stripKind(state, lines.map { it.status }, now, doneShown)

    // Keyed on whether the kind is Done and whether it is Sending or Off, so the effect restarts
    // when either flips. Entering
    // Done starts the DONE_MS timer, and doneShown then turns the strip Hidden. Leaving Done
    // resets doneShown only on Sending or Off, so Decide or Hidden keep it.
    LaunchedEffect(kind is StripKind.Done, kind is StripKind.Sending || kind is StripKind.Off) {
        if (kind is StripKind.Done) {
            // If either key changes before the delay ends, the effect is cancelled and doneShown
            // stays false.
            delay(DONE_MS)
            doneShown = true // Done погас → дальше idle
        } else if (
            kind is StripKind.Sending ||
            kind is StripKind.Off
        ) {
            doneShown = false
        } // новый цикл — сброс
    }
    ZoneStripBar(kind, onOpen)
}

@Composable
fun ZoneStripBar(
    kind: StripKind,
    onOpen: () -> Unit,
) {
    // Hidden emits nothing, so no Surface or ZONE_STRIP_TAG node exists and tests can check that
    // the tag is absent.
    if (kind is StripKind.Hidden) return
    val compact = LocalDensity.current.fontScale >= SHORT_SCALE
    val textRes = when (kind) {
        is StripKind.Off ->
            when {
                // The branch order matters. With an end time and normal font, the strip shows the
                // waiting count and the time. In compact mode the end time drops to the plain off
                // text. Without an end time, zero waiting also gives the plain text. Otherwise the
                // count shows in the short or full form, for example waiting 3 at font scale 1.5
                // gives zone_strip_off_q_short with 3.
                kind.until != null && !compact ->
                    stringResource(R.string.zone_strip_off_until, kind.waiting, kind.until)
                kind.until != null -> stringResource(R.string.zone_strip_off)
                kind.waiting == 0 -> stringResource(R.string.zone_strip_off)
                compact -> stringResource(R.string.zone_strip_off_q_short, kind.waiting)
                else -> stringResource(R.string.zone_strip_off_q, kind.waiting)
            }
        is StripKind.Sending ->
            stringResource(R.string.zone_strip_send, kind.sent, kind.total)
        is StripKind.Done ->
            stringResource(R.string.zone_strip_done, kind.n)
        is StripKind.Decide ->
            stringResource(R.string.zone_strip_decide, kind.n)
        // This branch cannot run after the early return, but it keeps the when exhaustive over
        // StripKind.
        StripKind.Hidden -> return
    }
    val s = textRes
    // Only Sending and Decide respond to taps. Off and Done never call onOpen.
    val tappable = kind is StripKind.Sending || kind is StripKind.Decide
    val colors = MaterialTheme.colorScheme
    val container =
        when (kind) {
            is StripKind.Decide -> colors.errorContainer
            is StripKind.Done -> colors.primaryContainer
            is StripKind.Off -> colors.tertiaryContainer
            is StripKind.Sending, StripKind.Hidden -> colors.secondaryContainer
        }
    val base =
        Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.spaceLg)
            .testTag(ZONE_STRIP_TAG)
    Surface(
        modifier = if (tappable) base.clickable(onClick = onOpen) else base,
        color = container,
    ) {
        Box(
            modifier = Modifier.padding(horizontal = Dimens.spaceXs),
            contentAlignment = Alignment.CenterStart,
        ) {
            // The text is one line and is clipped with no ellipsis, so long strings are cut at the
            // edge; the compact variants above shorten them.
            Text(
                text = s,
                style = MaterialTheme.typography.labelMedium,
                maxLines = 1,
                overflow = TextOverflow.Clip,
                softWrap = false,
            )
        }
    }
}

/** Правило полосы: показываем, если есть сессия или очередь строк. */
internal fun stripKind(
    ui: ZoneUi,
    lineStatuses: List<String>,
    now: Long,
    doneShown: Boolean,
): StripKind {
    val total = lineStatuses.size
    // With no session and no lines, the strip hides whatever the link state is.
    if (!ui.hasSession && total <= 0) return StripKind.Hidden
    return when {
        // A lost link wins over every other state. Off carries waiting even when there are no
        // lines.
        !ui.link ->
            StripKind.Off(
                ui.waiting,
                if (ui.endingSoon(now)) clock(ui.expiresAt) else null,
            )
        // Sent is total minus waiting, so 5 lines with 2 waiting give Sending(3, 5).
        ui.waiting > 0 -> StripKind.Sending(total - ui.waiting, total)
        ui.decide > 0 -> StripKind.Decide(ui.decide)
        // Done counts only lines with status "ok", so statuses ok, ok, fail give Done(2). A
        // session with no lines and nothing waiting or to decide falls through to Hidden.
        total > 0 && !doneShown ->
            StripKind.Done(lineStatuses.count { it == "ok" })
        else -> StripKind.Hidden // Done уже показан — прячем
    }
}
