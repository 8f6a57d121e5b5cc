/*
 * Renders a three-step search flow from an RzFindState and sends every user action back through
 * RzActions. Step 1 asks the user to scan the item, step 2 the shelf, and any other step value
 * shows a summary with a quantity picker and a confirm button. The body and the bottom panel both
 * branch on state.step, so the screen moves to another step only when the caller supplies a new
 * state. Apart from remembered lambdas the screen holds no state of its own. The shelf sheet is
 * drawn over everything while state.shelfSheet is true.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.ScanIllustration
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Alpha for a disabled quantity button. The button stays visible but dimmed; clicks are blocked
 * separately by clickable(enabled).
 */
private const val QTY_OFF = 0.4f

/** Отступ линии шага сверху, чтобы её центр совпал с центром точки. */
private val STEP_LINK_TOP = Rz.stepDot / 2f - Rz.stepLine / 2f

/**
 * Экран «Розыска»: три шага — товар, стеллаж, готово.
 */
@Composable
fun FindScreen(state: RzFindState, actions: RzActions) {
    val p = rzPalette()
    // A Box is used so that ShelflessSheet, added after the Column, is drawn on top of it, because
    // later Box children are placed above earlier ones.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            RzBar(stringResource(R.string.rz_found_btn), null, actions.back)
            Stepper(state.step)
            RzBody {
                // Any step value other than 1 or 2, including 0 or a value above 3, falls through
                // to the done step.
                when (state.step) {
                    1 -> StepItem(state)
                    2 -> StepShelf(state)
                    else -> StepDone(state, actions)
                }
            }
            RzPanel {
                when (state.step) {
                    1 -> {
                        /* «Это он» показывается только у товара без штрихкодов. */
                        if (state.line.barcodes.isEmpty()) {
                            // Both buttons call skipProduct, so an item without barcodes gets two
                            // buttons with the same action and different styles.
                            RzButton(stringResource(R.string.rz_its_him), actions.skipProduct,
                                RzBtn.Accent, Modifier.fillMaxWidth())
                        }
                        RzButton(stringResource(R.string.rz_cant_scan), actions.skipProduct,
                            RzBtn.Ghost, Modifier.fillMaxWidth())
                    }
                    2 -> RzButton(stringResource(R.string.rz_shelf_no_label),
                        actions.openShelfSheet, RzBtn.Ghost, Modifier.fillMaxWidth())
                    else -> {
                        // The failure line appears only when failure is non-null, just above the
                        // confirm button.
                        state.failure?.let { Text(it.text(), color = p.warn, style = RzText.hint) }
                        // Confirm is disabled while submitting, so record cannot fire again until
                        // the caller clears that flag.
                        RzButton(stringResource(R.string.inspector_dialog_confirm), actions.record,
                            RzBtn.Ok, Modifier.fillMaxWidth().height(Rz.plateBtnH),
                            enabled = !state.submitting, icon = Icons.Outlined.Check)
                        RzButton(stringResource(R.string.scanhome_action_rescan), actions.rescan,
                            RzBtn.Ghost, Modifier.fillMaxWidth())
                    }
                }
            }
        }
        // This is drawn after the Column inside the Box, so it overlays the whole screen.
        if (state.shelfSheet) ShelflessSheet(state, actions)
    }
}

/** Подпись под каждой точкой, зелёная линия между пройденными шагами. */
@Composable
private fun Stepper(step: Int) {
    // Top alignment is needed because each Link positions itself by a fixed top padding measured
    // from the row's top edge.
    Row(
        Modifier.fillMaxWidth()
            .padding(start = rzDev().pad, top = Rz.spaceSm,
                end = rzDev().pad, bottom = Rz.spaceXxs + Rz.spaceXxs / 2),
        verticalAlignment = Alignment.Top,
    ) {
        // Each Dot has the fixed width Rz.stepW, and the two Links split the remaining width
        // equally through weight(1f).
        Dot(1, step, R.string.scan_target_sku)
        // Линия лежит на уровне центров точек, а не на их краях.
        Link(filled = step > 1, Modifier.weight(1f))
        Dot(2, step, R.string.wms_stock_mode_word_shelf)
        // The second link turns green only at step 3 or above.
        Link(filled = step > 2, Modifier.weight(1f))
        Dot(3, step, R.string.remark_state_done_title)
    }
}

