/*
 * Builds the Compose pieces of the box-packing screen for one supply: a top bar with layout
 * progress and connection state, a plate for the current box, a next-step hint, a plate for the
 * last operation's result, a stock chip and a bottom dock of actions. Each piece reads `BoxesUi`
 * or `BoxSession` and reports taps only through the lambdas or `BoxActions` passed in, holding no
 * state of its own. Several pieces switch to a compact variant when the system font scale reaches
 * `LARGE_FONT` or the screen is narrower than `NARROW_DP`. Fixed-height slots for the offline
 * strip and the empty result keep the screen from jumping when content appears or disappears.
 */
@file:JvmName("BoxPartsFile")

package store.denco.assembler.feature.wms.boxes

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import store.denco.assembler.R
import store.denco.assembler.feature.wms.receive.fmtQty
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Compared with `>=` against `LocalDensity.fontScale`, so at exactly 1.25 the compact variants
 * already apply: dot-only connection chip, stacked result plate and short dock labels.
 */
private const val LARGE_FONT = 1.25f // порог системного «крупного шрифта»
/**
 * Compared with strict `<` against `screenWidthDp`, so a 340 dp screen still counts as wide; only
 * `BoxDock` checks the width.
 */
private const val NARROW_DP = 340 // ширина экрана, ниже которой экран считается узким

// Подпись маркетплейса по коду из поставки.
fun mpName(mp: String?): Int? = when (mp) {
    "wb" -> R.string.bx_mp_wb; "ym" -> R.string.bx_mp_ym; "ozon" -> R.string.bx_mp_ozon; else -> null
}

// Шапка поставки: прогресс раскладки, площадка и склад, связь; офлайн — полоса с очередью.
@Composable
fun BoxSupplyBar(ui: BoxesUi, onBack: () -> Unit, onQueue: () -> Unit, onStock: () -> Unit = {}) {
    // A null layout means nothing to show yet: progress falls back to the "none" text, the supply
    // line is hidden and the bar fraction stays 0.
    val layout = ui.layout
    // Computed once here from the font scale and handed down, so the chip does not read the
    // density itself.
    val dotOnly = LocalDensity.current.fontScale >= LARGE_FONT
    Surface(color = WarehouseTokens.stockGround) {
        Column {
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.boxBar),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack, modifier = Modifier.size(Dimens.targetMin)) {
                    Icon(painterResource(R.drawable.ic_back_arrow), contentDescription = stringResource(R.string.cd_back))
                }
                // The whole middle column is the tap target for `onStock`; with its default empty
                // lambda it is still clickable but does nothing.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable(onClick = onStock)
                        .padding(vertical = Dimens.spaceXxs),
                ) {
                    // Both counts go through `fmtQty` before being put into the progress string,
                    // e.g. placed 12 of planned 40.
                    val progress = if (layout == null) stringResource(R.string.bx_progress_none)
                        else stringResource(R.string.bx_progress, fmtQty(layout.placed), fmtQty(layout.planned))
                    Text(progress, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold), color = WarehouseTokens.stockInk)
                    val supply = layout?.snapshot?.supply
                    val market = mpName(supply?.marketplace)?.let { stringResource(it) }
                    // Only present parts are joined: marketplace "ozon" with a warehouse name
                    // gives "<Ozon label> · <name>", an unknown code gives just the name, and with
                    // neither the result is empty and the next line shows nothing.
                    val supplyLine = listOfNotNull(market, supply?.warehouseName).joinToString(" · ")
                    if (supplyLine.isNotBlank()) Text(supplyLine, style = MaterialTheme.typography.bodySmall, color = WarehouseTokens.stockInkSecondary)
                }
                OnlineChip(online = ui.online, dotOnly = dotOnly)
            }
            // The `planned <= 0` guard avoids dividing by zero; an overfilled layout, e.g. placed
            // 12 of planned 8, gives 1.5, which the indicator clamps to 1.
            val fraction = if (layout == null || layout.planned <= 0) 0f else layout.placed.toFloat() / layout.planned
            LinearProgressIndicator(
                progress = { fraction.coerceIn(0f, 1f) },
                color = WarehouseTokens.stockAccent,
                trackColor = WarehouseTokens.stockSpotlight,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.boxProgress),
            )
            // Слот полосы фиксированной высоты есть всегда; сама полоса видна только офлайн.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(Dimens.boxStrip),
            ) {
                // Only the strip's content is conditional, so going offline fills the reserved
                // slot instead of pushing the content below it down; tapping the strip calls
                // `onQueue`.
                if (!ui.online) {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .height(Dimens.boxStrip)
                            .background(WarehouseTokens.stockAttentionContainer)
                            .clickable(onClick = onQueue)
                            .padding(horizontal = Dimens.spaceSm),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A positive queue size is put into the formatted string; zero, or any
                        // non-positive value, uses the separate zero-count text.
                        val text = if (ui.queued > 0) stringResource(R.string.bx_offline_strip, ui.queued) else stringResource(R.string.bx_offline_strip_zero)
                        Text(text, style = MaterialTheme.typography.labelMedium, color = WarehouseTokens.stockAttentionInk, maxLines = 1)
                    }
                }
            }
        }
    }
}

