/*
 * Draws the putaway screens for one returns cart: the screen for the unit being placed, the note
 * for a unit that was already put away, the cart summary, and the bottom sheets drawn over them.
 * Each composable reads one PutawayUi snapshot and only passes button taps to lambdas in
 * PutawayActions, so every state change happens elsewhere and comes back as a new ui. OneBody,
 * AlreadyBody and EndBody draw nothing when their key field (current, already, cart) is null.
 * Content goes into RzBody and buttons into RzPanel. PutawaySheets checks each sheet's field on
 * its own, so more than one sheet can be composed in the same pass.
 */
package store.denco.assembler.feature.wms.returns

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import store.denco.assembler.R
import store.denco.assembler.feature.wms.hunt.text
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzHint
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.component.rz.RzSheet
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzReturns
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzDanger
import store.denco.assembler.ui.theme.rzPalette

/** Одна единица на разноске: карточка, предложенная ячейка и действия. */
@Composable
fun ColumnScope.OneBody(ui: PutawayUi, a: PutawayActions) {
    val palette = rzPalette()
    // With no current unit the function returns before RzBody, so the caller's column gets neither
    // content nor buttons.
    val current = ui.current ?: return
    val defect = current.isDefect
    // Any failure switches the whole layout: the error notice and compact MiniCard replace the
    // photo row, the hints and product lines are dropped, and the main button calls putSuggested
    // instead of putHere.
    val failed = ui.failure != null
    // gradeVerdict's result is split into two values, which are passed together to VerdictPill or
    // MiniCard depending on the branch below.
    val (verdict, tone) = gradeVerdict(current)
    RzBody {
        // The error notice is drawn above everything else and only while a failure is set.
        ui.failure?.let { failure ->
            RzNotice(failure.text(), Icons.Outlined.ErrorOutline, true) {
                Text(stringResource(R.string.ret_pc_err_note), color = palette.text, style = RzText.why)
            }
        }
        if (failed) {
            MiniCard(current, verdict, tone)
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm)) {
                // The photo size depends on rzDev().wide, so wide devices get the larger
                // putPhotoWide.
                RzPhoto(
                    current.photoUrl,
                    if (rzDev().wide) RzReturns.putPhotoWide else RzReturns.putPhoto,
                    Rz.photoPosRadius,
                )
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                ) {
                    VerdictPill(verdict, tone)
                    ReturnsMpLogo(current.marketplace)
                    current.clientName?.let { Text(it, color = palette.text, style = RzText.nmCard) }
                    current.shortCode?.let { Text(it, color = palette.t3, style = RzText.monoLine) }
                    // The quantity is shown only for more than one unit: qty 3 shows "×3", and qty
                    // 1 shows nothing.
                    if (current.qty > 1) {
                        Text("×${current.qty}", color = palette.text, style = RzText.qtyBig)
                    }
                }
            }
        }
        // A defect unit gets the danger border, and every other unit gets the accent border,
        // whether or not there is a failure.
        RzCard(
            Modifier.fillMaxWidth(),
            palette,
            borderColor = if (defect) rzDanger() else palette.accSolid,
        ) {
            Column(
                modifier = Modifier.padding(Rz.noticePad),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            ) {
                val suggested = ui.suggested
                Text(
                    text = stringResource(
                        if (!failed && !defect) R.string.ret_pc_put_label else R.string.ret_pc_suggested,
                    ).uppercase(),
                    color = palette.t2,
                    style = RzText.label,
                )
                // Defect units always show the quarantine block, even when a suggested cell
                // exists. The zone line includes the suggested value when there is one and uses
                // the plain text when there is not.
                if (defect) {
                    Text(stringResource(R.string.ret_pc_quarantine_word), color = rzDanger(), style = RzText.qtyBig)
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.Outlined.Lock, null, Modifier.size(Rz.iconSm), palette.t2)
                        Text(
                            text = suggested?.let { stringResource(R.string.ret_pc_quarantine_zone, it) }
                                ?: stringResource(R.string.ret_pc_quarantine_zone_plain),
                            color = palette.text,
                            style = RzText.whyBold,
                        )
                    }
                } else if (suggested != null) {
                    // The suggested cell code is kept on one line with no wrapping, so a long code
                    // is cut off rather than split.
                    Text(
                        text = suggested,
                        color = palette.text,
                        softWrap = false,
                        maxLines = 1,
                        style = rzDev().code,
                    )
                    // The marketplace and client line appears only when there is no failure.
                    if (!failed) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            ReturnsMpLogo(current.marketplace, RzReturns.mpLogoRow)
                            Text(
                                text = listOfNotNull(current.clientName, stringResource(R.string.ret_pc_here_stock))
                                    .joinToString(" · "),
                                color = palette.t2,
                                style = RzText.why,
                            )
                        }
                    }
                } else {
                    // Reached only for a non-defect unit with no suggested cell; the main button
                    // below is then disabled.
                    Text(stringResource(R.string.ret_pc_place_none), color = palette.text, style = RzText.sheetTitle)
                }
            }
        }
        // Hints and product lines are hidden while a failure is shown, keeping the error screen
        // compact.
        if (!failed) {
            if (defect) {
                RzHint(stringResource(R.string.ret_pc_defect_note), Icons.Outlined.Info)
            } else {
                RzHint(stringResource(R.string.ret_pc_place_hint), Icons.Outlined.Info)
            }
            Text(
                text = current.productName ?: current.skuCode ?: "",
                color = palette.text,
                style = RzText.nmCard,
            )
            // When productName is null, the SKU line below repeats the same skuCode shown as the
            // name.
            current.skuCode?.let { Text(it, color = palette.t3, style = RzText.monoLine) }
        }
    }
    RzPanel {
        // Case check: failed and not defect uses put_at with the suggested cell, but if suggested
        // is null the let yields null and the elvis falls back to put_here. Defect always gets the
        // quarantine label, even when failed. Every other case gets put_here.
        val label = when {
            failed && !defect -> ui.suggested?.let { stringResource(R.string.ret_pc_put_at, it) }
            defect -> stringResource(R.string.ret_pc_quarantine)
            else -> stringResource(R.string.ret_pc_put_here)
        } ?: stringResource(R.string.ret_pc_put_here)
        // The button is enabled only when not busy and a suggested cell exists. A defect unit with
        // no suggested cell therefore shows the quarantine label but cannot be tapped.
        RzButton(
            label,
            if (failed) a.putSuggested else a.putHere,
            RzBtn.Accent,
            Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeGood),
            enabled = !ui.busy && ui.suggested != null,
            icon = Icons.Outlined.Check,
            loading = ui.busy,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        ) {
            // "Again" appears only on the failure screen and shares the row equally with the
            // missing button through weight.
            if (failed) {
                RzButton(
                    stringResource(R.string.ret_pc_again),
                    a.again,
                    RzBtn.Ghost,
                    Modifier.weight(1f).heightIn(min = RzReturns.gradeCell),
                )
            }
            // The missing button is hidden once the unit's status is exactly "missing"; any other
            // status, including a differently written one, still shows it.
            if (current.status != "missing") {
                RzButton(
                    stringResource(R.string.ret_pc_missing),
                    a.askMissing,
                    RzBtn.Warm,
                    Modifier.weight(1f).heightIn(min = RzReturns.gradeCell),
                    enabled = !ui.busy,
                )
            }
        }
    }
}

