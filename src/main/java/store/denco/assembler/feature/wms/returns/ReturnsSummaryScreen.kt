/*
 * Renders the summary step of return intake from a ReturnsUi snapshot and passes button clicks to
 * ReturnsActions callbacks. SummaryBody fills a scrolling body with the client mini card and
 * verdict, a price breakdown built from LineRow rows, a sticker preview and any failure. Below
 * that come an optional queued strip and a bottom panel with the sum bar and two action buttons.
 * Nothing is drawn until ui.card is set. While ui.busy is true, both buttons are disabled.
 */
package store.denco.assembler.feature.wms.returns

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzReturns
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Итог приёмки возврата: карточка, строки суммы, превью стикера, сбой и панель действий.
 * По defect показана полная разбивка (обработка + доплата), остальные сорта — одна строка «обработка».
 */
@Composable
private fun LineRow(label: String, value: String?, muted: Boolean = false) {
    // Both texts share one colour choice, so a muted row dims the label and the amount together.
    val p = rzPalette()
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.Top,
    ) {
        // The weight makes the label take all the width left over, which pushes the amount to the
        // right edge and lets long labels wrap.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = if (muted) p.t3 else p.text,
            style = RzText.why,
        )
        // A null value draws the label alone; the informational defect rows below use this.
        value?.let {
            Text(
                text = it,
                color = if (muted) p.t3 else p.text,
                style = RzText.monoLineBold,
            )
        }
    }
}

/**
 * This is an extension on ColumnScope, so it can only be called inside a Column's content.
 */
@Composable
fun ColumnScope.SummaryBody(ui: ReturnsUi, a: ReturnsActions) {
    val p = rzPalette()
    // The early return also skips the queued strip and the action panel, so a missing card leaves
    // the screen empty.
    val card = ui.card ?: return
    RzBody {
        // Карточка клиента с вердиктом.
        val (verdict, tone) = verdictOf(ui)
        MiniCard(card, verdict, tone)

        RzCard(modifier = Modifier.fillMaxWidth(), p = p) {
            Column(
                modifier = Modifier.padding(Rz.noticePad),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            ) {
                val defect = ui.grade == "defect"
                val total = ui.processing()
                // The good-grade price comes from the price table as a string; it is looked up
                // only for defect, and a missing or unparseable entry gives null.
                val good = if (defect) ui.price?.grades?.get("good")?.toBigDecimalOrNull() else null

                // With processing 500 and a good price of 300, the first row shows 300 and the
                // extra row shows 500 − 300 = 200.
                if (defect && good != null && total != null) {
                    // defect: полная разбивка.
                    LineRow(
                        stringResource(R.string.ret_sum_processing_defect),
                        value = good.rub(),
                    )
                    LineRow(
                        stringResource(R.string.ret_sum_defect_extra),
                        value = total.subtract(good).rub(),
                    )
                } else {
                    // This covers non-defect grades and defects where either amount is missing; it
                    // shows a single row, with no value when the processing total is null.
                    LineRow(
                        stringResource(if (defect) R.string.ret_sum_processing_defect else R.string.ret_sum_processing),
                        value = total?.let { it.rub() },
                    )
                }
                ui.extras.forEach { (key, qty) ->
                    val name = stringResource(extraText(key).name)
                    // A unit price is used only when the price's extrasBilled flag is exactly
                    // true; otherwise extras are listed without an amount.
                    val unit = ui.extraPrice(key)?.takeIf { ui.price?.extrasBilled == true }
                    // For a unit price of 50 and a qty of 3, the sum is 150 and the label reads
                    // "name ×3".
                    val sum = unit?.multiply(BigDecimal.valueOf(qty.toLong()))
                    LineRow(
                        (if (qty > 1) "$name ×$qty" else name),
                        value = sum?.let { it.rub() },
                    )
                }
                // Defect rows only report the photo count and a no-stock note; adding photos is
                // offered only for other grades.
                if (defect) {
                    LineRow(stringResource(R.string.ret_sum_photos_defect, ui.photos.size), value = null, muted = true)
                    LineRow(stringResource(R.string.ret_sum_defect_no_stock), value = null, muted = true)
                } else {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = RzReturns.gradeCell)
                            .clickable(role = Role.Button, onClick = a.addPhotos),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // With no photos this shows an add prompt, otherwise the photo count; a
                        // tap always calls addPhotos.
                        Text(
                            text = if (ui.photos.isEmpty()) stringResource(R.string.ret_sum_photos_add)
                            else stringResource(R.string.ret_sum_photos_good, ui.photos.size),
                            modifier = Modifier.weight(1f),
                            color = p.acc,
                            style = RzText.why,
                        )
                    }
                }
            }
        }

        // Превью стикера.
        StickerPreview(
            code = card.shortCode,
            caption = stringResource(
                R.string.ret_sticker_preview_client,
                card.clientName ?: "",
                ui.cartCode?.let { cartLabel(it) } ?: "—",
                remember { nowLabel() },
            ),
            note = if (card.shortCode == null) stringResource(R.string.ret_sticker_preview_note) else null,
        )

        // Retry calls the same toCart action as the print button.
        ui.failure?.let { ReturnsFailure(it, onRetry = a.toCart) }
    }

    // The queued strip sits between the scrolling body and the panel, so it stays outside the
    // body's content.
    if (ui.queued) ReturnsQueuedStrip()

    // The panel's height is capped at the RzReturns.panelTall fraction.
    RzPanel(maxFraction = RzReturns.panelTall) {
        SumBar(ui)
        // The label names the current cart when cartCode is set and falls back to the new-cart
        // text otherwise; while busy it also shows a loading state.
        RzButton(
            label = ui.cartCode?.let { stringResource(R.string.ret_cart_print, cartLabel(it)) }
                ?: stringResource(R.string.ret_cart_print_new),
            onClick = a.toCart,
            kind = RzBtn.Accent,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = RzReturns.gradeGood),
            enabled = !ui.busy,
            icon = Icons.Outlined.Print,
            caption = stringResource(R.string.ret_cart_print_hint),
            loading = ui.busy,
        )
        // The secondary action is disabled while busy, but unlike the print button it shows no
        // loading state.
        RzButton(
            label = stringResource(R.string.ret_place_now),
            onClick = a.placeNow,
            kind = RzBtn.Ghost,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = RzReturns.gradeCell),
            enabled = !ui.busy,
        )
    }
}

/**
 * The format is day.month hours:minutes in the default locale; SummaryBody wraps the call in
 * remember, so the time is fixed at first composition and does not change on recomposition.
 */
private fun nowLabel(): String =
    SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(Date())
