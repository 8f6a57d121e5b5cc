/*
 * Renders two outcome screens of a return intake inside a column: the result after a unit is
 * accepted, and the view shown when an already accepted unit is scanned again. Both screens read
 * their state from ReturnsUi or a ReturnCardDto and pass every button press to callbacks on
 * ReturnsActions, so this code keeps no state of its own. AcceptedBody picks a print-failure
 * layout, an offline-queued layout or a success panel, and can close itself after a delay. DupBody
 * maps the server grade to a verdict and orders the summary and the card by the expanded flag.
 */
package store.denco.assembler.feature.wms.returns

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import store.denco.assembler.R
import store.denco.assembler.core.parseInstantMillis
import store.denco.assembler.data.wms.ReturnCardDto
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzReturns
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

// Сколько держим экран «принято» перед автозакрытием.
private const val ACCEPTED_MS = 1200L

/** Время события из ISO-строки в виде «HH:mm»; пусто, если строку не разобрать. */
fun clockOf(iso: String?): String = parseInstantMillis(iso)?.let {
    // Formats in the device's default locale and time zone. A null or unparseable string falls
    // through to the elvis and returns an empty string.
    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(it))
} ?: ""

/** Итог приёмки возврата: статус печати, карта единицы и следующее действие. */
@Composable
internal fun ColumnScope.AcceptedBody(ui: ReturnsUi, a: ReturnsActions) {
    val p = rzPalette()
    // failed is computed once per composition and selects the branch in both the body and the
    // footer.
    val failed = ui.print == PrintState.Failed
    // Сколько единиц мультитовара ещё не проведено.
    val rest = ui.card?.takeIf { it.multi() }?.siblings?.count { !it.done() } ?: 0
    // Автозакрытие — только если все единицы проведены, печать не идёт и не упала, и ничего не ждёт выгрузки.
    LaunchedEffect(ui.shiftCount, ui.print) {
        // The effect restarts only when shiftCount or print changes. rest, failed and queued are
        // read from the composition that launched it, so a change in any of them alone neither
        // cancels a pending delay nor starts a new one.
        if (rest > 0) return@LaunchedEffect
        if (ui.print == PrintState.Printing || failed || ui.queued) return@LaunchedEffect
        // If a key changes during the delay, or the screen leaves composition, the coroutine is
        // cancelled. dismissAccepted therefore runs only after 1200 ms with unchanged keys.
        delay(ACCEPTED_MS); a.dismissAccepted()
    }
    RzBody {
        if (failed) {
            // Принято, но стикер не напечатан: показываем код крупно.
            RzNotice(stringResource(R.string.ret_print_fail_title), Icons.Outlined.Print, warn = true) {
                // A null acceptedCode is passed to the format string as an empty string.
                Text(stringResource(R.string.ret_print_fail_note, ui.acceptedCode ?: ""), color = p.text, style = RzText.why)
            }
            // The same code is repeated full width and centred in the large code style. It shows
            // as empty text when acceptedCode is null.
            Text(ui.acceptedCode ?: "", Modifier.fillMaxWidth().padding(vertical = Rz.spaceSm), color = p.text, textAlign = TextAlign.Center, style = RzText.code32)
            RzNotice(stringResource(R.string.ret_print_nosticker_title), Icons.Outlined.Info, warn = false) {
                Text(stringResource(R.string.ret_print_nosticker_note), color = p.text, style = RzText.why)
            }
        } else {
            val card = ui.card
            // verdictOf supplies the text and tone used by MiniCard further down.
            val (verdictText, tone) = verdictOf(ui)
            // Нет сети: приёмка сохранена локально и ждёт выгрузки.
            if (ui.queued) {
                // When queued, this notice takes the place of the green success panel entirely.
                OfflineNotice(stringResource(R.string.ret_q_offline_title), stringResource(R.string.ret_q_offline_body))
            } else {
                Column(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(Rz.cardRadius))
                        .background(p.okSolid).padding(Rz.noticePad),
                    verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
                        Icon(Icons.Outlined.Check, contentDescription = null, tint = p.okInk)
                        Text(stringResource(R.string.ret_ok_title), color = p.okInk, style = RzText.sheetTitle)
                    }
                    ui.acceptedCode?.let { Text(it, color = p.okInk, style = RzText.code32) }
                    // Printing is checked before Done, and both come before the cell. For example,
                    // with print Done and acceptedCell set, the printed message is shown and the
                    // cell is not. With none of these, an empty Text is still laid out.
                    val truth = when {
                        ui.print == PrintState.Printing -> stringResource(R.string.ret_ok_printing)
                        ui.print == PrintState.Done -> stringResource(R.string.ret_ok_printed)
                        ui.acceptedCell != null -> stringResource(R.string.ret_done_cell, ui.acceptedCell)
                        else -> ""
                    }
                    Text(truth, color = p.okInk, style = RzText.why)
                }
            }
            // Мультитовар — плашка с прогрессом по единицам.
            if (card != null && card.multi()) MultiPlate(card, rest == 0, a.nextItem)
            // Карта единицы; в оффлайне — с тегом ожидания.
            if (card != null) MiniCard(card, verdictText, tone, tag = if (ui.queued) stringResource(R.string.ret_waiting_tag) else null)
            // The cart notice appears only when cartCode is non-null. Its title gets the label
            // from cartLabel and cartCount as format arguments.
            ui.cartCode?.let { RzNotice(stringResource(R.string.ret_ok_cart, cartLabel(it), ui.cartCount), Icons.Outlined.ShoppingCart, warn = false) {
                Text(stringResource(R.string.ret_ok_cart_note), color = p.text, style = RzText.why)
            } }
        }
    }
    // Футер: повтор печати и «позже», либо следующая единица мультитовара, либо следующий скан.
    RzPanel {
        if (failed) {
            RzButton(stringResource(R.string.ret_print_retry), a.retryPrint, RzBtn.Accent, Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeGood), icon = Icons.Outlined.Print)
            RzButton(stringResource(R.string.ret_print_later), a.dismissAccepted, RzBtn.Ghost, Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeCell))
        } else if (rest > 0) {
            // total counts all siblings, done or not.
            val total = ui.card?.siblings?.size ?: 0
            // The position is the first unit not yet done. For example, 4 siblings with 3 not done
            // gives rest 3, and the button reads 2 of 4 (4 - 3 + 1).
            RzButton(stringResource(R.string.ret_multi_next, total - rest + 1, total), a.nextItem, RzBtn.Accent, Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeGood), icon = Icons.Outlined.QrCodeScanner)
            // This secondary button leaves the multi-item screen before every unit has been
            // processed.
            RzButton(stringResource(R.string.ret_ok_next), a.dismissAccepted, RzBtn.Ghost, Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeCell))
        } else {
            // This branch is reached only when printing did not fail and no sibling remains, so
            // the next scan becomes the primary action.
            RzButton(stringResource(R.string.ret_ok_next), a.dismissAccepted, RzBtn.Accent, Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeGood), icon = Icons.Outlined.QrCodeScanner)
        }
    }
}

