/*
 * Draws the cart rows of the returns put-away screen and a shimmer skeleton shown in their place.
 * placeText picks the destination label that PutawayRow shows at the right edge of each card.
 * PutawayRow sends a tap to actions.pick, and for a card with no sticker that is not done it also
 * shows a button that calls actions.printSticker. The done and waiting flags both dim a card and
 * block its tap, while current only changes the border. PutawaySkeleton reuses the row height,
 * padding and photo size of PutawayRow, with grey bars in place of text.
 */
package store.denco.assembler.feature.wms.returns

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp

import store.denco.assembler.R
import store.denco.assembler.data.wms.ReturnCardDto
import store.denco.assembler.ui.component.photoFrame
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzReturns
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.accTx
import store.denco.assembler.ui.theme.sub
import store.denco.assembler.ui.theme.rzDanger
import store.denco.assembler.ui.theme.rzPalette

/**
 * SK_HEAD, SK_L1 and SK_L3 are width fractions for the skeleton bars. The header bar is 30% wide,
 * and the first and third lines of each row are 50% and 70% wide. SK_ROWS is how many placeholder
 * cards are drawn.
 */
private const val SK_HEAD = 0.3f
private const val SK_L1 = 0.5f
private const val SK_L3 = 0.7f
private const val SK_ROWS = 3

/** Куда едет товар — для строки: для дефекта «карантин», иначе код ячейки или код карго. */
@Composable
fun placeText(c: ReturnCardDto): String? = when {
    // The defect check comes first, so a defect card shows the quarantine word even if it has a
    // location.
    c.isDefect -> stringResource(R.string.ret_pc_quarantine_word)
    // With a location, its code wins and a null code falls back to handlingUnitCode. The result
    // can still be null, and then PutawayRow draws no place text at all.
    c.location != null -> c.location.code
        ?: c.handlingUnitCode
    else -> c.handlingUnitCode
}

/** Одна карта в общей колонке сегмента. Тап → pick; «без стикера» — кнопка печати стикера. */
@Composable
fun PutawayRow(
    dto: ReturnCardDto,
    actions: PutawayActions,
    done: Boolean = false,
    current: Boolean = false,
    waiting: Boolean = false,
) {
    val p = rzPalette()
    // The verdict word and tone from gradeVerdict fill the main tag, except for cards whose status
    // is missing.
    val (verdictWord, vTone) = gradeVerdict(dto)
    Column(verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
        // Dimming and the disabled click use the same done-or-waiting condition, so a card that
        // looks faded can never fire pick. A current card only swaps its border to the accent
        // colour.
        RzCard(
            modifier = Modifier
                .fillMaxWidth()
                .alpha(if (done || waiting) RzReturns.doneAlpha else 1f)
                .clickable(enabled = !done && !waiting) { actions.pick(dto) },
            p,
            borderColor = if (current) p.accSolid else p.line,
        ) {
            Row(
                Modifier.fillMaxWidth().heightIn(min = RzReturns.cartRow).padding(Rz.spaceSm),
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RzPhoto(
                    dto.photoUrl,
                    RzReturns.miniPhoto,
                    RzReturns.thumbRadius,
                )
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
                    // Инфо-ряд идентичности, переносится по строкам.
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                        verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
                        itemVerticalAlignment = Alignment.CenterVertically,
                    ) {
                        ReturnsMpLogo(dto.marketplace, RzReturns.mpLogoRow)
                        dto.clientName?.let { Text(it, color = p.t3, style = RzText.cab) }
                        // status == missing → тег missing; иначе вердикт.
                        val (tagWord, tagTone) = if (dto.status == "missing") {
                            stringResource(R.string.ret_pc_missing_tag) to VerdictTone.Work
                        } else verdictWord to vTone
                        VerdictPill(tagWord, tagTone)
                        // The no-sticker pill depends only on noSticker, unlike the print button
                        // below, which also needs !done. A done card without a sticker therefore
                        // keeps the pill but has no button.
                        if (dto.noSticker()) VerdictPill(stringResource(R.string.ret_pc_nosticker), VerdictTone.Work)
                        if (waiting) VerdictPill(stringResource(R.string.ret_waiting_tag), VerdictTone.Work)
                    }
                    // Без ограничения строк: полное имя, затем короткий код моноширинным.
                    Text(dto.productName ?: dto.skuCode ?: "", color = p.text, style = RzText.nmFull)
                    // The short code is drawn only when present, so rows without one lose that
                    // line and become shorter.
                    dto.shortCode?.let { Text(it, color = p.t3, style = RzText.monoLine) }
                }
                // softWrap false with maxLines 1 keeps the cell or cargo code on a single line.
                // The weighted column to the left absorbs the remaining width. Defect rows draw
                // the quarantine word in the danger colour.
                placeText(dto)?.let {
                    Text(
                        it,
                        color = if (dto.isDefect) rzDanger() else p.text,
                        softWrap = false,
                        maxLines = 1,
                        style = RzText.monoLineBold,
                    )
                }
            }
        }
        // Нет стикера и не готово → кнопка печати стикера на всю ширину.
        if (dto.noSticker() && !done) {
            // The button is a sibling of the card in the outer column, so it sits below the card
            // and is not covered by the card's alpha or click handler.
            RzButton(
                label = stringResource(R.string.ret_pc_nosticker_print),
                onClick = { actions.printSticker(dto) },
                kind = RzBtn.Accent,
                modifier = Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeCell),
                icon = Icons.Outlined.Print,
            )
        }
    }
}