// Индикатор связи: цветная точка и подпись «онлайн»; при крупном шрифте — только точка.
@Composable
private fun OnlineChip(online: Boolean, dotOnly: Boolean) {
    // The dot is always drawn; only its color shows the state, success ink online and queued ink
    // offline.
    val color = if (online) WarehouseTokens.stockSuccessInk else WarehouseTokens.stockQueuedInk
    Row(Modifier.padding(end = Dimens.spaceSm), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(Dimens.spaceXs).background(color, CircleShape))
        // Offline never gets a caption, only the colored dot; online shows the caption unless the
        // large-font dot-only mode is on.
        if (!dotOnly && online) {
            Text(
                stringResource(R.string.bx_online),
                style = MaterialTheme.typography.labelSmall,
                color = color,
                modifier = Modifier.padding(start = Dimens.spaceXxs),
            )
        }
    }
}

// Плашка текущей коробки: номер, тип, состав, общее количество.
@Composable
fun BoxPlate(s: BoxSession) {
    val layout = s.layout
    val open = s.open
    // The number comes from `openId` even when no box is open, and it is shown in both the "no
    // box" and the normal title.
    val num = boxNumber(layout, s.openId)
    // Only the exact string "PALLET" selects the pallet label; any other value is shown as a box.
    val typeRes = if (layout.snapshot.supply.boxType == "PALLET") R.string.bx_type_pallet else R.string.bx_type_box
    // Опорный товар — последний положенный, если он есть в открытой коробке, иначе последний в её составе.
    val refId = s.lastPut?.productId?.takeIf { open != null && layout.qty(open.id, it) > 0 }
        ?: open?.items?.lastOrNull()?.productId
    // When `ref` ends up null (no open box, or an open box with no items and no matching last
    // put), the plate falls back to the empty-line text below.
    val ref = layout.product(refId)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceXs),
        shape = RoundedCornerShape(Dimens.radiusMd),
        color = WarehouseTokens.stockSpotlight.copy(alpha = 0.5f),
        border = BorderStroke(Dimens.boxBorderOk, WarehouseTokens.stockBorder),
    ) {
        Row(
            Modifier
                .heightIn(min = Dimens.boxPlate)
                .padding(Dimens.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The title text depends on whether a box is open, but both variants show the
                    // same number.
                    val title = if (open == null) stringResource(R.string.bx_box_none, num.toString()) else stringResource(R.string.bx_box_title, num.toString())
                    Text(title, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold), color = WarehouseTokens.stockInk)
                    Text(stringResource(typeRes), modifier = Modifier.padding(start = Dimens.spaceXs), style = MaterialTheme.typography.labelMedium, color = WarehouseTokens.stockInkSecondary)
                }
                // A blank SKU code is treated as missing, so the product name is shown instead.
                val line = ref?.skuCode?.takeIf { it.isNotBlank() } ?: ref?.name
                Text(line ?: stringResource(R.string.bx_box_empty_line), style = MaterialTheme.typography.bodyMedium, color = WarehouseTokens.stockInk)
                // The reference product counts as one of the items, so only the others are
                // reported: an open box with 3 items gives 2, while 0 or 1 items give a value ≤ 0
                // and the line is hidden.
                val kinds = (open?.items?.size ?: 0) - 1
                if (kinds > 0) Text(stringResource(R.string.bx_box_kinds, kinds), style = MaterialTheme.typography.bodySmall, color = WarehouseTokens.stockInkSecondary)
            }
            // Shows the total quantity for `openId` with a "×" prefix, e.g. "×24", read from the
            // layout rather than summed from `open.items`.
            Text("×" + fmtQty(layout.total(s.openId)), modifier = Modifier.padding(start = Dimens.spaceXs), style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold), color = WarehouseTokens.stockInk)
        }
    }
}

