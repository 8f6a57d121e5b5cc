/*
 * Bottom sheets for the rozysk screens: the full product name, the "nowhere" escalation,
 * confirming a reserve release, and picking a location when the item is not on a shelf. Each sheet
 * wraps its content in RzSheet and takes its colours from rzPalette. User choices go to callbacks
 * on RzActions, or to onClose for the name sheet. The sheets read the state objects passed in and
 * hold no logic beyond display fallbacks. ShelflessSheet alone keeps local UI state, for pad mode
 * and the typed code.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Backspace
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.component.rz.RzSheet
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/** Размер заголовка листа снятия резерва, sp. */
private const val REL_TITLE = 19

/** Полное название — длинное, читается целиком. */
@Composable
fun FullNameSheet(pos: RozyskPosition, onClose: () -> Unit) {
    // Both dismissing the sheet and the close button call onClose. A null productName shows an
    // empty line instead of failing.
    val p = rzPalette()
    RzSheet(onClose) {
        Text(stringResource(R.string.wms_sku_section_full_name), style = RzText.sheetTitle, color = p.text)
        Text(pos.productName.orEmpty(), style = RzText.sheetBody, color = p.text)
        ProductChips(pos)
        RzButton(stringResource(R.string.action_close), onClose, RzBtn.Neutral, Modifier.fillMaxWidth())
    }
}

/**
 * Dismissing the sheet and the "more" button both call cancelNowhere. The send button is disabled
 * while pos.escalating is true, so confirmNowhere cannot be triggered again while an escalation is
 * running. A non-null actionFailure is shown in the warning colour above the buttons.
 */
@Composable
fun NowhereSheet(pos: RzPositionState, a: RzActions) {
    val p = rzPalette()
    RzSheet(a.cancelNowhere) {
        Text(stringResource(R.string.rz_nowhere_title), style = RzText.sheetTitle, color = p.text)
        Text(stringResource(R.string.rz_nowhere_body), style = RzText.sheetBody, color = p.t2)
        pos.actionFailure?.let { Text(it.text(), style = RzText.hint, color = p.warn) }
        RzButton(stringResource(R.string.rz_nowhere_send), a.confirmNowhere, RzBtn.Amber,
            Modifier.fillMaxWidth(), enabled = !pos.escalating)
        RzButton(stringResource(R.string.rz_nowhere_more), a.cancelNowhere, RzBtn.Neutral, Modifier.fillMaxWidth())
    }
}

/** Подтверждение снятия позиции; показывается, пока задан releaseAsk. */
@Composable
fun ReleaseSheet(order: RzOrderState, a: RzActions) {
    // When releaseAsk is null the function returns before RzSheet, so nothing at all is composed.
    val p = rzPalette(); val ask = order.releaseAsk ?: return
    // Line count fallback: linesTotal, then the number of positions, then 1 when no order is
    // loaded.
    val total = order.order?.linesTotal ?: order.order?.positions?.size ?: 1
    // Positions left after this one is released. For example, total 5 gives 4. Total 1 would give
    // 0 but is raised to 1, so the plural below never receives zero.
    val rest = (total - 1).coerceAtLeast(1)
    // The marketplace number comes from the loaded order, otherwise from the preview. If both are
    // null, an empty string goes into rz_tr_rel_need.
    val mp = order.order?.mpOrderNumber ?: order.preview?.mpOrderNumber
    // Dismissing calls askRelease(null), which clears releaseAsk and hides the sheet through the
    // early return above. The height is capped at Rz.releaseSheetMaxH.
    RzSheet({ a.askRelease(null) }, maxH = Rz.releaseSheetMaxH) {
        Text(stringResource(R.string.rz_tr_rel_title), style = RzText.sheetTitle.copy(fontSize = REL_TITLE.sp), color = p.text)

        // Контент прокручивается, кнопки действий — вне прокрутки (вне Column).
        Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
            // Предпросмотр подтверждаемой позиции.
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(Rz.btnSmRadius)).background(p.well)
                .padding(Rz.spaceXs), horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                verticalAlignment = Alignment.CenterVertically) {
                RzPhoto(ask.imageUrl, Rz.queuePhoto, Rz.btnSmRadius)
                Column(Modifier.weight(1f)) {
                    // The title falls back to skuCode when productName is null or blank. If both
                    // are null the title is empty.
                    val proj = ask.productName.orEmpty().ifBlank { ask.skuCode.orEmpty() }
                    // The size suffix is added only when ask.size is non-null. It is written as "
                    // · " plus the formatted size chip.
                    val size = ask.size?.let { " · ${stringResource(R.string.rz_chip_size, it)}" }.orEmpty()
                    Text("$proj$size", style = RzText.nmFull, color = p.text)
                    // qtyLeft is both the plural selector and the number shown, e.g. 3 selects the
                    // "few" form and prints 3.
                    Text(stringResource(
                        R.string.rz_tr_rel_need, pluralStringResource(R.plurals.units_pieces, ask.qtyLeft, ask.qtyLeft), mp.orEmpty()),
                        style = RzText.cab, color = p.t2)
                }
            }
            // Предупреждение.
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(Rz.btnSmRadius))
                .background(p.warnBg).border(Rz.hairline, p.warnSolid,
                    RoundedCornerShape(Rz.btnSmRadius)).padding(Rz.spaceSm),
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                verticalAlignment = Alignment.Top) {
                Icon(Icons.Outlined.Warning, null, Modifier.size(Rz.iconSm), tint = p.warn)
                Column {
                    Text(stringResource(R.string.rz_tr_rel_warn_b), style = RzText.nmFull.copy(fontWeight = FontWeight.W700), color = p.text)
                    Text(stringResource(R.string.rz_tr_rel_warn), style = RzText.why, color = p.t2)
                }
            }
            // rest is passed twice, once to pick the plural form and once as the format argument.
            Text(pluralStringResource(R.plurals.rz_tr_rel_rest, rest, rest), style = RzText.why, color = p.t2)
            order.actionFailure?.let { Text(it.text(), style = RzText.hint, color = p.warn) }
        }
        // The label includes qtyLeft. The button is disabled while order.busy is true, so
        // confirmRelease cannot fire twice during one request.
        RzButton(stringResource(R.string.rz_tr_rel_do, ask.qtyLeft),
            a.confirmRelease, RzBtn.Amber, Modifier.fillMaxWidth(), enabled = !order.busy)
        // "Keep" behaves like dismissal: it clears releaseAsk through askRelease(null).
        RzButton(stringResource(R.string.rz_tr_rel_keep), { a.askRelease(null) }, RzBtn.Neutral, Modifier.fillMaxWidth())
    }
}

