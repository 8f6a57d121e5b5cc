/*
 * PutawayCartHost picks one body from PutawayUi and routes every tap to PutawayActions, and this
 * code only reads the state. The bodies take precedence in order: the already-stocked note first,
 * then the skeleton while loading, then the body for the current step. The confirmation sheets and
 * the warehouse chooser are drawn after the column inside the backdrop, so they sit over it.
 * CartsBody lists open carts. CartBody lists pending, missing and optionally done rows above its
 * action panel. RefusedNote shows a code the server did not recognise.
 */
package store.denco.assembler.feature.wms.returns

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBackdrop
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzHint
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.theme.RzReturns
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Разноска тележки возвратов: бар, тело шага ([PutawayStep]) и листы подтверждений;
 * пока склад не выбран, а складов несколько, — выбор склада.
 */
@Composable
fun PutawayCartHost(ui: PutawayUi, a: PutawayActions, modifier: Modifier = Modifier) {
    RzBackdrop(modifier) {
        Column(Modifier.fillMaxSize()) {
            // The bar shows the open cart's code on the right. Back exits from the Carts step and
            // steps back from any other step.
            RzBar(
                title = stringResource(R.string.ret_pc_title),
                right = ui.cart?.let { cartLabel(it.cartCode) },
                onBack = if (ui.step == PutawayStep.Carts) a.exit else a.back,
            )
            // The branch order matters: a stocked-card note replaces even the skeleton.
            when {
                // A stocked card found by a scan is a note over any step.
                ui.already != null -> AlreadyBody(ui, a)
                // The skeleton replaces the carts list while busy. On other steps busy keeps the
                // body visible, and its buttons disable themselves. The skeleton includes a header
                // on every step except Carts.
                !ui.loaded || (ui.busy && ui.step == PutawayStep.Carts) ->
                    PutawaySkeleton(withHeader = ui.step != PutawayStep.Carts)
                else -> when (ui.step) {
                    PutawayStep.Carts -> CartsBody(ui, a)
                    PutawayStep.Cart -> CartBody(ui, a)
                    PutawayStep.One -> OneBody(ui, a)
                    PutawayStep.End -> EndBody(ui, a)
                }
            }
        }
        // Sheets come after the column, so they draw on top of it.
        PutawaySheets(ui, a)
        // The chooser appears only when no warehouse is chosen and more than one exists.
        // chooseWarehouse is wrapped in ReturnsActions so the returns warehouse sheet can be used
        // here.
        if (ui.warehouseId == null && ui.warehouses.size > 1) {
            WarehouseSheet(ui.warehouses, ReturnsActions(chooseWarehouse = a.chooseWarehouse))
        }
    }
}

/** Тележки склада: тап открывает тележку. */
@Composable
private fun ColumnScope.CartsBody(ui: PutawayUi, a: PutawayActions) {
    val p = rzPalette()
    RzBody {
        RefusedNote(ui, a)
        ui.failure?.let { ReturnsFailure(it, a.retry) }
        // The empty note needs both no open carts and no failure, so a failed load shows only the
        // failure.
        if (ui.carts.none { !it.closed } && ui.failure == null) {
            Text(stringResource(R.string.ret_pc_carts_empty), color = p.t2, style = RzText.why)
        }
        // Closed carts are left out. Each button shows the cart's pending count, and taps are
        // blocked while busy.
        ui.carts.filter { !it.closed }.forEach { c ->
            RzButton(
                label = stringResource(R.string.ret_cart_strip, cartLabel(c.cartCode), c.pending),
                onClick = { a.openCart(c.cartCode) },
                kind = RzBtn.Neutral,
                modifier = Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeCell),
                enabled = !ui.busy,
                icon = Icons.Outlined.ShoppingCart,
            )
        }
    }
}

/** Тележка: что ещё разложить, ненайденное и (по запросу) уже разложенное. */
@Composable
private fun ColumnScope.CartBody(ui: PutawayUi, a: PutawayActions) {
    RzBody {
        RzHint(stringResource(R.string.ret_pc_sk_title), Icons.Outlined.QrCodeScanner)
        // The callout is told whether a scan is waiting.
        ScanCallout(ui.pendingScan != null)
        RefusedNote(ui, a)
        ui.failure?.let { ReturnsFailure(it, a.retry) }
        // A pending row is marked current when it matches ui.current and waiting while its id is
        // in ui.queued.
        ui.pending.forEach { PutawayRow(it, a, current = it.id == ui.current?.id, waiting = it.id in ui.queued) }
        ui.missing.forEach { PutawayRow(it, a) }
        // The toggle shows only when done rows exist, and it carries their count.
        if (ui.done.isNotEmpty()) {
            RzButton(
                label = stringResource(R.string.ret_pc_done_toggle, ui.done.size),
                onClick = a.toggleDone,
                kind = RzBtn.Ghost,
                modifier = Modifier.fillMaxWidth(),
                small = true,
            )
        }
        // Done rows are listed only after the toggle has turned showDone on.
        if (ui.showDone) ui.done.forEach { PutawayRow(it, a, done = true) }
    }
    RzPanel {
        // Missing is disabled while busy or when nothing remains to put away.
        RzButton(
            label = stringResource(R.string.ret_pc_missing),
            onClick = a.askMissingFirst,
            kind = RzBtn.Ghost,
            modifier = Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeCell),
            enabled = !ui.busy && ui.remaining > 0,
        )
        RzButton(
            label = stringResource(R.string.ret_pc_close_cart),
            onClick = a.closeCart,
            kind = RzBtn.Accent,
            modifier = Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeCell),
            enabled = !ui.busy,
        )
    }
}

/** Код, который сервер не узнал: заметка с кодом и «понятно». */
@Composable
private fun RefusedNote(ui: PutawayUi, a: PutawayActions) {
    // With no refused code the note renders nothing.
    val code = ui.refusedCode ?: return
    RzNotice(stringResource(R.string.ret_unknown_body), Icons.Outlined.WarningAmber, true) {
        Text(code, color = rzPalette().text, style = RzText.monoLine)
        // The acknowledging button calls dismissNote.
        RzButton(stringResource(R.string.ret_unknown_ok), a.dismissNote, RzBtn.Ghost, Modifier, true)
    }
}
