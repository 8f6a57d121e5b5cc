/*
 * Renders the stocktake screen shown when a cell is held by another worker, driven by the cell
 * state c, the optional route and the action callbacks in a. While a takeover is loading it shows
 * only a lock message and the route button, then returns early. Otherwise a scrollable body shows
 * a warning card naming the holder, followed by one status notice chosen from the takeover state.
 * A bottom panel carries the route and takeover buttons. The screen changes no state itself: every
 * change goes through a.toRoute or a.takeOver.
 */
package store.denco.assembler.feature.wms.clientstocktake

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.core.ddmmLabel
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzHint
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

// Экран «место уже занято другим сотрудником»: кто держит ячейку и кнопка перехвата.

private val BUSY_TITLE_SP = 19.sp
/**
 * Line height for the busy title, paired with BUSY_TITLE_SP to override the illTitle style.
 */
private val BUSY_LINE_SP = 24.sp

/**
 * Being a ColumnScope extension lets the content use weight(1f), so the body fills the remaining
 * height and RzPanel sits below it in both branches.
 */
@Composable
internal fun ColumnScope.BusyScreen(
    c: StCellState,
    route: StRouteState?,
    a: StActions,
) {
    val p = rzPalette()
    val by = c.busyBy
    // The display name is built from both name and id, so the holder can still be shown when by is
    // null or has no name.
    val name = whoName(by?.name, by?.id)
    // Короткое имя держателя; если его не получить — полное.
    val shortName = by?.name?.let { shortWho(it) } ?: name

    // Перехват в процессе: только сообщение и переход к маршруту.
    if (c.takeover == StTakeover.Loading) {
        // Weight keeps the message above the bottom panel, matching the layout of the main branch.
        Column(Modifier.weight(1f)) {
            StMessage(
                icon = Icons.Outlined.Lock,
                title = stringResource(R.string.cst_takeover_ing_title, c.code),
                body = stringResource(R.string.cst_takeover_ing_body, shortName),
                tint = p.t2,
                ring = p.line2,
            )
        }
        // The route button stays active while the takeover is loading.
        RzPanel { MainButton(stringResource(R.string.cst_to_route), RzBtn.Accent, onClick = a.toRoute) }
        // The early return stops the busy card, notices and takeover button from rendering during
        // loading.
        return
    }

    // The holder's timestamp label; it may be null, and the title choice below handles that case.
    val told = ddmmLabel(by?.at)
    // Finds the route entry for this cell by location code. It is null when there is no route or
    // no match, and then the counted-units clause is skipped.
    val cell = route?.cells?.find { it.locationCode == c.code }
    Column(
        Modifier
            .weight(1f)
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceSm),
    ) {
        val shape = RoundedCornerShape(Rz.noticeRadius)
        Column(
            Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(p.warnBg)
                .border(Rz.hairline, p.warnSolid, shape)
                .padding(Rz.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        ) {
            // Shows the cell code on a single line, styled by codeStyle from the code itself.
            Text(c.code, color = p.text, maxLines = 1, style = codeStyle(c.code))
            // Uses the timed title only when a timestamp label exists; otherwise it uses the plain
            // title with code and name.
            Text(
                if (told != null) stringResource(R.string.cst_busy_title_at, c.code, told, name)
                else stringResource(R.string.cst_busy_title, c.code, name),
                color = p.text,
                style = RzText.illTitle.copy(fontSize = BUSY_TITLE_SP, lineHeight = BUSY_LINE_SP),
            )
            // Combines plain text, a bold W700 span and an optional count clause in one Text.
            Text(
                buildAnnotatedString {
                    append(stringResource(R.string.cst_busy_body_a))
                    withStyle(SpanStyle(color = p.text, fontWeight = FontWeight.W700)) {
                        append(stringResource(R.string.cst_busy_body_b))
                    }
                    cell?.let {
                        // Appends progress only when something has been counted. For example, 5
                        // counted of 12 expected passes 5 and 12 to the format, while 0 counted
                        // adds nothing.
                        if (it.unitsCounted > 0) append(stringResource(R.string.cst_busy_body_c, it.unitsCounted, it.unitsExpected))
                    }
                },
                color = p.t2,
                style = RzText.illBody,
            )
        }

        when {
            // Перехват отклонён.
            c.takeover == StTakeover.Refused ->
                RzNotice(
                    title = stringResource(R.string.cst_takeover_refused_title),
                    icon = Icons.Outlined.WarningAmber,
                    warn = true,
                ) {
                    Text(stringResource(R.string.cst_takeover_refused_body), color = p.t2, style = RzText.hint)
                }
            // Перехват завершился ошибкой.
            c.takeoverFailure != null ->
                RzNotice(title = c.takeoverFailure.text(), icon = Icons.Outlined.WarningAmber, warn = true) {
                }
            else ->
                RzHint(stringResource(R.string.cst_busy_hint, shortName), Icons.Outlined.Info)
        }
    }

    // Both buttons always render; only the takeover button's enabled state varies.
    RzPanel {
        // Same check as the first when branch, so after a refusal the notice and the disabled
        // button appear together.
        val refused = c.takeover == StTakeover.Refused
        MainButton(stringResource(R.string.cst_to_route), RzBtn.Accent, onClick = a.toRoute)
        SecondaryButton(
            stringResource(R.string.cst_takeover),
            RzBtn.Warm,
            onClick = a.takeOver,
            modifier = Modifier.fillMaxWidth(),
            // После отказа повторный перехват недоступен.
            enabled = !refused,
        )
    }
}