/** Плитка выбора: заголовок и необязательная подпись, фон — p.overlay. */
@Composable
private fun TileButton(title: String, sub: String?, onClick: () -> Unit) {
    val p = rzPalette()
    // clickable comes after clip and before padding. The padded area is therefore part of the tap
    // target, and the ripple is clipped to the rounded shape. heightIn keeps a minimum height of
    // Rz.btnH even with no subtitle.
    Column(
        Modifier.fillMaxWidth().heightIn(min = Rz.btnH).clip(RoundedCornerShape(Rz.btnRadius))
            .background(p.overlay)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Rz.spaceMd, vertical = Rz.spaceSm),
        verticalArrangement = Arrangement.Center,
    ) {
        Text(title, style = RzText.btn, color = p.text)
        sub?.let { Text(it, style = RzText.cab, color = p.t2) }
    }
}

/** Выбор места, если товар не на полке: ячейка по коду или зона приёмки/возвратов. */
@Composable
fun ShelflessSheet(find: RzFindState, a: RzActions) {
    val p = rzPalette()
    // Both values are remembered only while the sheet is composed. Closing and reopening the sheet
    // starts again from the tile list with an empty code.
    var padOpen by remember { mutableStateOf(false) }
    var code by remember { mutableStateOf("") }
    RzSheet(a.closeShelfSheet) {
        Text(stringResource(R.string.rz_shelf_no_label), style = RzText.sheetTitle, color = p.text)
        // Two modes. The tile list offers cell entry and the zones, and the pad is used to type a
        // cell code.
        if (!padOpen) {
            Text(stringResource(R.string.rz_shelfless_ask), style = RzText.sheetBody, color = p.t2)
            TileButton(stringResource(R.string.rz_shelfless_cell),
                stringResource(R.string.rz_shelfless_cell_sub)) { padOpen = true }
            // Zone tiles appear only when their codes are non-null. Tapping one passes that zone
            // code straight to pickShelf.
            find.receivingCode?.let { TileButton(stringResource(R.string.rz_zone_receiving), null) { a.pickShelf(it) } }
            find.returnsCode?.let { TileButton(stringResource(R.string.rz_zone_returns), null) { a.pickShelf(it) } }
            RzButton(stringResource(R.string.rz_shelfless_back), a.closeShelfSheet, RzBtn.Ghost, Modifier.fillMaxWidth(), true)
        } else {
            // While code is empty, the placeholder is shown in the dimmer t3 colour.
            Text(code.ifEmpty { stringResource(R.string.rz_pad_placeholder) }, style = RzText.code28,
                color = if (code.isEmpty()) p.t3 else p.text)
            // Each key appends its label to code. Backspace removes the last character, and on an
            // empty code dropLast leaves it empty.
            CellPad(onKey = { code += it }, onBack = { code = code.dropLast(1) })
            // Enabled only when at least one character has been typed. The string is passed
            // exactly as typed, e.g. "12.3".
            RzButton(stringResource(R.string.rz_pad_done), { a.pickShelf(code) }, RzBtn.Ok,
                Modifier.fillMaxWidth(), enabled = code.isNotEmpty())
            // Returns to the tile list but keeps the typed code, so reopening the pad shows it
            // again.
            RzButton(stringResource(R.string.action_back), { padOpen = false }, RzBtn.Ghost, Modifier.fillMaxWidth(), true)
        }
    }
}

/** Цифровой блок для кода ячейки: цифры, «.» и «⌫». */
private val PAD_ROWS = listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf(".", "0", "⌫"))

/**
 * Four rows of three keys with equal weights fill the width evenly. "⌫" calls onBack, and every
 * other key calls onKey with its own label, so the label and the emitted character are the same.
 */
@Composable
private fun CellPad(onKey: (String) -> Unit, onBack: () -> Unit) {
    val p = rzPalette()
    Column(verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
        PAD_ROWS.forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs), verticalAlignment = Alignment.Top) {
                row.forEach { k ->
                    Box(
                        Modifier.weight(1f).heightIn(min = Rz.keyH)
                            .clip(RoundedCornerShape(Rz.btnSmRadius))
                            .background(p.overlay)
                            .clickable(role = Role.Button) { if (k == "⌫") onBack() else onKey(k) },
                        contentAlignment = Alignment.Center,
                    ) {
                        // Backspace is drawn as an icon with a content description for
                        // accessibility. All other keys are drawn as centred text.
                        if (k == "⌫") Icon(Icons.AutoMirrored.Outlined.Backspace, stringResource(R.string.rcv_qty_erase), tint = p.text)
                        else Text(k, style = RzText.qtyBig, color = p.text, textAlign = TextAlign.Center)
                    }
                }
            }
        }
    }
}