/** Единица уже разнесена: где лежит, когда и кем. */
@Composable
fun ColumnScope.AlreadyBody(ui: PutawayUi, a: PutawayActions) {
    val palette = rzPalette()
    // With nothing in ui.already the function returns without drawing body or buttons.
    val already = ui.already ?: return
    val (verdict, tone) = gradeVerdict(already)
    // The location is found in this order: the cell code, then the handling unit code, then an
    // empty string, which still gets passed into the title.
    val where = already.location?.code ?: already.handlingUnitCode ?: ""
    // The "you" suffix carries its own leading space, so when the id is not in ui.mine the empty
    // string adds nothing to the title.
    val mine = if (already.id in ui.mine) " " + stringResource(R.string.ret_pc_already_you) else ""
    RzBody {
        // The scan callout is drawn only while a scan is waiting.
        ScanCallout(ui.pendingScan != null)
        // The title is formatted from three arguments: where, the time from clockOf(putAwayAt),
        // and the optional suffix.
        RzNotice(
            stringResource(R.string.ret_pc_already_title, where, clockOf(already.putAwayAt), mine),
            Icons.Outlined.Info,
            true,
        ) {
            Text(stringResource(R.string.ret_pc_already_note), color = palette.text, style = RzText.why)
        }
        MiniCard(already, verdict, tone)
        already.shortCode?.let { Text(it, color = palette.t3, style = RzText.monoLine) }
        // Failures here use ReturnsFailure with a retry action, unlike OneBody, which turns a
        // failure into its own layout.
        ui.failure?.let { ReturnsFailure(it, a.retry) }
    }
    // This screen offers no way to put the unit away: only reprint and dismissNote.
    RzPanel {
        RzButton(
            stringResource(R.string.ret_pc_reprint),
            a.reprint,
            RzBtn.Ghost,
            Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeCell),
            icon = Icons.Outlined.Print,
        )
        RzButton(
            stringResource(R.string.ret_pc_ok),
            a.dismissNote,
            RzBtn.Accent,
            Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeCell),
        )
    }
}