/** Полоса-плейсхолдер шиммера. */
@Composable
private fun SkBar(
    widthFraction: Float,
    h: Dp = RzReturns.skLine,
) {
    // The width fraction applies to the parent's width. Inside a skeleton row, SK_L1 = 0.5 fills
    // half of the weighted column beside the photo, not half the card.
    Box(
        Modifier
            .fillMaxWidth(widthFraction)
            .height(h)
            .clip(RoundedCornerShape(Rz.chipRadius))
            .background(rzPalette().overlay),
    )
}

/** Shimmer-каркас: общий RzBody + RzPanel. */
@Composable
fun ColumnScope.PutawaySkeleton(withHeader: Boolean) {
    // The ColumnScope receiver places RzBody and then RzPanel directly in the caller's column, in
    // that order.
    val p = rzPalette()
    RzBody {
        if (withHeader) {
            // The optional header draws a bar half the button height at 30% width, then a
            // full-width bar of progress height.
            SkBar(SK_HEAD, Rz.btnH / 2)
            SkBar(1f, Rz.progressH)
        }
        // Плашка с заголовком каркаса.
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = RzReturns.callout)
                .clip(RoundedCornerShape(Rz.noticeRadius))
                .background(p.accBg)
                .padding(horizontal = Rz.spaceSm),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(stringResource(R.string.ret_pc_sk_title), color = p.text, style = RzText.nmCard)
        }
        // Each placeholder card copies the PutawayRow layout: minimum height cartRow, spaceSm
        // padding, and a weighted text column.
        repeat(SK_ROWS) {
            RzCard(Modifier.fillMaxWidth(), p) {
                Row(
                    Modifier.fillMaxWidth().heightIn(min = RzReturns.cartRow).padding(Rz.spaceSm),
                    horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // This box takes the place of RzPhoto with the same photoFrame size and thumb
                    // radius, so swapping in real rows keeps the photo column the same width.
                    Box(
                        Modifier
                            .photoFrame(RzReturns.miniPhoto)
                            .clip(RoundedCornerShape(RzReturns.thumbRadius))
                            .background(p.overlay),
                    )
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
                        SkBar(SK_L1)
                        SkBar(1f)
                        SkBar(SK_L3)
                    }
                }
            }
        }
    }
    // Нижняя панель каркаса.
    RzPanel {
        // The bottom panel shows only a fixed text string in the accent text colour.
        Text(stringResource(R.string.ret_pc_panel_cargo), color = rzPalette().accTx, style = RzText.sub)
    }
}
