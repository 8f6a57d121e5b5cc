/*
 * Renders the returns quarantine screen. It shows a summary card with the reason label, the photo
 * count and an optional cell code, then a numbered list of route steps picked by
 * ui.branchReason(), then an optional claim countdown and supervisor notice, and at the bottom a
 * button that runs actions.back. Claim deadlines arrive as ISO-8601 text. claimEpoch parses that
 * text, and claimLeftMs and claimUntil build the countdown and the due label from it. Both values
 * are computed once per deadline string through remember, so the countdown does not tick while the
 * screen stays open.
 */
package store.denco.assembler.feature.wms.returns

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * When the deadline cannot be parsed, the label falls back to this many leading characters of the
 * raw string.
 */
private const val DATE_LEN = 10
private const val MINUTE_MS = 60_000L
private const val HOUR_MIN = 60L
/**
 * Equals 1440 minutes in a day.
 */
private const val DAY_MIN = 24 * HOUR_MIN
/**
 * Matches a dot followed by digits anywhere in the string, so "12:30:05.250+03:00" becomes
 * "12:30:05+03:00".
 */
private val FRACTION = Regex("\\.\\d+")

// Сколько мс осталось до срока; null, если дату не удалось разобрать
internal fun claimLeftMs(iso: String, nowMs: Long): Long? = claimEpoch(iso)?.minus(nowMs)

// Дробную часть секунд (.SSS) отрезаем перед разбором
private fun claimEpoch(iso: String): Long? = runCatching {
    // The XXX pattern needs an offset such as +03:00 or Z. Text without one makes parse throw, and
    // runCatching turns that into null.
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
        .parse(iso.replace(FRACTION, ""))!!.time
}.getOrNull()

/**
 * Formats as day.month hour:minute in the device's default time zone and locale.
 */
private fun claimUntil(iso: String): String =
    claimEpoch(iso)?.let { SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(Date(it)) }
        ?: iso.take(DATE_LEN)

// Шаг маршрута на экране «Карантин»
private data class RouteStep(val title: String, val note: String)

/**
 * Uses stringResource, so it must run during composition. For example, "our_damage" gives two
 * steps plus the cell step, shown as rows 1 to 3, while a null or unknown reason leaves only the
 * cell step.
 */
@Composable
private fun routeSteps(ui: ReturnsUi): List<RouteStep> {
    val cell = ui.card?.location?.code
    val chain = when (ui.branchReason()) {
        "factory" -> if (ui.card?.isDrop == true) {
            listOf(
                RouteStep(
                    stringResource(R.string.ret_route_drop_title),
                    stringResource(R.string.ret_route_drop_note),
                ),
            )
        } else {
            listOf(
                RouteStep(
                    stringResource(R.string.ret_route_fbs_title),
                    stringResource(R.string.ret_route_fbs_note),
                ),
            )
        }
        "review" -> listOf(
            RouteStep(
                stringResource(R.string.ret_route_review_title),
                stringResource(R.string.ret_route_review_note),
            ),
        )
        "our_damage" -> listOf(
            RouteStep(
                stringResource(R.string.ret_route_senior_title),
                stringResource(R.string.ret_route_senior_note),
            ),
            RouteStep(
                stringResource(R.string.ret_route_comp_title),
                stringResource(R.string.ret_route_comp_note),
            ),
        )
        "mp_logistics", "incomplete", "substitution" -> listOf(
            RouteStep(
                stringResource(R.string.ret_route_claim_title),
                stringResource(R.string.ret_route_claim_note),
            ),
        )
        else -> emptyList()
    }
    // The closing step names the cell code when the card's location has one and uses the generic
    // text otherwise.
    val cellTitle = cell?.let { stringResource(R.string.ret_route_cell_title, it) }
        ?: stringResource(R.string.ret_route_cell_any)
    return chain + RouteStep(cellTitle, stringResource(R.string.ret_route_cell_note))
}