/** Итог по корзине после разноски. */
@Composable
fun ColumnScope.EndBody(ui: PutawayUi, a: PutawayActions) {
    val palette = rzPalette()
    // With no cart in ui the summary draws nothing.
    val cart = ui.cart ?: return
    // Разнесённые в единицы хранения, а не в ячейки.
    val units = ui.done.count { it.handlingUnitCode != null }
    RzBody {
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = Rz.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(RzReturns.scanFrame / 2f)
                    .clip(CircleShape)
                    .background(palette.okBg),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Outlined.Check, null, Modifier.size(RzReturns.calloutIcon), palette.ok)
            }
            Text(
                text = stringResource(R.string.ret_pc_end_head, cartLabel(cart.cartCode)),
                color = palette.text,
                textAlign = TextAlign.Center,
                style = RzText.sheetTitle,
            )
            Text(
                text = stringResource(R.string.ret_pc_end_sub, cart.done, cart.missing),
                color = palette.t2,
                textAlign = TextAlign.Center,
                style = RzText.why,
            )
        }
        RzCard(Modifier.fillMaxWidth(), palette) {
            Column(
                modifier = Modifier.padding(Rz.noticePad),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            ) {
                // Cells are cart.done minus the units counted from ui.done. The two numbers come
                // from different sources, so the result is clamped: with done 10 and units 3 the
                // line shows 7, and with units 12 it shows 0 instead of -2.
                EndLine(stringResource(R.string.ret_pc_end_cells), (cart.done - units).coerceAtLeast(0))
                EndLine(stringResource(R.string.ret_pc_end_units), units)
                EndLine(stringResource(R.string.ret_pc_end_missing), cart.missing)
            }
        }
    }
    RzPanel {
        // Next cart is the main accent action, and the exit to the menu is the secondary ghost
        // button below it.
        RzButton(
            stringResource(R.string.ret_pc_next_cart),
            a.nextCart,
            RzBtn.Accent,
            Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeGood),
        )
        RzButton(
            stringResource(R.string.ret_pc_to_menu),
            a.exit,
            RzBtn.Ghost,
            Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeCell),
        )
    }
}

/**
 * One summary row: the label takes the remaining width through weight, which pushes the bold
 * number to the right edge.
 */