@Composable
private fun Dot(n: Int, step: Int, label: Int) {
    val p = rzPalette()
    // For step = 2, dot 1 is done, dot 2 is current and dot 3 is neither. For step = 3, dots 1 and
    // 2 are done through n < step, and dot 3 is done through the special case, so all three show a
    // check.
    val done = n < step || (n == 3 && step >= 3)
    // Excluding done only matters for dot 3 at step 3 or above, which therefore never shows the
    // accent "current" colour.
    val now = n == step && !done
    Column(Modifier.width(Rz.stepW), horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs + Rz.spaceXxs / 4)) {
        Box(
            Modifier.size(Rz.stepDot).clip(androidx.compose.foundation.shape.RoundedCornerShape(Rz.radiusFull))
                .background(when { done -> p.okSolid; now -> p.accSolid; else -> p.overlay }),
            contentAlignment = Alignment.Center,
        ) {
            // A finished dot shows a check, and any other dot shows its number. The number is
            // white on the accent fill for the current dot and dimmed otherwise.
            if (done) Icon(Icons.Outlined.Check, null, Modifier.size(Rz.iconSm), tint = p.okInk)
            else Text(
                text = "$n",
                color = if (now) Color.White else p.t3, style = RzText.stepNum)
        }
        // Подпись в одну строку.
        Text(stringResource(label), color = if (done || now) p.text else p.t3,
            style = RzText.stepLabel, maxLines = 1)
    }
}

@Composable
private fun Link(filled: Boolean, modifier: Modifier) {
    val p = rzPalette()
    Box(
        modifier.padding(top = STEP_LINK_TOP).height(Rz.stepLine)
            .clip(androidx.compose.foundation.shape.RoundedCornerShape(Rz.stepLine / 2))
            .background(if (filled) p.okSolid else p.overlay),
    )
}

/** Иллюстрация, заголовок и подсказка одним блоком. */
@Composable
private fun StepCard(shelf: Boolean, title: String, body: String) {
    val p = rzPalette()
    RzCard(Modifier.fillMaxWidth(), p, Rz.pcRadius) {
        Column(Modifier.padding(Rz.noticePad), verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
            ScanIllustration(shelf)
            Text(title, color = p.text, style = RzText.illTitle)
            Text(body, color = p.t2, style = RzText.illBody)
        }
    }
}

/** Ошибка сканирования над карточкой шага. */
@Composable
private fun ScanError(state: RzFindState) {
    // The function returns early with no output when there is no error, so the step composables
    // can call it unconditionally.
    val error = state.error ?: return
    val p = rzPalette()
    // The when covers both shown RzScanError cases. Only WrongItem carries a scanned value, which
    // is formatted into its body text.
    val (title, body) = when (error) {
        is RzScanError.WrongItem ->
            stringResource(R.string.rz_err_item_title) to
                stringResource(R.string.rz_err_item_body, error.scanned)
        is RzScanError.NotShelf ->
            stringResource(R.string.rz_err_shelf_title) to stringResource(R.string.rz_err_shelf_body)
    }
    RzNotice(title, Icons.Outlined.WarningAmber, warn = true) {
        Text(body, color = p.t2, style = RzText.hint)
    }
}

@Composable
private fun StepItem(state: RzFindState) {
    ScanError(state)
    /* У товара без штрихкодов — своя подсказка. */
    val noBarcode = state.line.barcodes.isEmpty()
    StepCard(
        shelf = false,
        title = stringResource(R.string.rcv_scan_item),
        body = stringResource(if (noBarcode) R.string.rz_scan_item_nobc_body else R.string.rz_scan_item_body),
    )
    ProductIdCard(state.line)
}

@Composable
private fun StepShelf(state: RzFindState) {
    ScanError(state)
    // The scanned item appears as an already confirmed row. With a single row the big style can
    // never apply.
    DoneRows(listOf(R.string.scan_target_sku to itemValue(state)), big = false)
    StepCard(shelf = true, title = stringResource(R.string.rz_scan_shelf_title),
        body = stringResource(R.string.rz_scan_shelf_body))
}

/** Код товара: штрихкод, иначе артикул. */
private fun itemValue(state: RzFindState): String = state.barcode ?: state.line.skuCode ?: ""