// Подсказка следующего шага.
@Composable
fun BoxHint(s: BoxSession, awaitLabel: Boolean) {
    // `boxHint` returns the kind and a remaining quantity; `left` is only used by the `LeftToN`
    // text.
    val (kind, left) = boxHint(s, awaitLabel)
    // The `when` is exhaustive over `BoxHintKind`, so a new kind will not compile until it gets a
    // string here.
    val text = when (kind) {
        BoxHintKind.Scan -> stringResource(R.string.bx_hint_scan)
        BoxHintKind.LeftToN -> stringResource(R.string.bx_hint_left, fmtQty(left))
        BoxHintKind.StickLabel -> stringResource(R.string.bx_hint_label)
        BoxHintKind.Done -> stringResource(R.string.bx_hint_done)
    }
    Box(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.boxHint)
            .padding(horizontal = Dimens.spaceMd),
        contentAlignment = Alignment.CenterStart,
    ) {
        Text(text, style = MaterialTheme.typography.titleSmall, color = WarehouseTokens.stockAccentText)
    }
}

// Итог последней операции с необязательным действием; цвета и толщина рамки — по виду итога.
@Composable
fun BoxResultPlate(r: BoxResult?, onAction: () -> Unit) {
    // An empty spacer of the plate's minimum height is returned in place of the plate, so
    // appearing and clearing results do not shift the dock below.
    if (r == null) { Spacer(Modifier.height(Dimens.boxResult)); return } // пустой слот той же высоты
    // Each result kind picks its own container, ink and border width from the tokens; the same ink
    // is reused for the text, the border and the action button.
    val (container, ink, border) = when (r.kind) {
        BoxResultKind.Ok -> Triple(WarehouseTokens.stockSuccessContainer, WarehouseTokens.stockSuccessInk, Dimens.boxBorderOk)
        BoxResultKind.Warn -> Triple(WarehouseTokens.stockAttentionContainer, WarehouseTokens.stockAttentionInk, Dimens.boxBorderWarn)
        BoxResultKind.Err -> Triple(WarehouseTokens.stockErrorContainer, WarehouseTokens.stockErrorInk, Dimens.boxBorderErr)
    }
    // Local composables capture `r`, `ink` and `onAction`, so the wide and the normal arrangements
    // below render identical content and differ only in modifiers.
    @Composable fun info(mod: Modifier) {
        Column(modifier = mod) {
            Text(r.title, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold), color = ink)
            r.sub?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = ink) }
        }
    }
    @Composable fun action(mod: Modifier) {
        // With no action nothing is emitted, so the info column alone fills the plate.
        if (r.action != null) OutlinedButton(
            onClick = onAction,
            modifier = mod.heightIn(min = Dimens.targetMin),
            border = BorderStroke(Dimens.boxBorderOk, ink),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = ink), // цвет кнопки — как у итога
        ) { Text(stringResource(when (r.action) {
            // Maps each `BoxAction` to its button label; the click itself always goes to the
            // single `onAction`, so the caller must tell the actions apart by `r.action`.
            BoxAction.Undo -> R.string.bx_res_undo; BoxAction.Reopen -> R.string.bx_res_open; BoxAction.TakeOver -> R.string.bx_res_take
        }), style = MaterialTheme.typography.labelLarge) }
    }
    // Uses the same font threshold as the top bar; here it stacks the button under the text
    // instead of shortening labels.
    val wide = LocalDensity.current.fontScale >= LARGE_FONT
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceXs),
        shape = RoundedCornerShape(Dimens.radiusMd),
        color = container,
        border = BorderStroke(border, ink),
    ) {
        // Shared by both arrangements so the plate keeps the same minimum height and padding
        // whichever layout is used.
        val pad = Modifier
            .heightIn(min = Dimens.boxResult)
            .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs)
        if (wide) { // большой шрифт: кнопка действия уезжает под подпись, не ужимая текст
            Column(modifier = pad) {
                info(Modifier.fillMaxWidth())
                action(Modifier.padding(top = Dimens.spaceXxs))
            }
        } else {
            Row(modifier = pad, verticalAlignment = Alignment.CenterVertically) {
                // Weight 1 gives the text all the width left after the button, so long titles wrap
                // instead of pushing the button out.
                info(Modifier.weight(1f))
                action(Modifier.padding(start = Dimens.spaceXs))
            }
        }
    }
}