@Composable
private fun EndLine(label: String, value: Int) {
    val palette = rzPalette()
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), color = palette.text, style = RzText.why)
        Text(value.toString(), color = palette.text, style = RzText.monoLineBold)
    }
}

/** Нижние листы разноски: несовпадение ячейки, «нет на месте», закрытие, чужая корзина, склад. */
@Composable
fun PutawaySheets(ui: PutawayUi, a: PutawayActions) {
    val palette = rzPalette()
    // The mismatch sheet puts the suggested cell (or an empty string) in the title and the
    // mismatch value in the body. Dismissing the sheet and tapping No both call dismissMismatch.
    ui.mismatch?.let { mismatch ->
        RzSheet(a.dismissMismatch) {
            Text(
                text = stringResource(R.string.ret_pc_mismatch_title, ui.suggested ?: ""),
                color = palette.text,
                style = RzText.sheetTitle,
            )
            Text(
                text = stringResource(R.string.ret_pc_mismatch_body, mismatch),
                color = palette.t2,
                style = RzText.why,
            )
            RzButton(
                stringResource(R.string.ret_pc_mismatch_yes),
                a.confirmMismatch,
                RzBtn.Accent,
                Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeCell),
            )
            RzButton(
                stringResource(R.string.ret_pc_no),
                a.dismissMismatch,
                RzBtn.Ghost,
                Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeCell),
            )
        }
    }
    // The missing sheet uses the Warm style for its confirm button, the same as the missing button
    // that opens it.
    if (ui.showMissing) {
        RzSheet(a.dismissMissing) {
            Text(stringResource(R.string.ret_pc_missing_title), color = palette.text, style = RzText.sheetTitle)
            Text(stringResource(R.string.ret_pc_missing_body), color = palette.t2, style = RzText.why)
            RzButton(
                stringResource(R.string.ret_pc_missing_yes),
                a.confirmMissing,
                RzBtn.Warm,
                Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeCell),
            )
            RzButton(
                stringResource(R.string.ret_back),
                a.dismissMissing,
                RzBtn.Ghost,
                Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeCell),
            )
        }
    }
    // The close sheet shows ui.remaining in its body, and dismissing it goes through dismissClose,
    // like the Back button.
    if (ui.askingClose) {
        RzSheet(a.dismissClose) {
            Text(stringResource(R.string.ret_pc_close_title), color = palette.text, style = RzText.sheetTitle)
            Text(
                text = stringResource(R.string.ret_pc_close_body, ui.remaining),
                color = palette.t2,
                style = RzText.why,
            )
            RzButton(
                stringResource(R.string.ret_pc_close_yes),
                a.confirmClose,
                RzBtn.Warm,
                Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeCell),
            )
            RzButton(
                stringResource(R.string.ret_back),
                a.dismissClose,
                RzBtn.Ghost,
                Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeCell),
            )
        }
    }
    // The title of the other-cart sheet uses foreign.cartCode and falls back to an empty string
    // when the code is null.
    ui.foreign?.let { foreign ->
        RzSheet(a.dismissForeign) {
            Text(
                text = stringResource(R.string.ret_pc_foreign_title, foreign.cartCode ?: ""),
                color = palette.text,
                style = RzText.sheetTitle,
            )
            RzButton(
                stringResource(R.string.ret_pc_foreign_yes),
                a.confirmForeign,
                RzBtn.Accent,
                Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeCell),
            )
            RzButton(
                stringResource(R.string.ret_pc_no),
                a.dismissForeign,
                RzBtn.Ghost,
                Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeCell),
            )
        }
    }
    // The warehouse picker appears only when no warehouse is chosen and there is a real choice;
    // with zero or one warehouse nothing is shown. Only chooseWarehouse is set on the
    // ReturnsActions built here.
    if (ui.warehouseId == null && ui.warehouses.size > 1) {
        WarehouseSheet(ui.warehouses, ReturnsActions(chooseWarehouse = a.chooseWarehouse))
    }
}