@Composable
private fun StepDone(state: RzFindState, actions: RzActions) {
    val p = rzPalette()
    // These are two rows, so with big = true the shelf value, as the last row, is shown in the
    // larger style. A null shelf is shown as an empty string.
    DoneRows(
        listOf(R.string.scan_target_sku to itemValue(state), R.string.wms_stock_mode_word_shelf to (state.shelf ?: "")),
        big = true,
    )
    QtyCard(state, actions)
    // The support text depends on whether the scanned shelf lies outside the route.
    Text(
        stringResource(if (state.shelfOutsideRoute) R.string.rz_support_other else R.string.rz_support_auto),
        modifier = Modifier.fillMaxWidth(), color = p.t3, style = RzText.cab,
        textAlign = TextAlign.Center,
    )
}

/** Таблица итогов с разделителями; при `big` последний код крупнее. */
@Composable
private fun DoneRows(rows: List<Pair<Int, String>>, big: Boolean) {
    val p = rzPalette()
    Column(
        Modifier.fillMaxWidth()
            .clip(androidx.compose.foundation.shape.RoundedCornerShape(Rz.noticeRadius))
            .background(p.raised)
            .border(Rz.hairline, p.okSolid, androidx.compose.foundation.shape.RoundedCornerShape(Rz.noticeRadius))
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXxs),
    ) {
        rows.forEachIndexed { i, (label, value) ->
            Row(Modifier.padding(vertical = Rz.spaceXs),
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(Rz.doneDot).clip(androidx.compose.foundation.shape.RoundedCornerShape(Rz.radiusFull))
                        .background(p.okSolid),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Outlined.Check, null, Modifier.size(Rz.iconSm), tint = p.okInk) }
                Column(Modifier.weight(1f)) {
                    Text(stringResource(label).uppercase(), color = p.t3, style = RzText.label)
                    // The large style needs three things at once: big is true, this is the last
                    // row, and there is more than one row. In StepDone, row index 1 of 2 gets
                    // code28, while the single row in StepShelf gets cd.
                    Text(value, color = p.text, style = if (big && i == rows.lastIndex && rows.size > 1) RzText.code28 else RzText.cd)
                }
            }
            // Dividers are drawn only between rows, so n rows get n − 1 dividers.
            if (i < rows.lastIndex) Box(Modifier.fillMaxWidth().height(Rz.hairline).background(p.line))
        }
    }
}

/** Карточка количества: «−», число и «+». */
@Composable
private fun QtyCard(state: RzFindState, actions: RzActions) {
    val p = rzPalette()
    RzCard(Modifier.fillMaxWidth(), p, Rz.noticeRadius) {
        Row(Modifier.fillMaxWidth().padding(Rz.spaceXs),
            horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // Minus is enabled only while qty > 1, so this button cannot take the quantity below
            // 1. remember(actions) keeps the same lambda across recompositions until actions
            // changes.
            QtyButton(Icons.Outlined.Remove, R.string.rcv_qty_less, state.qty > 1, remember(actions) { { actions.qtyDelta(-1) } })
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("${state.qty}", color = p.text, style = RzText.qtyBig)
                Text(stringResource(R.string.rz_qty_of, state.qtyNeeded), color = p.t2, style = RzText.cab)
            }
            // Plus is enabled only while qty < qtyNeeded. At 3 of 3 it is disabled, and if
            // qtyNeeded is 1 or less, both buttons are disabled when qty is 1.
            QtyButton(Icons.Outlined.Add, R.string.rcv_qty_more, state.qty < state.qtyNeeded, remember(actions) { { actions.qtyDelta(1) } })
        }
    }
}

@Composable
private fun QtyButton(icon: androidx.compose.ui.graphics.vector.ImageVector, label: Int,
    enabled: Boolean, onClick: () -> Unit) {
    val p = rzPalette()
    val shape = androidx.compose.foundation.shape.RoundedCornerShape(Rz.bcRadius)
    // The label string becomes the icon's content description, and Role.Button marks the box as a
    // button for accessibility. The enabled flag both dims the box and stops clicks.
    Box(
        Modifier.size(Rz.qtyBtn).alpha(if (enabled) 1f else QTY_OFF).clip(shape)
            .background(p.overlay).border(Rz.hairline, p.line2, shape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, stringResource(label), Modifier.size(Rz.iconMd), tint = p.text) }
}