// Экран «Карантин» — куда вести коробку и к какому сроку
@Composable
internal fun ColumnScope.QuarantineBody(ui: ReturnsUi, actions: ReturnsActions) {
    val p = rzPalette()
    val card = ui.card
    val cell = card?.location?.code
    // Uses the label of the matching reason if there is one, otherwise the raw reason code, and an
    // empty string when there is no branch reason.
    val reasonName = ui.reasons.find { it.code == ui.branchReason() }?.label
        ?: ui.branchReason().orEmpty()
    RzBody {
        RzCard(Modifier.fillMaxWidth(), p) {
            Column(
                modifier = Modifier.padding(Rz.noticePad),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            ) {
                Text(
                    stringResource(R.string.ret_quarantine_sub, reasonName, ui.photos.size),
                    color = p.text,
                    style = RzText.nmCard,
                )
                if (cell != null) {
                    Text(
                        stringResource(R.string.ret_quarantine_cell, cell),
                        color = p.t2,
                        style = RzText.monoLineBold,
                    )
                }
            }
        }
        RzCard(Modifier.fillMaxWidth(), p) {
            Column(
                modifier = Modifier.padding(Rz.noticePad),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            ) {
                // Adds 1 to the index so the step numbers start at 1.
                routeSteps(ui).forEachIndexed { i, step -> StepRow(i + 1, step) }
            }
        }
        // The timer card appears only when the card has a claim deadline.
        card?.claimDeadline?.let { ClaimTimer(it) }
        if (card?.needsSupervisor == true) {
            RzNotice(stringResource(R.string.ret_supervisor_title), Icons.Outlined.WarningAmber, true) {
                Text(
                    stringResource(R.string.ret_supervisor_body),
                    color = p.text,
                    style = RzText.why,
                )
            }
        }
    }
    // The queued strip sits between the scrolling body and the bottom panel.
    if (ui.queued) ReturnsQueuedStrip()
    RzPanel {
        // The button label includes the cell code whenever the summary card also shows it.
        val put = cell?.let { stringResource(R.string.ret_quarantine_put_cell, it) }
            ?: stringResource(R.string.ret_quarantine_put)
        // Pressing the button only invokes actions.back.
        RzButton(
            label = put,
            onClick = actions.back,
            kind = RzBtn.Accent,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
private fun StepRow(index: Int, step: RouteStep) {
    val p = rzPalette()
    Row(
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .size(Rz.iconMd)
                .clip(CircleShape)
                .background(p.accBg),
            contentAlignment = Alignment.Center,
        ) {
            Text(index.toString(), color = p.acc, style = RzText.chip)
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
        ) {
            Text(step.title, color = p.text, style = RzText.nmCard)
            Text(step.note, color = p.t2, style = RzText.why)
        }
    }
}

@Composable
private fun ClaimTimer(iso: String) {
    val p = rzPalette()
    // Keyed on iso, the current time is read only at the first composition or when the deadline
    // string changes. Recomposition alone does not refresh it.
    val leftMs = remember(iso) { claimLeftMs(iso, System.currentTimeMillis()) }
    // Integer division truncates toward zero, so 59,999 ms left gives 0 minutes, and so does
    // -30,000 ms.
    val min = leftMs?.let { it / MINUTE_MS }
    RzCard(Modifier.fillMaxWidth(), p, borderColor = p.warnSolid) {
        Column(
            modifier = Modifier.padding(Rz.noticePad),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
        ) {
            Text(
                stringResource(R.string.ret_claim_left_title),
                color = p.t3,
                style = RzText.cab,
            )
            // If the deadline cannot be parsed, no countdown line is shown and only the due label
            // remains.
            if (min != null) {
                Text(
                    when {
                        // Zero or negative minutes show the overdue text.
                        min <= 0 -> stringResource(R.string.ret_claim_left_over)
                        // For example, 1,500 minutes is at least 1440, so the arguments are 1 day
                        // and (1500 % 1440) / 60 = 1 hour.
                        min >= DAY_MIN -> stringResource(
                            R.string.ret_claim_left_dh,
                            min / DAY_MIN,
                            min % DAY_MIN / HOUR_MIN,
                        )
                        else -> stringResource(
                            R.string.ret_claim_left_hm,
                            min / HOUR_MIN,
                            min % HOUR_MIN,
                        )
                    },
                    color = p.warn,
                    style = RzText.ageNum,
                )
            }
            // The due label is also remembered per deadline string and shows the raw prefix when
            // parsing fails.
            Text(
                stringResource(R.string.ret_claim_until, remember(iso) { claimUntil(iso) }),
                color = p.t2,
                style = RzText.whyBold,
            )
        }
    }
}
