/*
 * Compose building blocks for the returns intake screens: a failure notice, an offline strip, ±
 * step buttons, full and mini return cards, verdict text and a loading skeleton. ReturnCardBody
 * draws the marketplace logo, the kind pill (label from kindLabelRes) and the AcceptQty counter,
 * which is built from StepButton. MiniCard shows the pill pair that verdictOf computes from
 * ReturnsUi. CardSkeleton copies the card layout with bars whose widths come from the SK_
 * constants. Each composable reads colours from rzPalette() during composition and holds no state
 * of its own; the quantity is always owned by the caller.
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role

import store.denco.assembler.R
import store.denco.assembler.data.wms.ReturnCardDto
import store.denco.assembler.feature.wms.hunt.HuntFailure
import store.denco.assembler.feature.wms.hunt.text
import store.denco.assembler.ui.component.photoFrame
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzReturns
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Widths of the skeleton bars, as fractions of the parent width passed to fillMaxWidth; each
 * constant is used by one bar in CardSkeleton.
 */
private const val SK_KIND = .8f
private const val SK_L2 = .92f
private const val SK_L3 = .96f
private const val SK_L4 = .6f
private const val SK_LOGO = .2f
private const val SK_WHO = .6f
/**
 * Alpha of a disabled StepButton; it dims the background, the border and the symbol together.
 */
private const val STEP_OFF = .4f

// Отказ на экране приёма: офлайн → иконка WifiOff, иначе ErrorOutline; кнопка повтора — только если задан onRetry.
@Composable
fun ReturnsFailure(
    failure: HuntFailure,
    onRetry: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    val icon = if (failure.kind == HuntFailure.Kind.Offline) Icons.Outlined.WifiOff else Icons.Outlined.ErrorOutline
    RzNotice(stringResource(R.string.ret_fail_title), icon, warn = true, modifier = modifier) {
        // The message comes from the text() extension imported from the hunt package, so it reads
        // the same as on that screen.
        Text(failure.text(), color = rzPalette().text, style = RzText.why)
        if (onRetry != null) RzButton(stringResource(R.string.ret_retry), onRetry, RzBtn.Ghost, Modifier, true)
    }
}

// Спокойная строка под формой: сети нет, действие поставлено в очередь.
@Composable
fun ReturnsQueuedStrip(text: String = stringResource(R.string.ret_offline_queued)) {
    val p = rzPalette()
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = rzDev().pad, vertical = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content description is null, so the icon is decorative and only the text next to it
        // is announced.
        Icon(Icons.Outlined.WifiOff, null, modifier = Modifier.size(Rz.iconSm), tint = p.warn)
        Text(text, color = p.text, style = RzText.why)
    }
}

// Тип возврата → строка. Неизвестный тип → null: пилюля просто не рисуется.
fun kindLabelRes(kind: String?): Int? = when (kind) {
    "non_pickup" -> R.string.ret_kind_non_pickup
    "after_purchase" -> R.string.ret_kind_after_purchase
    else -> null
}

// Кнопка ± со скруглением btnSmRadius. Disabled → приглушённая (alpha STEP_OFF) и ненажимаемая.
@Composable
fun StepButton(
    symbol: String,
    description: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.btnSmRadius)
    Box(
        modifier = Modifier
            .size(RzReturns.stepBtn)
            .alpha(if (enabled) 1f else STEP_OFF)
            // clip до background, border и clickable: фон и отклик — по форме.
            .clip(shape)
            .background(p.overlay)
            .border(Rz.hairline, p.line2, shape)
            .clickable(enabled = enabled, role = Role.Button, onClickLabel = description, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Text(symbol, color = p.text, style = RzText.btn) }
}