// Повторный скан уже принятой единицы: вердикт, время приёмки и повтор стикера.
@Composable
internal fun ColumnScope.DupBody(
    card: ReturnCardDto, expanded: Boolean,
    a: ReturnsActions,
) {
    // Only the exact grades "good" and "good_package" give non-defect verdicts. Any other value is
    // shown as a defect with Bad tone.
    val p = rzPalette()
    // Вердикт по грейду, пришедшему с сервера.
    val (verdict, kind) = when (card.grade) {
        "good" -> stringResource(R.string.ret_verdict_good) to VerdictTone.Ok
        "good_package" -> stringResource(R.string.ret_verdict_work) to VerdictTone.Work
        else -> stringResource(R.string.ret_grade_defect) to VerdictTone.Bad
    }
    // The summary is built as a lambda so one notice can be placed before or after the card. Its
    // title combines the acceptance time (empty if gradedAt does not parse) with the verdict,
    // joined to the cart label by " · " when cartCode is present.
    RzBody {
        // Развёрнутая → сначала итог, потом полная карта. Свёрнутая → мини-карта, потом итог.
        val summary: @Composable () -> Unit = {
            RzNotice(stringResource(R.string.ret_dup_title, clockOf(card.gradedAt),
                listOfNotNull(verdict, card.cartCode?.let { cartLabel(it) }).joinToString(" · ")), icon = Icons.Outlined.Info, warn = true) {
                // A null shortCode is shown as an empty string in the note.
                Text(stringResource(R.string.ret_dup_note, card.shortCode ?: ""), color = p.text, style = RzText.why)
            }
        }
        // Expanded shows the full ReturnCardBody; collapsed shows the compact MiniCard with the
        // grade verdict and tone.
        if (expanded) { summary(); ReturnCardBody(card) } else { MiniCard(card, verdict, kind); summary() }
    }
    // Повтор стикера — основное действие; ниже показ карты и подтверждение.
    RzPanel {
        RzButton(stringResource(R.string.ret_dup_reprint), a.reprint, RzBtn.Accent, Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeCell), icon = Icons.Outlined.Print)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs), verticalAlignment = Alignment.Top) {
            // The show-card button exists only while collapsed. Once it is gone, the confirm
            // button alone fills the row through its weight.
            if (!expanded) RzButton(stringResource(R.string.ret_dup_show_card), a.showDupCard, RzBtn.Ghost, Modifier.weight(1f).heightIn(min = RzReturns.gradeCell))
            // Confirming calls back and does not call dismissAccepted.
            RzButton(stringResource(R.string.ret_dup_ok), a.back, RzBtn.Ghost, Modifier.weight(1f).heightIn(min = RzReturns.gradeCell))
        }
    }
}