// Кнопка состава набора со счётчиком.
@Composable
fun BoxStockChip(count: Int, onClick: () -> Unit) {
    // Sits on a white surface with a minimum touch height of `targetMin`; `count` is only inserted
    // into the label string, not checked.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .padding(horizontal = Dimens.spaceXs, vertical = Dimens.spaceXxs)
            .heightIn(min = Dimens.targetMin),
        shape = RoundedCornerShape(Dimens.radiusLg),
        color = Color.White,
        border = BorderStroke(Dimens.boxBorderOk, WarehouseTokens.stockBorder),
    ) {
        Box(Modifier.padding(horizontal = Dimens.spaceMd), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.bx_stock_chip, count), style = MaterialTheme.typography.labelLarge, color = WarehouseTokens.stockInk)
        }
    }
}

// Док: «ещё», количество и главное действие — добить остаток, новая коробка или закрыть текущую.
@Composable
fun BoxDock(s: BoxSession, a: BoxActions) {
    // A non-null remainder from `packRest` takes priority over every other state of the primary
    // button, both in its label and in enabling it.
    val remaining = packRest(s)
    val open = s.open
    // "Close" makes sense only for an open box that already holds something; an open box with
    // total 0 has nothing to close.
    val canClear = open != null && s.layout.total(open.id) > 0
    // Крупный шрифт или узкий экран → короткая надпись основного действия.
    val compact = LocalDensity.current.fontScale >= LARGE_FONT ||
        LocalConfiguration.current.screenWidthDp < NARROW_DP
    Surface(color = Color.White, border = BorderStroke(Dimens.boxBorderOk, WarehouseTokens.stockBorder)) {
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.boxDock)
                .padding(horizontal = Dimens.spaceXs, vertical = Dimens.spaceXs),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weights 0.5, 1.1 and 1.4 split the free row width in the ratio 5:11:14 between
            // "more", quantity and the primary action.
            OutlinedButton(
                onClick = a.onMore,
                modifier = Modifier
                    .height(Dimens.boxDockBtn)
                    .weight(0.5f),
                contentPadding = PaddingValues(Dimens.boxNoPad),
            ) {
                Icon(painterResource(R.drawable.ic_more), contentDescription = stringResource(R.string.cd_more))
            }
            // Enabled only with an open box and a recorded last put, since the quantity applies to
            // that last put.
            OutlinedButton(
                onClick = a.onQty,
                modifier = Modifier
                    .height(Dimens.boxDockBtn)
                    .weight(1.1f),
                enabled = open != null && s.lastPut != null,
                contentPadding = PaddingValues(horizontal = Dimens.spaceXxs),
            ) {
                Text(stringResource(R.string.bx_dock_qty), style = MaterialTheme.typography.labelLarge, maxLines = 1)
            }
            // The primary button is disabled only in one case: an open box with total 0 and no
            // remainder to pack; for example, with no box open it stays enabled to start a new
            // one.
            val canAct = remaining != null || open == null || canClear
            Button(
                onClick = a.onPrimary,
                enabled = canAct,
                colors = ButtonDefaults.buttonColors(
                    containerColor = WarehouseTokens.stockAccent,
                ),
                contentPadding = PaddingValues(horizontal = Dimens.spaceXxs),
                modifier = Modifier
                    .height(Dimens.boxDockBtn)
                    .weight(1.4f),
            ) {
                // Label priority matches `canAct`: pack the remainder, else open a new box, else
                // close the current one; only the last two have short forms for `compact`.
                val label = when {
                    remaining != null -> stringResource(R.string.bx_dock_pack, fmtQty(remaining))
                    open == null -> stringResource(if (compact) R.string.bx_dock_new_short else R.string.bx_dock_new)
                    else -> stringResource(if (compact) R.string.bx_dock_close_short else R.string.bx_dock_close)
                }
                // `maxLines = 1` keeps the dock height fixed, which is why narrow screens and
                // large fonts switch to the short labels.
                Text(label, style = MaterialTheme.typography.labelLarge, maxLines = 1)
            }
        }
    }
}