@Composable
private fun KindPill(kind: String?) {
    // The early return emits nothing, so the spacedBy column adds no gap for a missing pill.
    val labelRes = kindLabelRes(kind) ?: return
    val p = rzPalette()
    // Only after_purchase uses the warn colours; non_pickup uses the accent colours.
    val accent = kind == "after_purchase"
    Text(
        stringResource(labelRes),
        modifier = Modifier
            .clip(RoundedCornerShape(Rz.radiusFull))
            .background(if (accent) p.warnBg else p.accBg)
            .padding(horizontal = Rz.pillPadH, vertical = Rz.pillPadV),
        color = if (accent) p.warn else p.acc,
        style = RzText.pill,
    )
}

// Карточка единицы возврата: фото, лого маркетплейса, тип возврата, клиент, название, SKU и стикер.
//
// [onQty] задан и в коробке больше одной штуки → под фото счётчик «принято/всего» с кнопками ±;
// [qty] == null → счётчик показывает всё количество коробки.
@Composable
fun ReturnCardBody(
    card: ReturnCardDto,
    qty: Int? = null,
    onQty: ((Int) -> Unit)? = null,
    compact: Boolean = false,
) {
    val p = rzPalette()
    val dev = rzDev()
    RzCard(Modifier.fillMaxWidth(), p) {
        Column(Modifier.padding(Rz.noticePad), verticalArrangement = Arrangement.spacedBy(Rz.spaceSm)) {
            Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm), verticalAlignment = Alignment.Top) {
                // Без URL под фото выводится подпись «фото нет».
                Column(
                    verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    RzPhoto(
                        url = card.photoUrl,
                        size = when {
                            compact -> RzReturns.cardPhotoMulti
                            dev.wide -> RzReturns.cardPhotoWide
                            else -> RzReturns.cardPhoto
                        },
                        radius = Rz.photoPosRadius,
                    )
                    if (card.photoUrl == null) Text(stringResource(R.string.ret_photo_none), color = p.t3, style = RzText.cab)
                }
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                    horizontalAlignment = Alignment.Start,
                ) {
                    ReturnsMpLogo(card.marketplace)
                    KindPill(card.returnKind)
                    // A null client name emits no Text, and so no empty line.
                    card.clientName?.let { Text(it, color = p.text, style = RzText.nmCard) }
                    // Счётчик — только если коробку есть смысл делить: при одной штуке его нет.
                    if ((card.qty > 1) && (onQty != null)) {
                        // The component sends only a step of ±1 to onQty; the caller must apply it
                        // and pass back the new qty. Example: card.qty = 5 and qty = null gives "5
                        // of 5", with "+" disabled.
                        AcceptQty(qty ?: card.qty, card.qty, onQty)
                    }
                }
            }
            // If productName is null, the no-name string is filled with skuCode, or with scanCode
            // when skuCode is null too.
            Text(card.productName ?: stringResource(R.string.ret_no_name, card.skuCode ?: card.scanCode), color = p.text, style = RzText.nmCard)
            card.skuCode?.let { Text(it, color = p.t2, style = RzText.monoLine) }
            // The order number is shown only through the sticker string, and only when it is
            // present.
            card.orderNumber?.let { Text(stringResource(R.string.ret_sticker, it), color = p.t3, style = RzText.cab) }
        }
    }
}

// «Принято n из max» с кнопками ±: onQty получает шаг −1 или +1; «−» гаснет на 1, «+» — на max.
@Composable
private fun AcceptQty(
    qty: Int,
    max: Int,
    onQty: (Int) -> Unit,
) {
    val p = rzPalette()
    Column(
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(stringResource(R.string.ret_qty_label), color = p.t3, style = RzText.cab)
        Row(
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When qty = 1 and max = 3, "−" is disabled and "+" is enabled; once the caller brings
            // qty to 3, "+" turns off too. The lower bound is 1, so the counter never offers zero.
            StepButton("−", stringResource(R.string.ret_extra_minus), enabled = qty > 1) { onQty(-1) }
            Text(
                stringResource(R.string.ret_qty_of, qty, max),
                color = p.text,
                style = RzText.monoLineBold,
            )
            StepButton("+", stringResource(R.string.ret_extra_plus), enabled = qty < max) { onQty(1) }
        }
    }
}

