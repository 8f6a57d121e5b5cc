/*
 * Renders the returns step where extra services are picked for the current card, with a totals
 * panel and a button to move on. ExtrasBody draws nothing when there is no card. Otherwise it
 * shows the card with its verdict, one ExtraRow per code in RETURN_EXTRA_CODES, and any failure.
 * Selection lives only in ui.extras: a code that is a key is selected, and its value is the
 * quantity. Every tap goes to ReturnsActions (toggleExtra, changeExtra, extrasNext), so the shown
 * state changes only when a new ReturnsUi arrives. SumBar sits in the bottom panel above the next
 * button and shows the result of total(ui).
 */
package store.denco.assembler.feature.wms.returns

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzReturns
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/** Строковые ресурсы (название, подсказка) для кода услуги; неизвестный код показывается как фото. */
fun extraText(code: String): ExtraText = when (code) {
    "RET_EXTRA_REPACK" -> ExtraText(R.string.ret_extra_repack, R.string.ret_extra_repack_hint)
    "RET_EXTRA_BAG" -> ExtraText(R.string.ret_extra_bag, R.string.ret_extra_bag_hint)
    "RET_EXTRA_RELABEL" -> ExtraText(R.string.ret_extra_relabel, R.string.ret_extra_relabel_hint)
    "RET_EXTRA_TAPE" -> ExtraText(R.string.ret_extra_tape, R.string.ret_extra_tape_hint)
    else -> ExtraText(R.string.ret_extra_photo, R.string.ret_extra_photo_hint)
}

@Composable
fun ColumnScope.ExtrasBody(ui: ReturnsUi, a: ReturnsActions) {
    // With no card, neither the body nor the bottom panel is emitted, so the next button never
    // shows without a card.
    val card = ui.card ?: return
    RzBody {
        // The verdict and its tone come from one verdictOf call, so the card's text and color are
        // derived from the same state.
        val (verdict, tone) = verdictOf(ui)
        MiniCard(card, verdict, tone, true)

        // Rows follow the order of RETURN_EXTRA_CODES. A code that extraText does not match still
        // gets a row, labeled with the photo strings.
        RETURN_EXTRA_CODES.forEach { code ->
            ExtraRow(code, ui, a)
        }

        // The failure is placed inside the body below the rows, and only when ui.failure is
        // non-null.
        ui.failure?.let { ReturnsFailure(it, null) }
    }

    RzPanel {
        SumBar(ui)
        // Enabled only when ui.extras has at least one key. For example, with an empty map the
        // button is disabled and extrasNext cannot fire, while any selected code enables it
        // whatever its count.
        RzButton(
            label = stringResource(R.string.ret_extras_next),
            icon = Icons.AutoMirrored.Outlined.ArrowForward,
            kind = RzBtn.Accent,
            enabled = ui.extras.isNotEmpty(),
            onClick = a.extrasNext,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = RzReturns.gradeCell),
        )
    }
}

/**
 * Строка услуги в виде опции чек-листа: квадратный чекбокс, название и подсказка.
 * Выбранная строка подсвечена акцентом и показывает шагалку количества (− N +);
 * невыбранная — цену услуги, если доплаты выставляются.
 */
@Composable
private fun ExtraRow(code: String, ui: ReturnsUi, actions: ReturnsActions) {
    val p = rzPalette()
    // Null means the code is not a key in ui.extras and so is unselected. For example, a map
    // holding RET_EXTRA_BAG with 2 selects the bag row and shows quantity 2.
    val count = ui.extras[code]
    val selected = count != null
    val shape = RoundedCornerShape(Rz.btnRadius)
    val text = extraText(code)

    // Clip comes before background and clickable, so the fill and the press indication stay inside
    // the rounded shape. Padding comes last, so the tap area covers the whole row.
    Row(
        modifier = Modifier.Companion
            .fillMaxWidth()
            .heightIn(min = RzReturns.extraRow)
            .clip(shape)
            .background(if (selected) p.accBg else p.overlay)
            .border(Rz.hairline, if (selected) p.accSolid else p.line2, shape)
            .clickable(role = Role.Companion.Checkbox) { actions.toggleExtra(code) }
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXxs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.Companion.CenterVertically,
    ) {
        // The square is filled and bordered in the accent color when selected, which gives the
        // white check icon its backdrop. Otherwise it has a base fill and a neutral border.
        Box(
            modifier = Modifier.Companion
                .size(RzReturns.check)
                .clip(RoundedCornerShape(RzReturns.checkRadius))
                .background(if (selected) p.accSolid else p.base)
                .border(
                    Rz.hairline,
                    if (selected) p.accSolid else p.line2,
                    RoundedCornerShape(RzReturns.checkRadius),
                ),
            contentAlignment = Alignment.Companion.Center,
        ) {
            if (selected) Icon(
                Icons.Outlined.Check,
                null,
                Modifier.Companion.size(Rz.iconSm),
                Color.Companion.White
            )
        }

        // weight(1f) gives the text column the leftover width, which pushes the stepper or the
        // price to the row's end.
        Column(
            modifier = Modifier.Companion.weight(1f),
        ) {
            Text(
                text = stringResource(text.name),
                style = if (selected) RzText.nm1 else RzText.nmCard,
                color = p.text,
            )
            // The hint is dropped once the row is selected, leaving only the name beside the
            // stepper.
            if (!selected) Text(stringResource(text.hint), style = RzText.cab, color = p.t3)
        }

        // This tests count rather than selected so that count is smart-cast to non-null for the
        // label below.
        if (count != null) {
            Row(
                verticalAlignment = Alignment.Companion.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Both buttons only send a delta of -1 or +1 for this code. The resulting count,
                // including what happens below one, is decided by changeExtra.
                StepButton(
                    "−",
                    stringResource(R.string.ret_extra_minus),
                    true,
                    onClick = { actions.changeExtra(code, -1) })
                Text(
                    count.toString(),
                    style = RzText.monoLineBold,
                    color = p.text,
                    modifier = Modifier.Companion.padding(horizontal = Rz.spaceXs),
                )
                StepButton(
                    "+",
                    stringResource(R.string.ret_extra_plus),
                    true,
                    onClick = { actions.changeExtra(code, 1) })
            }
        } else if (ui.price?.extrasBilled == true) {
            // The price shows only on unselected rows, and only when ui.price reports billed
            // extras. If extraPrice returns null for the code, nothing is drawn.
            ui.extraPrice(code)?.let { Text(it.rub(), style = RzText.monoLineBold, color = p.t2) }
        }
    }
}

/** Полоса итога: заголовок и пояснение слева, общая сумма справа (или «—», если суммы нет). */
@Composable
fun SumBar(ui: ReturnsUi) {
    val p = rzPalette()
    Row(
        modifier = Modifier.Companion
            .fillMaxWidth()
            .heightIn(min = RzReturns.gradeCell),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.Companion.CenterVertically,
    ) {
        Column(
            modifier = Modifier.Companion.weight(1f),
        ) {
            Text(stringResource(R.string.ret_sum_title), style = RzText.whyBold, color = p.t2)
            Text(stringResource(R.string.ret_sum_negot), style = RzText.cab, color = p.t3)
        }
        // A null total shows as a dash; any other value is formatted by rub.
        Text(
            ui.total()?.rub() ?: "—",
            style = RzText.ageNum,
            color = p.text,
        )
    }
}