// Компактная карточка: фото, пилюля вердикта (и [tag] рядом тоном Work) и название товара.
@Composable
fun MiniCard(
    card: ReturnCardDto,
    verdict: String,
    tone: VerdictTone,
    compact: Boolean = false,
    tag: String? = null,
) {
    val p = rzPalette()
    RzCard(Modifier.fillMaxWidth(), p) {
        Row(
            Modifier.padding(if (compact) Rz.spaceXs else Rz.noticePad), horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RzPhoto(
                card.photoUrl,
                if (compact) RzReturns.miniPhotoCompact else RzReturns.miniPhoto,
                radius = RzReturns.thumbRadius,
            )
            Column(
                Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs), verticalAlignment = Alignment.CenterVertically) {
                    VerdictPill(verdict, tone)
                    // The tag always uses the Work tone, whatever the main verdict tone is.
                    tag?.let { VerdictPill(it, VerdictTone.Work) }
                }
                // The name falls back from productName to skuCode and then to an empty string, so
                // the row keeps its place even with no text.
                Text(card.productName ?: card.skuCode ?: "", color = p.text, style = RzText.nmFull)
            }
        }
    }
}

// Вердикт единицы и тон пилюли по grade: good → Ok, good_package → Work, иначе Bad с причиной
// (подпись из справочника причин, если код найден, иначе сам код).
@Composable
fun verdictOf(ui: ReturnsUi): Pair<String, VerdictTone> = when (ui.grade) {
    "good" -> stringResource(R.string.ret_verdict_good) to VerdictTone.Ok
    "good_package" -> stringResource(R.string.ret_verdict_work) to VerdictTone.Work
    else -> stringResource(
        R.string.ret_verdict_bad,
        ui.reasons.firstOrNull { it.code == ui.branchReason() }?.label ?: ui.branchReason() ?: "",
    ) to VerdictTone.Bad
}

/**
 * A single grey bar of height skLine; it spans the given fraction of the parent width, where 1f is
 * the full width.
 */
@Composable
private fun SkBar(fraction: Float) {
    Box(
        Modifier
            .fillMaxWidth(fraction)
            .height(RzReturns.skLine)
            .clip(RoundedCornerShape(Rz.chipRadius))
            .background(rzPalette().overlay),
    )
}

// Скелет: та же рамка карточки, что у загруженной, только полосы вместо текста.
@Composable
fun ColumnScope.CardSkeleton() {
    val p = rzPalette()
    RzBody {
        RzCard(Modifier.fillMaxWidth(), p) {
            Column(Modifier.padding(Rz.noticePad), verticalArrangement = Arrangement.spacedBy(Rz.spaceSm)) {
                Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm), verticalAlignment = Alignment.Top) {
                    // The photo box picks its size like ReturnCardBody but without the compact
                    // branch, so it matches only a non-compact card.
                    Box(Modifier.photoFrame(if (rzDev().wide) RzReturns.cardPhotoWide else RzReturns.cardPhoto).clip(RoundedCornerShape(Rz.photoPosRadius)).background(p.overlay))
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Rz.spaceXs), horizontalAlignment = Alignment.Start) {
                        SkBar(SK_LOGO); SkBar(SK_KIND); SkBar(SK_WHO) // маркетплейс · тип · клиент
                    }
                }
                // The first bar spans the full width and the last spans 0.6 of it.
                for (fraction in listOf(1f, SK_L2, SK_L3, SK_L4)) SkBar(fraction) // строки под фото
            }
        }
    }
    // An empty RzPanel with RzReturns.panelTall follows the body, so this panel frame is also
    // drawn while loading.
    RzPanel(RzReturns.panelTall) {}
}
